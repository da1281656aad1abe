package kd.hr.hom.common.enums;

/**
 * Information-audit status of an information collection (hom_collect.approvestatus), with the page its share
 * view shows.
 */
public enum CollectApproveStatusEnum {

    APPROVING("1", "审批中", "hom_onbrdapprove"),
    REJECT("2", "驳回修改", "hom_onbrdcollect"),
    PASS("3", "审核通过", "hom_onbrdapprove"),
    FAIL("4", "审核不通过", "hom_onbrdapprove"),
    REMIT("5", "免审", "hom_onbrdapprove");

    private final String status;
    private final String name;
    private final String pageId;

    CollectApproveStatusEnum(String status, String name, String pageId) {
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
    public static CollectApproveStatusEnum valueByStatus(String status) {
        for (CollectApproveStatusEnum value : values()) {
            if (value.status.equals(status)) {
                return value;
            }
        }
        return null;
    }
}
