// Stand-in for the Kingdee Cosmic platform (service dispatch): serves the hbss safe-URL service in memory (long URL <-> short URL).
package kd.bos.servicehelper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;

public class DispatchServiceHelper {

    private static final Map<String, String> SAFE_URLS = new HashMap<>();
    private static long lastCode = 0L;

    /**
     * Only appId "hbss", service "IHBSSSafeUrlService" is served: "longToShortByConfig"(longUrl, safeTimeConfigNumber,
     * bizUserId) and "longToShortByConfigByArg"(..., Map args; the args are added to the long URL as parameters) give a
     * SafeUrlDTO whose short URL resolveSafeUrl turns back. Anything else fails like an unknown remote service.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        if ("hbss".equals(appId) && "IHBSSSafeUrlService".equals(serviceName)) {
            if ("longToShortByConfig".equals(methodName) && params.length == 3) {
                return longToShort((String) params[0], null);
            }
            if ("longToShortByConfigByArg".equals(methodName) && params.length == 4) {
                @SuppressWarnings("unchecked")
                Map<String, Object> args = (Map<String, Object>) params[3];
                return longToShort((String) params[0], args);
            }
        }
        throw new KDBizException("Micro-service call failed: service not found: " + cloudId + "/" + appId + "/"
                + serviceName + "." + methodName + " with " + params.length + " argument(s)");
    }

    private static synchronized SafeUrlDTO longToShort(String longUrl, Map<String, Object> args) {
        StringBuilder url = new StringBuilder(longUrl);
        if (args != null) {
            for (Map.Entry<String, Object> arg : args.entrySet()) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(encode(arg.getKey())).append('=')
                        .append(encode(String.valueOf(arg.getValue())));
            }
        }
        lastCode++;
        String safeUrl = HrGuestUrlUtil.getContextUrl() + "/s/" + Long.toString(lastCode, 36);
        SAFE_URLS.put(safeUrl, url.toString());
        return new SafeUrlDTO(safeUrl, url.toString());
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** Stand-in only: the long URL a safe (short) URL stands for, or null when unknown. */
    public static synchronized String resolveSafeUrl(String safeUrl) {
        return SAFE_URLS.get(safeUrl);
    }

    /** Stand-in only: forgets every safe URL. */
    public static synchronized void clear() {
        SAFE_URLS.clear();
        lastCode = 0L;
    }
}
