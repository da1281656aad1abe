// Stand-in for the HR person-file (hpfs) module: result of the person save of one bill.
package kd.sdk.hr.hpfs.business.perchg.bizentity;

public class PerChgBizResult {

    private Long billId;
    private String billSource;
    private String errMsg;
    private Boolean success;
    private Long msgSynActionId;
    private Long newDepEmpId;
    private Long newPersonId;
    private Long newEmployeeId;
    private Long newErfileId;
    private Long recordId;

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getBillSource() {
        return billSource;
    }

    public void setBillSource(String billSource) {
        this.billSource = billSource;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setMsgSynActionId(Long msgSynActionId) {
        this.msgSynActionId = msgSynActionId;
    }

    public Long getNewDepEmpId() {
        return newDepEmpId;
    }

    public void setNewDepEmpId(Long newDepEmpId) {
        this.newDepEmpId = newDepEmpId;
    }

    public Long getNewPersonId() {
        return newPersonId;
    }

    public void setNewPersonId(Long newPersonId) {
        this.newPersonId = newPersonId;
    }

    public void setNewEmployeeId(Long newEmployeeId) {
        this.newEmployeeId = newEmployeeId;
    }

    public void setNewErfileId(Long newErfileId) {
        this.newErfileId = newErfileId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }
}
