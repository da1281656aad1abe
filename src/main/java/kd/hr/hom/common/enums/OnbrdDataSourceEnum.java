/*
 * Maps each origin of an onboarding bill to its stored datasource code and a Chinese display name.
 * The codes run "1" to "3" in declaration order and are read through the getters.
 */
package kd.hr.hom.common.enums;

/**
 * Where an onboarding bill comes from (datasource).
 */
public enum OnbrdDataSourceEnum {

    HOM("1", "入职管理"),
    TSC("2", "招聘"),
    THIRD_SYS("3", "第三方系统");

    private final String value;
    private final String name;

    OnbrdDataSourceEnum(String value, String name) {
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
