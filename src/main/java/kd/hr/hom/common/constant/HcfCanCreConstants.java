package kd.hr.hom.common.constant;

/**
 * Constants of candidate certificates (hcf_cancre).
 */
public final class HcfCanCreConstants {

    /** Id of the certificate type "居民身份证" (Chinese resident identity card). */
    public static final long CREDENTIALSTYPE_ID_IDCARD = 1007L;

    private HcfCanCreConstants() {
    }
}
