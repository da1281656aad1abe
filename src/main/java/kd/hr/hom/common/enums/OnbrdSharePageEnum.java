package kd.hr.hom.common.enums;

/**
 * Activity numbers whose share page is built by a button-view strategy.
 */
public enum OnbrdSharePageEnum {

    HOM_ONBRDAPPROVE("hom_onbrdapprove", "信息审核"),
    HOM_ONBRDCOLLECT("hom_onbrdcollect", "信息采集"),
    HOM_ONBRDCOLLABORATE("hom_onbrdcollaborate", "协作");

    private final String activityNumber;
    private final String name;

    OnbrdSharePageEnum(String activityNumber, String name) {
        this.activityNumber = activityNumber;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The constant of that activity number, or null. */
    public static OnbrdSharePageEnum getOnbrdSharePageEnum(String activityNumber) {
        for (OnbrdSharePageEnum page : values()) {
            if (page.activityNumber.equals(activityNumber)) {
                return page;
            }
        }
        return null;
    }
}
