// Stand-in for the HR person-file (hpfs) module: builds the person-save params of each change from the stored bill.
package kd.sdk.hr.hpfs.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.common.bean.DepempBean;
import kd.sdk.hr.common.bean.EmpBean;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.common.bean.PersonBean;
import kd.sdk.hr.hpfs.business.mservice.helper.ChgRecordHelper;
import kd.sdk.hr.hpfs.business.mservice.helper.HPFSNewChgHelper;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgFlowTypeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;

/**
 * For each change: loads its bill (any entity, by billId) and its "hpfs_chgaction" row; either missing makes the
 * change fail (isSuccess false, errMsg). Otherwise builds the new rows of the person file from the bill
 * ("hrpi_person", "hrpi_pernontsprop", "hrpi_employee", "hrpi_empentrel", "hrpi_depemp", "hrpi_empposorgrel",
 * "hspm_ermanfile", "hrpi_perserlen") as change records, plus the change record row "hpfs_chgrecord", and puts them
 * into personParams "data" (one {"hisDyns": rows} map each) for hrpi IHRPIPersonGenericService.saveBatch.
 * A re-hire (viewtype "2") also gets delPersonParams {"ermanfile": old file id, "effectdate"} to discard the old file.
 */
public class PersonParamsBuilder {

    public void validParamsAndBuildParams(List<PerChgBizInfoNew> perChgBizInfoNews) {
        for (PerChgBizInfoNew perChgBizInfoNew : perChgBizInfoNews) {
            Long billId = perChgBizInfoNew.getBillId();
            DynamicObject bill = billId == null ? null : EntityStore.findById(billId);
            if (bill == null) {
                fail(perChgBizInfoNew, "Bill " + billId + " is not stored.");
                continue;
            }
            DynamicObject[] actions = EntityStore.query("hpfs_chgaction",
                new QFilter("id", "=", perChgBizInfoNew.getChgActionId()));
            if (actions.length == 0) {
                fail(perChgBizInfoNew, "Change action " + perChgBizInfoNew.getChgActionId() + " of bill "
                    + perChgBizInfoNew.getBillNo() + " is not stored.");
                continue;
            }
            perChgBizInfoNew.setChgActionDy(actions[0]);
            build(perChgBizInfoNew, bill);
            perChgBizInfoNew.setSuccess(true);
            perChgBizInfoNew.setErrMsg(null);
        }
    }

    /** After a successful save: the current user becomes the "chargeperson" of the stored change record. */
    public void setChargePersonByPerChgNew(PerChgBizInfoNew perChgBizInfoNew) {
        for (DynamicObject record : EntityStore.query("hpfs_chgrecord",
            new QFilter("id", "=", perChgBizInfoNew.getChgRecordId()))) {
            record.set("chargeperson", RequestContext.getOrCreate().getCurrUserId());
            EntityStore.save("hpfs_chgrecord", record);
        }
    }

    private static void fail(PerChgBizInfoNew perChgBizInfoNew, String errMsg) {
        perChgBizInfoNew.setSuccess(false);
        perChgBizInfoNew.setErrMsg(errMsg);
    }

    private void build(PerChgBizInfoNew info, DynamicObject bill) {
        List<Map<String, Object>> data = new ArrayList<>();
        Map<String, Object> personParams = new HashMap<>();
        personParams.put("data", data);
        info.setPersonParams(personParams);
        info.getEntityRecord().clear();
        info.getPersonList().clear();
        info.getEmpList().clear();
        info.getDepempList().clear();
        if (bill.getLong("ba_p_tid") != 0L) {
            info.getIdCache().put("hrpi_person", bill.getLong("ba_p_tid"));
        }
        if (bill.getLong("ba_e_tid") != 0L) {
            info.getIdCache().put("hrpi_employee", bill.getLong("ba_e_tid"));
        }

        DynamicObject person = new DynamicObject(EntityMetadataCache.getDataEntityType("hrpi_person"));
        person.set("number", bill.getString("employeeno"));
        person.set("name", bill.getString("name"));
        addRecord(info, data, person, bill.getString("ba_p_chgtype"));
        PersonBean personBean = new PersonBean();
        personBean.setaPersonId(person.getLong("id"));
        info.getPersonList().add(personBean);

        DynamicObject employee = new DynamicObject(EntityMetadataCache.getDataEntityType("hrpi_employee"));
        employee.set("person", person.getLong("id"));
        employee.set("empnumber", bill.getString("employeeno"));
        addRecord(info, data, employee, bill.getString("ba_e_chgtype"));
        EmpBean empBean = new EmpBean();
        empBean.setaEmpId(employee.getLong("id"));
        info.getEmpList().add(empBean);

        DynamicObject nontsProp = newRow(info, data, "hrpi_pernontsprop");
        nontsProp.set("name", bill.getString("name"));

        DynamicObject empEntRel = newRow(info, data, "hrpi_empentrel");
        empEntRel.set("company", bill.get("acompany"));
        empEntRel.set("laborreltype", bill.get("laborreltype"));
        empEntRel.set("laborrelstatus", bill.get("laborrelstatus"));
        empEntRel.set("entrydate", info.getEffectivedate());

        DynamicObject depEmp = newRow(info, data, "hrpi_depemp");
        setAssignment(depEmp, bill);

        DynamicObject empPosOrgRel = newRow(info, data, "hrpi_empposorgrel");
        setAssignment(empPosOrgRel, bill);
        empPosOrgRel.set("depemp", depEmp.getLong("id"));

        DynamicObject erManFile = newRow(info, data, "hspm_ermanfile");
        erManFile.set("number", bill.getString("employeeno"));
        erManFile.set("name", bill.getString("name"));
        erManFile.set("depemp", depEmp.getLong("id"));
        erManFile.set("adminorg", bill.get("aadminorg"));
        erManFile.set("company", bill.get("acompany"));
        DepempBean depempBean = new DepempBean();
        depempBean.setaDeempId(depEmp.getLong("id"));
        depempBean.setaErfileId(erManFile.getLong("id"));
        info.getDepempList().add(depempBean);

        newRow(info, data, "hrpi_perserlen");

        DynamicObject chgRecord = new DynamicObject(EntityMetadataCache.getDataEntityType("hpfs_chgrecord"));
        HPFSNewChgHelper.setIdFromCache(info, chgRecord);
        chgRecord.set("billid", info.getBillId());
        chgRecord.set("billno", info.getBillNo());
        chgRecord.set("billsource", info.getBillSource());
        chgRecord.set("chgaction", info.getChgActionId());
        chgRecord.set("effectivedate", info.getEffectivedate());
        chgRecord.set("person", person.getLong("id"));
        chgRecord.set("employee", employee.getLong("id"));
        addToData(data, chgRecord);
        info.setChgRecordId(chgRecord.getLong("id"));

        info.setDelPersonParams(null);
        long oldFileId = bill.getLong("b_ermanfile.id");
        if ("2".equals(bill.getString("viewtype")) && oldFileId != 0L) {
            Map<String, Object> delPersonParams = new HashMap<>();
            delPersonParams.put("ermanfile", oldFileId);
            delPersonParams.put("effectdate", info.getEffectivedate());
            info.setDelPersonParams(delPersonParams);
        }
    }

    private static void setAssignment(DynamicObject row, DynamicObject bill) {
        row.set("adminorg", bill.get("aadminorg"));
        row.set("position", bill.get("aposition"));
        row.set("stdposition", bill.get("stdposition"));
        row.set("job", bill.get("ajob"));
        row.set("company", bill.get("acompany"));
    }

    /** A new row bound to the change's person and employee, recorded as ADD_NEW. */
    private static DynamicObject newRow(PerChgBizInfoNew info, List<Map<String, Object>> data, String entityNumber) {
        DynamicObject row = ChgRecordHelper.createDynamicObject(info, entityNumber);
        addRecord(info, data, row, null);
        return row;
    }

    private static void addRecord(PerChgBizInfoNew info, List<Map<String, Object>> data, DynamicObject row,
        String chgMode) {
        HPFSNewChgHelper.setIdFromCache(info, row);
        row.set("businessstatus", "1");
        row.set("datastatus", "1");
        row.set("iscurrentversion", "1");
        String mode = chgMode == null || chgMode.isEmpty() ? ChgModeEnum.ADD_NEW.getChgMode() : chgMode;
        info.getEntityRecord().computeIfAbsent(row.getDataEntityType().getName(), key -> new ArrayList<>())
            .add(new ChgRecordEntryDto(mode, ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(), row));
        addToData(data, row);
    }

    private static void addToData(List<Map<String, Object>> data, DynamicObject row) {
        DynamicObjectCollection rows = new DynamicObjectCollection(row.getDataEntityType(), null);
        rows.add(row);
        Map<String, Object> item = new HashMap<>(2);
        item.put("hisDyns", rows);
        data.add(item);
    }
}
