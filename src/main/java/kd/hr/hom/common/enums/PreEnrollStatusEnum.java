/*
 * Maps each reservation state of an onboarding bill to its stored code and a Chinese display name.
 * The codes run "1" to "3" in declaration order, are fixed per constant and are read through the
 * getters.
 */
package kd.hr.hom.common.enums;

/**
 * Reservation status of an onboarding bill (preenrollstatus).
 */
public enum PreEnrollStatusEnum {

    WAIT_RESERVATION("1", "待预约"),
    HAS_RESERVATION("2", "已预约"),
    WAIT_CONFIRM_RESERVATION("3", "待候选人确认预约");

    private final String value;
    private final String name;

    PreEnrollStatusEnum(String value, String name) {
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
