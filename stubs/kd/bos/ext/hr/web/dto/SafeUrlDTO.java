// Stand-in for the Kingdee Cosmic platform (HR web extension): the answer of the hbss safe-URL service (short URL for a long one).
package kd.bos.ext.hr.web.dto;

public class SafeUrlDTO {

    private final String safeUrl;
    private final String longUrl;

    public SafeUrlDTO(String safeUrl, String longUrl) {
        this.safeUrl = safeUrl;
        this.longUrl = longUrl;
    }

    public String getSafeUrl() {
        return safeUrl;
    }

    @Override
    public String toString() {
        return "SafeUrlDTO{safeUrl=" + safeUrl + ", longUrl=" + longUrl + "}";
    }
}
