// Stand-in for the HR person-file (hpfs) module: change mode of a change record.
package kd.sdk.hr.hpfs.business.perchg.executor.enums;

public enum ChgModeEnum {

    UNCHANGED("0"),
    ADD_NEW("1");

    private final String chgMode;

    ChgModeEnum(String chgMode) {
        this.chgMode = chgMode;
    }

    public String getChgMode() {
        return chgMode;
    }
}
