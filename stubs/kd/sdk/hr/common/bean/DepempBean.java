// Stand-in for the HR person-file (hpfs) module: dep-emp (assignment) snapshot of a person change ("a" = after).
package kd.sdk.hr.common.bean;

public class DepempBean {

    private Long aDeempId;

    private Long aErfileId;

    public Long getaDeempId() {
        return aDeempId;
    }

    public void setaDeempId(Long aDeempId) {
        this.aDeempId = aDeempId;
    }

    public Long getaErfileId() {
        return aErfileId;
    }

    public void setaErfileId(Long aErfileId) {
        this.aErfileId = aErfileId;
    }
}
