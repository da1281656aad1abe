// Stand-in for the HR person-file (hpfs) module: one change record of an entity (change mode, flow type, data row).
package kd.sdk.hr.hpfs.business.perchg.executor.model;

import kd.bos.dataentity.entity.DynamicObject;

public class ChgRecordEntryDto {

    private final String chgMode;
    private final String flowType;
    private final DynamicObject dataDy;

    public ChgRecordEntryDto(String chgMode, String flowType, DynamicObject dataDy) {
        this.chgMode = chgMode;
        this.flowType = flowType;
        this.dataDy = dataDy;
    }

    public String getChgMode() {
        return chgMode;
    }

    public String getFlowType() {
        return flowType;
    }

    public DynamicObject getDataDy() {
        return dataDy;
    }
}
