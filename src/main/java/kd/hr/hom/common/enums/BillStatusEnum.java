/*
 * Holds the save bill-status code and its display name; callers compare a bill's stored billstatus
 * with getCode.
 */
package kd.hr.hom.common.enums;

/**
 * Bill status (billstatus).
 */
public enum BillStatusEnum {

    SAVE("A", "暂存");

    private final String code;
    private final String name;

    BillStatusEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
