/*
 * Maps stored task-status codes to constants with display names, and getActivityStatusEnum turns a
 * stored code back into its constant.
 */
package kd.hr.hom.common.enums;

/**
 * Task status of an activity instance (taskstatus).
 */
public enum ActivityStatusEnum {

    TOASSIGN("1", "待分配"),
    PROCESSING("2", "进行中"),
    COMPLETED("3", "已完成"),
    TERMINATED("4", "已终止");

    private final String value;
    private final String name;

    ActivityStatusEnum(String value, String name) {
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
    public static ActivityStatusEnum getActivityStatusEnum(String value) {
        for (ActivityStatusEnum status : values()) {
            // equals is called on the constant's own value, so a null or unknown code returns null
            // instead of throwing. For example, "2" gives PROCESSING and "9" gives null.
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }
}
