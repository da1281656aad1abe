/*
 * Maps the two onboarding process states, open and ended, to stored codes "1" and "2", each with a
 * Chinese display name read through the getters.
 */
package kd.hr.hom.common.enums;

/**
 * Onboarding process status (processstatus).
 */
public enum ProcessStatusEnum {

    WAIT_PROCESS("1", "待处理"),
    END_PROCESS("2", "已结束");

    private final String value;
    private final String name;

    ProcessStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
