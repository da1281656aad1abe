// Stand-in for the HR person-file (hpfs) module: person snapshot of a person change ("a" = after the change).
package kd.sdk.hr.common.bean;

public class PersonBean {

    private Long aPersonId;

    public Long getaPersonId() {
        return aPersonId;
    }

    public void setaPersonId(Long aPersonId) {
        this.aPersonId = aPersonId;
    }
}
