package kd.hr.hom.common.entity;

import java.util.Date;

/**
 * What a Chinese resident identity card number tells: gender and birth date.
 */
public class IDCardInfo {

    private final boolean gender;
    private final Date birthDay;

    public IDCardInfo(boolean gender, Date birthDay) {
        this.gender = gender;
        this.birthDay = birthDay;
    }

    /** True for male, false for female. */
    public boolean getGender() {
        return gender;
    }

    public Date getBirthDay() {
        return birthDay;
    }
}
