package kd.hr.hom.common.constant;

/**
 * Constants of HR base data.
 */
public final class BaseDataConstants {

    /** Onboarding bill fields whose values a change action's rules restrict. */
    public static final String[] RULEDATA_NAME = {"laborreltype", "laborrelstatus", "postype", "posstatus", "empgroup"};

    private BaseDataConstants() {
    }
}
