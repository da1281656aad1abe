// Stand-in for the HR person-file (hpfs) module: flow type of a change record.
package kd.sdk.hr.hpfs.business.perchg.executor.enums;

public enum ChgFlowTypeEnum {

    FLOW_UNRELATED("0");

    private final String flowType;

    ChgFlowTypeEnum(String flowType) {
        this.flowType = flowType;
    }

    public String getFlowType() {
        return flowType;
    }
}
