// Stand-in for the HR business platform (micro-service calls): dispatches by reflection to the in-memory stand-in service classes.
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.KDBizException;

public class HRMServiceHelper {

    private static final String SERVICE_PACKAGE = "kd.hr.hbp.business.servicehelper.mservice.";

    /**
     * Calls kd.hr.hbp.business.servicehelper.mservice.&lt;appId&gt;.&lt;serviceName&gt;, public method methodName taking
     * params.length arguments, on a new instance. Unknown app/service/method fails like a remote call would.
     */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        Object[] args = params == null ? new Object[0] : params;
        String className = SERVICE_PACKAGE + appId + "." + serviceName;
        Class<?> serviceClass;
        try {
            serviceClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new KDBizException("Micro-service call failed: service not found: " + appId + "/" + serviceName);
        }
        Method method = null;
        for (Method candidate : serviceClass.getMethods()) {
            if (candidate.getName().equals(methodName) && candidate.getParameterCount() == args.length) {
                method = candidate;
                break;
            }
        }
        if (method == null) {
            throw new KDBizException("Micro-service call failed: service not found: " + appId + "/" + serviceName
                + "." + methodName + " with " + args.length + " argument(s)");
        }
        try {
            Object service = serviceClass.getDeclaredConstructor().newInstance();
            return method.invoke(service, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new KDBizException("Micro-service call failed: " + appId + "/" + serviceName + "." + methodName
                + ": " + cause);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new KDBizException("Micro-service call failed: " + appId + "/" + serviceName + "." + methodName
                + ": " + e);
        }
    }
}
