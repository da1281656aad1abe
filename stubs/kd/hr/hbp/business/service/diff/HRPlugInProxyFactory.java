// Stand-in for the HR business platform (extension points): registry of extension plug-ins by extension-point name.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HRPlugInProxyFactory {

    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    /** A proxy over the plug-ins registered for extPointName that are instances of type (defaultImpl and filter unused). */
    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, Object filter) {
        List<T> plugins = new ArrayList<>();
        for (Object plugin : PLUGINS.getOrDefault(extPointName, new ArrayList<>())) {
            if (type.isInstance(plugin)) {
                plugins.add(type.cast(plugin));
            }
        }
        return new HRPluginProxy<>(plugins);
    }

    /** Stand-in only: registers an extension plug-in for the extension point. */
    public static void register(String extPointName, Object plugin) {
        PLUGINS.computeIfAbsent(extPointName, k -> new ArrayList<>()).add(plugin);
    }

    /** Stand-in only: removes all registered plug-ins. */
    public static void clear() {
        PLUGINS.clear();
    }
}
