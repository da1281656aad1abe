/*
 * Checks each onboarding bill against the blacklist entity. For every bill, up to three existence
 * queries run: certificate type plus number, phone, and personal email, each only when that bill
 * field is non-empty. Hits collect localized labels, which are joined with "、" after a localized
 * prefix into one message per bill. Bills with no hit are absent from the returned map, so an
 * empty map means nothing matched.
 */
package kd.hr.hom.business.application.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Blacklist check of onboarding bills against the stored blacklist (hom_blacklist): a bill hits when its
 * certificate (type and number), phone or personal email equals a blacklist row's.
 */
public class BlackListValidUtil {

    /**
     * Eager singleton; the constructor is private, so every caller shares this instance and its
     * helper.
     */
    private static final BlackListValidUtil INSTANCE = new BlackListValidUtil();

    private final HRBaseServiceHelper blackListHelper = new HRBaseServiceHelper("hom_blacklist");

    private BlackListValidUtil() {
    }

    public static BlackListValidUtil getInstance() {
        return INSTANCE;
    }

    /** Bill id -> hit reason, for the bills whose candidate is on the blacklist. */
    public Map<Long, String> blackListValid(DynamicObject[] onbrdBills) {
        // Capacity is sized to the input; a null array fails with NullPointerException at this
        // line.
        Map<Long, String> result = new HashMap<>(onbrdBills.length);
        for (DynamicObject onbrdBill : onbrdBills) {
            List<String> hits = new ArrayList<>(3);
            String certificateNumber = onbrdBill.getString("certificatenumber");
            // A certificate hit needs both the number and the certificate type to match one row,
            // so the same number under another type does not hit.
            if (HRStringUtils.isNotEmpty(certificateNumber) && isListed(new QFilter("certificatenumber", "=",
                certificateNumber).and("certificatetype", "=", onbrdBill.getLong("certificatetype.id")))) {
                hits.add(ResManager.loadKDString("证件号码", "BlackListValidUtil_1", "hr-hom-business"));
            }
            String phone = onbrdBill.getString("phone");
            if (HRStringUtils.isNotEmpty(phone) && isListed(new QFilter("phone", "=", phone))) {
                hits.add(ResManager.loadKDString("手机号码", "BlackListValidUtil_2", "hr-hom-business"));
            }
            String email = onbrdBill.getString("peremail");
            if (HRStringUtils.isNotEmpty(email) && isListed(new QFilter("peremail", "=", email))) {
                hits.add(ResManager.loadKDString("个人邮箱", "BlackListValidUtil_3", "hr-hom-business"));
            }
            // Example: phone and email both hit, so the message is the prefix followed by the
            // phone label, "、" and the email label, stored under the bill's id.
            if (!hits.isEmpty()) {
                result.put(onbrdBill.getLong("id"), ResManager.loadKDString("候选人在黑名单中，命中：",
                    "BlackListValidUtil_0", "hr-hom-business") + String.join("、", hits));
            }
        }
        return result;
    }

    /**
     * Each call is its own query, so one bill can cost up to three round trips.
     */
    private boolean isListed(QFilter filter) {
        return blackListHelper.isExists(new QFilter[] {filter});
    }
}
