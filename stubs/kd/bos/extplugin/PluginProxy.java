// Stand-in for the Kingdee Cosmic platform (extension points): calls the extensions registered for an interface, in memory.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class PluginProxy<T> {

    private static final Map<Class<?>, List<Object>> EXTENSIONS = new ConcurrentHashMap<>();

    private final List<T> extensions;

    private PluginProxy(List<T> extensions) {
        this.extensions = extensions;
    }

    /** A proxy over the extensions registered for the interface type (defaultInstance, extPointName, filter unused). */
    public static <T> PluginProxy<T> create(T defaultInstance, Class<T> type, String extPointName, Object filter) {
        List<T> extensions = new ArrayList<>();
        for (Object extension : EXTENSIONS.getOrDefault(type, new ArrayList<>())) {
            extensions.add(type.cast(extension));
        }
        return new PluginProxy<>(extensions);
    }

    /** The function's answers of the registered extensions, in registration order; empty when none is registered. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> function) {
        List<R> results = new ArrayList<>(extensions.size());
        for (T extension : extensions) {
            results.add(function.apply(extension));
        }
        return results;
    }

    /** Stand-in only: registers an extension implementing the interface type. */
    public static <T> void register(Class<T> type, T extension) {
        EXTENSIONS.computeIfAbsent(type, k -> new ArrayList<>()).add(extension);
    }

    /** Stand-in only: forgets every registered extension. */
    public static void clear() {
        EXTENSIONS.clear();
    }
}
