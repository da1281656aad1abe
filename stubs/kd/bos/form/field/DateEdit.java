// Stand-in for the Kingdee Cosmic platform (forms): a date field control that keeps its min/max date.
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.control.Control;

public class DateEdit extends Control {

    private Date minDate;
    private Date maxDate;
    private String minDateText;
    private String maxDateText;

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setMaxDate(String maxDate) {
        this.maxDateText = maxDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setMinDate(String minDate) {
        this.minDateText = minDate;
    }

    /** The min date as last set in its formatted-text form. */
    public String getMinDateText() {
        return minDateText;
    }

    /** The max date as last set in its formatted-text form. */
    public String getMaxDateText() {
        return maxDateText;
    }
}
