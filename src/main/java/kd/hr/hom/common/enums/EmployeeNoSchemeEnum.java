/*
 * Holds the one re-hire scheme, which keeps the former employee number, as stored code "1" with a
 * Chinese display name read through the getters.
 */
package kd.hr.hom.common.enums;

/**
 * Employee-number scheme of a re-hire (employeenoscheme).
 */
public enum EmployeeNoSchemeEnum {

    OLD_EMPLOYEE_NO("1", "继承原工号");

    private final String value;
    private final String name;

    EmployeeNoSchemeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
