/*
 * Pairs the preview mode with its code in the form's custom parameter and a Chinese display name;
 * both are fixed per constant and read through the getters.
 */
package kd.hr.hom.common.enums;

/**
 * Mode of the dynamic information-collection form (custom parameter "formtype").
 */
public enum CollectDynFormTypeEnum {

    PRE_VIEW("1", "预览");

    private final String formType;
    private final String name;

    CollectDynFormTypeEnum(String formType, String name) {
        this.formType = formType;
        this.name = name;
    }

    public String getFormType() {
        return formType;
    }

    public String getName() {
        return name;
    }
}
