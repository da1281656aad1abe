package kd.hr.hom.common.enums;

/**
 * Status of a pre-onboarding bill (billstatus).
 */
public enum PreOnBrdBillStatusEnum {

    TEMPSTORAGE("A", "暂存"),
    ALREADYSUBMIT("B", "已提交"),
    AUDITED("C", "已审核"),
    WAITRESUBMIT("D", "待重新提交"),
    APPROVING("G", "审批中");

    private final String code;
    private final String name;

    PreOnBrdBillStatusEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** The name of the status with that code; the code itself when unknown. */
    public static String getName(String code) {
        for (PreOnBrdBillStatusEnum status : values()) {
            if (status.code.equals(code)) {
                return status.name;
            }
        }
        return code;
    }
}
