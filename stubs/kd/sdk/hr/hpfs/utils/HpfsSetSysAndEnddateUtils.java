// Stand-in for the HR person-file (hpfs) module: fills missing start/end dates of the rows of each person change.
package kd.sdk.hr.hpfs.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;

public class HpfsSetSysAndEnddateUtils {

    /** Empty "startdate"/"bsed" get the change's effective date, empty "enddate"/"bsled" get 2999-12-31. */
    public static void setSysDateAndEnddate(List<PerChgBizInfoNew> perChgBizInfoNews) {
        Date maxDate = new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();
        for (PerChgBizInfoNew perChgBizInfoNew : perChgBizInfoNews) {
            Date effectDate = perChgBizInfoNew.getEffectivedate();
            for (List<ChgRecordEntryDto> records : perChgBizInfoNew.getEntityRecord().values()) {
                for (ChgRecordEntryDto record : records) {
                    DynamicObject row = record.getDataDy();
                    setIfEmpty(row, "startdate", effectDate);
                    setIfEmpty(row, "bsed", effectDate);
                    setIfEmpty(row, "enddate", maxDate);
                    setIfEmpty(row, "bsled", maxDate);
                }
            }
        }
    }

    private static void setIfEmpty(DynamicObject row, String property, Date value) {
        if (row.get(property) == null) {
            row.set(property, value);
        }
    }
}
