// Stand-in for the Kingdee Cosmic platform (service lookup): the stand-in platform offers no services by name.
package kd.bos.service;

public class ServiceFactory {

    /** null: no platform service of that name. */
    public static Object getService(String serviceName) {
        // Always null in this stub, unlike the platform, which returns registered services.
        return null;
    }
}
