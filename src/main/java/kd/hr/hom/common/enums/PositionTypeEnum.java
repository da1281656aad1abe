/*
 * Maps each position mode of an onboarding bill to its stored code and a Chinese display name,
 * read through the getters. Its codes start at "0" rather than "1".
 */
package kd.hr.hom.common.enums;

/**
 * Position mode of an onboarding bill (apositiontype).
 */
public enum PositionTypeEnum {

    POSITIONTYPE_STDPOSITION("0", "标准岗位"),
    POSITIONTYPE_POSITION("1", "岗位"),
    POSITIONTYPE_JOB("2", "职位");

    private final String value;
    private final String name;

    PositionTypeEnum(String value, String name) {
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
