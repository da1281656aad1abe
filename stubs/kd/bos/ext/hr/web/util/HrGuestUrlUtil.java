// Stand-in for the Kingdee Cosmic platform (HR web extension): builds the guest (candidate) mobile login URL.
package kd.bos.ext.hr.web.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HrGuestUrlUtil {

    /** The site root: system property domain.contextUrl (as on the platform), else http://localhost:8080/ierp. */
    public static String getContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
    }

    /** The mobile H5 page URL carrying the tenant account, the login config number and the user (+ extParam if any). */
    public static String getMobileHtmlUrl(String accountId, String loginConfigNumber, String bizUserId, String extParam) {
        StringBuilder url = new StringBuilder(getContextUrl()).append("/mobile.html")
                .append("?accountId=").append(encode(accountId))
                .append("&loginConfigNumber=").append(encode(loginConfigNumber))
                .append("&bizUserId=").append(encode(bizUserId));
        if (extParam != null && !extParam.isEmpty()) {
            url.append('&').append(extParam);
        }
        return url.toString();
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
