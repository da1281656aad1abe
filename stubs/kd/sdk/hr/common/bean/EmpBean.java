// Stand-in for the HR person-file (hpfs) module: employee snapshot of a person change ("a" = after the change).
package kd.sdk.hr.common.bean;

public class EmpBean {

    private Long aEmpId;

    public Long getaEmpId() {
        return aEmpId;
    }

    public void setaEmpId(Long aEmpId) {
        this.aEmpId = aEmpId;
    }
}
