// Stand-in for the Kingdee Cosmic platform (message queue): queues by region + name kept in memory, messages in publishing order.
package kd.bos.mq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;

public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();
    private static final Map<List<String>, List<Object>> QUEUES = new HashMap<>();
    private static final Set<List<String>> DOWN = new HashSet<>();

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queueName) {
        List<String> queue = Arrays.asList(region, queueName);
        return new MessagePublisher() {
            @Override
            public void publish(Object message) {
                synchronized (QUEUES) {
                    if (DOWN.contains(queue)) {
                        throw new KDBizException("MQ publish failed: queue " + region + "/" + queueName + " is not available");
                    }
                    QUEUES.computeIfAbsent(queue, q -> new ArrayList<>()).add(message);
                }
            }

            @Override
            public void close() {
            }
        };
    }

    /** Stand-in only: the messages published to that queue, in order (a copy). */
    public static List<Object> published(String region, String queueName) {
        synchronized (QUEUES) {
            return new ArrayList<>(QUEUES.getOrDefault(Arrays.asList(region, queueName), new ArrayList<>()));
        }
    }

    /** Stand-in only: a queue that is down refuses publishing (KDBizException) until set up again. */
    public static void setQueueDown(String region, String queueName, boolean down) {
        synchronized (QUEUES) {
            if (down) {
                DOWN.add(Arrays.asList(region, queueName));
            } else {
                DOWN.remove(Arrays.asList(region, queueName));
            }
        }
    }

    /** Stand-in only: empties every queue and brings every queue up. */
    public static void clear() {
        synchronized (QUEUES) {
            QUEUES.clear();
            DOWN.clear();
        }
    }
}
