package kd.hr.hom.common.enums;

/**
 * Status of an information collection (hom_collect.collectstatus), with the page its share view shows.
 */
public enum CollectManageStatusEnum {

    SUBMIT("1", "待提交", "hom_onbrdcollect"),
    FINISH("2", "已完成", "hom_onbrdcollect");

    private final String status;
    private final String name;
    private final String pageId;

    CollectManageStatusEnum(String status, String name, String pageId) {
        this.status = status;
        this.name = name;
        this.pageId = pageId;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getPageId() {
        return pageId;
    }

    /** The constant with that stored status, or null. */
    public static CollectManageStatusEnum valueByStatus(String status) {
        for (CollectManageStatusEnum value : values()) {
            if (value.status.equals(status)) {
                return value;
            }
        }
        return null;
    }
}
