// Stand-in for the HR business platform (extension points): proxy over the plug-ins registered for one extension point.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final List<T> plugins;

    HRPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /** Applies the function to each registered plug-in, in registration order; empty list when none. */
    public <R> List<R> callReplace(Function<T, R> function) {
        List<R> results = new ArrayList<>(plugins.size());
        for (T plugin : plugins) {
            results.add(function.apply(plugin));
        }
        return results;
    }
}
