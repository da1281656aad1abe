/*
 * Maps acceptance status codes to display names. Only the passed status is defined, and callers
 * compare stored acceptstatus values with its status code.
 */
package kd.hr.hom.common.enums;

/**
 * Status of the material-acceptance activity (hom_collect.acceptstatus).
 */
public enum AcceptManageEnum {

    ACCEPTMANAGEPASS("1", "接收通过");

    private final String status;
    private final String name;

    AcceptManageEnum(String status, String name) {
        this.status = status;
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }
}
