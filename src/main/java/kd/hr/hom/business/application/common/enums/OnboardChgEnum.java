package kd.hr.hom.business.application.common.enums;

/**
 * Onboarding fields checked against the rules of a change action (BaseDataConstants.RULEDATA_NAME), with their
 * display names.
 */
public enum OnboardChgEnum {

    LABORRELTYPE("laborreltype", "用工关系类型"),
    LABORRELSTATUS("laborrelstatus", "用工关系状态"),
    POSTYPE("postype", "任职类型"),
    POSSTATUS("posstatus", "任职状态"),
    EMPGROUP("empgroup", "人员组");

    private final String num;
    private final String name;

    OnboardChgEnum(String num, String name) {
        this.num = num;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The display name of that field key; the key itself when unknown. */
    public static String getNameByNum(String num) {
        // A null key matches no constant and is returned as null.
        for (OnboardChgEnum value : values()) {
            if (value.num.equals(num)) {
                return value.name;
            }
        }
        // An unknown key is shown as it stands, so a tip can still name the field.
        return num;
    }
}
