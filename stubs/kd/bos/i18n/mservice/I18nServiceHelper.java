// Stand-in for the Kingdee Cosmic platform (i18n service): phone parsing and format check, done by libphonenumber.
package kd.bos.i18n.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import kd.bos.i18n.api.model.TelephoneParseResult;

public class I18nServiceHelper {

    private static final PhoneNumberUtil PHONE_UTIL = PhoneNumberUtil.getInstance();

    /** A number without a leading "+" is read as a Chinese (CN) number; a failed parse gives success = false. */
    public static TelephoneParseResult parseTelephone(String phone) {
        TelephoneParseResult result = new TelephoneParseResult();
        try {
            PhoneNumber number = PHONE_UTIL.parse(phone, "CN");
            result.setTelephone(PHONE_UTIL.format(number, PhoneNumberUtil.PhoneNumberFormat.E164));
            result.setCountryList(new ArrayList<>(PHONE_UTIL.getRegionCodesForCountryCode(number.getCountryCode())));
            result.setSuccess(true);
        } catch (NumberParseException e) {
            result.setSuccess(false);
        }
        return result;
    }

    /** {"code": "true"} when the number is a valid number of one of the countries, else {"code": "false"}. */
    public static Map<String, String> verifyTelephoneNumberFormat(String telephone, String[] countries) {
        boolean valid = false;
        for (String country : countries) {
            try {
                if (PHONE_UTIL.isValidNumberForRegion(PHONE_UTIL.parse(telephone, country), country)) {
                    valid = true;
                    break;
                }
            } catch (NumberParseException e) {
                // not a number of this country
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("code", String.valueOf(valid));
        return result;
    }
}
