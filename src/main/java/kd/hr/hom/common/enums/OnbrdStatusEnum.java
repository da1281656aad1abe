package kd.hr.hom.common.enums;

/**
 * Onboarding status (enrollstatus). toString() gives the stored value, as filters use it.
 */
public enum OnbrdStatusEnum {

    WAIT_START("1", "待启动"),
    WAIT_ONBRD("2", "待入职"),
    HAS_ONBRD("3", "已入职"),
    BREAK_UP("4", "终止入职");

    private final String value;
    private final String name;

    OnbrdStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** The constant with that stored value, or null. */
    public static OnbrdStatusEnum getOnbrdStatusEnumByValue(String value) {
        for (OnbrdStatusEnum status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
