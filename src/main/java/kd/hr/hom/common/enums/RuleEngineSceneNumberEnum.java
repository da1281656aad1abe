/*
 * Pairs each onboarding rule-engine scene with its scene number and a Chinese display name. The
 * scene number is a text key, not a digit code, and getSceneNumber() is the only way to read it.
 */
package kd.hr.hom.common.enums;

/**
 * Rule-engine scenes of the onboarding module.
 */
public enum RuleEngineSceneNumberEnum {

    HOMSCE_LOGIN_CONGIF("homsce_loginconfig", "入职登录配置"),
    NOTICE_APPOINTMENT("homsce_noticeappointment", "预约报到通知");

    private final String sceneNumber;
    private final String name;

    RuleEngineSceneNumberEnum(String sceneNumber, String name) {
        this.sceneNumber = sceneNumber;
        this.name = name;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public String getName() {
        return name;
    }
}
