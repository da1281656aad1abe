// Stand-in for the HR person-file (hpfs) module: prepares an onboarding bill for packing into a person change.
package kd.sdk.hr.hpfs.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;

/**
 * Bill fields of the change: "ba_p_tid" / "ba_e_tid" = id of the person / employee after the change (kept when
 * already set, so a re-run reuses them), "ba_p_chgtype" / "ba_e_chgtype" = their change mode.
 */
public class PerChgNewBillUtils {

    public static void setEntryAndBillFields(DynamicObject bill) {
        if (bill.getLong("ba_p_tid") == 0L) {
            bill.set("ba_p_tid", ORM.create().genLongId("hrpi_person"));
        }
        if (bill.getLong("ba_e_tid") == 0L) {
            bill.set("ba_e_tid", ORM.create().genLongId("hrpi_employee"));
        }
    }

    public static void setEntryFields(DynamicObject bill) {
        bill.set("ba_p_chgtype", ChgModeEnum.ADD_NEW.getChgMode());
        bill.set("ba_e_chgtype", ChgModeEnum.ADD_NEW.getChgMode());
    }
}
