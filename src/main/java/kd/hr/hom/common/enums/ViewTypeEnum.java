package kd.hr.hom.common.enums;

/**
 * Onboarding view type (viewtype): a new hire or a re-hire.
 */
public enum ViewTypeEnum {

    ROUTINE("1", "常规入职"),
    AGAIN("2", "再入职");

    private final String code;
    private final String name;

    ViewTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
