package kd.hr.hom.common.enums;

/**
 * Synchronisation status of an onboarding bill to the person file (synchstatus).
 */
public enum SynchStatusEnum {

    SYNCH_WAIT("1", "待同步"),
    SYNCH_DOING("2", "同步中"),
    SYNCH_SUCCESS("3", "同步成功"),
    SYNCH_FAIL("4", "同步失败");

    private final String value;
    private final String name;

    SynchStatusEnum(String value, String name) {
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
