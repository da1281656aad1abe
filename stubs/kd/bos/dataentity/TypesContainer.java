// Stand-in for the Kingdee Cosmic platform (type registry): one instance per class name, made with its public no-arg constructor.
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypesContainer {

    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getOrRegisterSingletonInstance(String className) {
        Object instance = INSTANCES.get(className);
        if (instance == null) {
            try {
                instance = Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create an instance of " + className, e);
            }
            Object first = INSTANCES.putIfAbsent(className, instance);
            if (first != null) {
                instance = first;
            }
        }
        return (T) instance;
    }
}
