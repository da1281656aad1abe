// Stand-in for the Kingdee Cosmic platform (i18n service): result of parsing a phone number.
package kd.bos.i18n.api.model;

import java.util.ArrayList;
import java.util.List;

public class TelephoneParseResult {

    private boolean success;
    private String telephone;
    private List<String> countryList = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** The parsed number in international (E.164) form, e.g. +8613800138000. */
    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /** The region codes (ISO 3166, e.g. "CN") that share the number's country calling code. */
    public List<String> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<String> countryList) {
        this.countryList = countryList;
    }
}
