/*
 * Pairs each preset activity with its base-data id and display name. Code can then refer to an
 * activity by constant and get its id for comparisons or queries.
 */
package kd.hr.hom.common.enums;

/**
 * Preset onboarding activities; the id is the activity base-data id.
 */
public enum ActivityNumberEnum {

    APPOINTMENT(1011L, "预约报到"),
    INFOCOLLECTION(1012L, "信息采集"),
    INFOAUDIT(1013L, "信息审核"),
    DATAACCEPTANCE(1014L, "资料接收"),
    CHECKININFO(1015L, "报到信息");

    private final Long id;
    private final String name;

    ActivityNumberEnum(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
