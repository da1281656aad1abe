// Stand-in for the HR person-file (hpfs) module: the person change of one bill (new change model), in memory.
package kd.sdk.hr.common.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;

/**
 * Filled by the caller (bill identity, action, date, attachments) and by PersonParamsBuilder (validation result,
 * change action row, person params, generated rows per entity in entityRecord, ids of the new person/employee/dep-emp).
 */
public class PerChgBizInfoNew {

    private Long billId;
    private String billNo;
    private String billSource;
    private Long chgActionId;
    private DynamicObject chgActionDy;
    private Date effectivedate;
    private List<Map<String, Set<String>>> entityAndAttachIds = new ArrayList<>();
    private Map<String, Object> personParams = new HashMap<>();
    private Map<String, Object> delPersonParams;
    private final List<DepempBean> depempList = new ArrayList<>();
    private final List<PersonBean> personList = new ArrayList<>();
    private final List<EmpBean> empList = new ArrayList<>();
    private Long chgRecordId;
    private boolean success;
    private String errMsg;
    private final Map<String, List<ChgRecordEntryDto>> entityRecord = new HashMap<>();
    /** entity number -> id given to that entity's row of this change (HPFSNewChgHelper.setIdFromCache). */
    private final Map<String, Long> idCache = new HashMap<>();

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillSource() {
        return billSource;
    }

    public void setBillSource(String billSource) {
        this.billSource = billSource;
    }

    public Long getChgActionId() {
        return chgActionId;
    }

    public void setChgActionId(Long chgActionId) {
        this.chgActionId = chgActionId;
    }

    public DynamicObject getChgActionDy() {
        return chgActionDy;
    }

    public void setChgActionDy(DynamicObject chgActionDy) {
        this.chgActionDy = chgActionDy;
    }

    public Date getEffectivedate() {
        return effectivedate;
    }

    public void setEffectivedate(Date effectivedate) {
        this.effectivedate = effectivedate;
    }

    public List<Map<String, Set<String>>> getEntityAndAttachIds() {
        return entityAndAttachIds;
    }

    public void setEntityAndAttachIds(List<Map<String, Set<String>>> entityAndAttachIds) {
        this.entityAndAttachIds = entityAndAttachIds;
    }

    public Map<String, Object> getPersonParams() {
        return personParams;
    }

    public void setPersonParams(Map<String, Object> personParams) {
        this.personParams = personParams;
    }

    public Map<String, Object> getDelPersonParams() {
        return delPersonParams;
    }

    public void setDelPersonParams(Map<String, Object> delPersonParams) {
        this.delPersonParams = delPersonParams;
    }

    public List<DepempBean> getDepempList() {
        return depempList;
    }

    public List<PersonBean> getPersonList() {
        return personList;
    }

    public List<EmpBean> getEmpList() {
        return empList;
    }

    public Long getChgRecordId() {
        return chgRecordId;
    }

    public void setChgRecordId(Long chgRecordId) {
        this.chgRecordId = chgRecordId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public Map<String, List<ChgRecordEntryDto>> getEntityRecord() {
        return entityRecord;
    }

    public Map<String, Long> getIdCache() {
        return idCache;
    }
}
