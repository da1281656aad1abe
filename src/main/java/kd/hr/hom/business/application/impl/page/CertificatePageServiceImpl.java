package kd.hr.hom.business.application.impl.page;

import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.common.constant.HcfCanCreConstants;
import kd.hr.hom.common.util.IDCardUtils;

/**
 * Certificate page service: checks a certificate number against its certificate type.
 */
public class CertificatePageServiceImpl {

    /** Numbers of other certificate types (passports, permits...): letters, digits, brackets and hyphens. */
    private static final Pattern OTHER_NUMBER = Pattern.compile("[A-Za-z0-9()\\-]+");

    public boolean validateCreNumber(DynamicObject credentialsType, String credentialsNumber) {
        return validateCreNumber(credentialsType == null ? 0L : credentialsType.getLong("id"), credentialsNumber);
    }

    public boolean validateCreNumber(JSONObject credentialsType, String credentialsNumber) {
        return validateCreNumber(credentialsType == null ? 0L : credentialsType.getLongValue("id"), credentialsNumber);
    }

    /** True when the number fits the type: a resident ID card number must parse; without type or number, true. */
    private boolean validateCreNumber(long credentialsTypeId, String credentialsNumber) {
        if (credentialsTypeId == 0L || credentialsNumber == null || credentialsNumber.isEmpty()) {
            return true;
        }
        if (credentialsTypeId == HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD) {
            return IDCardUtils.parse(credentialsNumber) != null;
        }
        return OTHER_NUMBER.matcher(credentialsNumber).matches();
    }
}
