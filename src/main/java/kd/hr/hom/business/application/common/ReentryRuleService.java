package kd.hr.hom.business.application.common;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.common.enums.EmployeeNoSchemeEnum;
import kd.hr.hom.common.enums.ViewTypeEnum;

/**
 * Re-entry rules on employee numbers (工号): the switch that lets a new hire take over a number already held, whether
 * a bill's number would take over someone's number, and the employment records holding given numbers.
 */
public class ReentryRuleService {

    /** hom_config business key of the switch; value "1"/"true" = on. */
    public static final String REPLACE_NUMBER_KEY = "reentry_replacenumber";

    private static final ReentryRuleService INSTANCE = new ReentryRuleService();

    private final HRBaseServiceHelper configHelper = new HRBaseServiceHelper("hom_config");
    private final HRBaseServiceHelper empEntRelHelper = new HRBaseServiceHelper("hrpi_empentrel");

    public static ReentryRuleService getInstance() {
        return INSTANCE;
    }

    /** Whether a new hire may take over an employee number already held (hom_config, off when not set). */
    public boolean queryReplaceNumberSwitch() {
        DynamicObject config = configHelper.queryOne("businessvalue",
                new QFilter[] {new QFilter("businesskey", "=", REPLACE_NUMBER_KEY)});
        if (config == null) {
            return false;
        }
        String value = config.getString("businessvalue");
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * Whether the bill's employee number would take over someone's number: always, except for a re-hire that keeps
     * its own former number (employee-number scheme OLD_EMPLOYEE_NO).
     */
    public boolean isReplaceNumber(DynamicObject dataEntity) {
        boolean reentry = ViewTypeEnum.AGAIN.getCode().equals(dataEntity.getString("viewtype"));
        boolean keepsOwnNumber = EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue()
                .equals(dataEntity.getString("employeenoscheme"));
        return !(reentry && keepsOwnNumber);
    }

    /** The employment records (hrpi_empentrel, with "number" and "name") holding any of the numbers. */
    public DynamicObject[] queryEmpentrelInfoByNumber(String... numbers) {
        if (numbers == null || numbers.length == 0) {
            return new DynamicObject[0];
        }
        return empEntRelHelper.query("id,number,name",
                new QFilter[] {new QFilter("number", "in", Arrays.asList(numbers))});
    }
}
