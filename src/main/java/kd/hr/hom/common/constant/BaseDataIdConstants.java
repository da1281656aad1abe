package kd.hr.hom.common.constant;

/**
 * Ids of preset HR base data (the suffix is the preset number).
 */
public final class BaseDataIdConstants {

    /** hbss_labrelstatuscls 1010: probation (试用). */
    public static final Long HBSS_LABRELSTATUSCLS_1010 = 1001L;

    /** hbss_bussinessfield 103010: personnel business (人事业务). */
    public static final Long HBSS_BUSSINESSFIELD_103010 = 1002L;

    /** hrcs_bussinesstype 1010: onboarding. */
    public static final Long HRCS_BUSSINESSTYPE_1010 = 1003L;

    /** hbss_nationality 1010: China. */
    public static final Long HBSS_NATIONALITY_1010 = 1004L;

    /** hbss_sex 1010: male. */
    public static final Long HBSS_SEX_1010 = 1005L;

    /** hbss_sex 1020: female. */
    public static final Long HBSS_SEX_1020 = 1006L;

    private BaseDataIdConstants() {
    }
}
