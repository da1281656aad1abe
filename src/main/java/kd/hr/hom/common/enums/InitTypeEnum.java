/*
 * Gives each cause that initialises an onboarding bill a stored one-digit code and a Chinese
 * display name. The codes run "1" to "5" in declaration order, are fixed per constant and are read
 * through the getters.
 */
package kd.hr.hom.common.enums;

/**
 * Why an onboarding bill is initialised (initType).
 */
public enum InitTypeEnum {

    ONBRD_NEW_ADDONE("1", "新增"),
    ONBRD_NEW_IMPORT("2", "新增导入"),
    ONBRD_UPDATE_IMPORT("3", "更新导入"),
    ONBRD_NEW_INTEGERATE_TSC("4", "招聘集成"),
    ONBRD_NEW_INTEGERATE_THIRDSYS("5", "第三方系统集成");

    private final String value;
    private final String name;

    InitTypeEnum(String value, String name) {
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
