/*
 * Declares the common onboarding operations used by forms and operations: duplicate and format
 * checks, permission checks, locks on bills, activity-task lookups, mobile login links and
 * required-field validation. Callers get the implementation through getInstance. Batch methods
 * return maps keyed by a Long id, and many checks return their text as Optional<String>.
 */
package kd.hr.hom.business.application.onbrd;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/**
 * Common onboarding application service.
 */
public interface IOnbrdCommonAppService {

    /**
     * Resolves the implementation through ServiceFactory.getService, with this interface as the
     * key.
     */
    static IOnbrdCommonAppService getInstance() {
        return ServiceFactory.getService(IOnbrdCommonAppService.class);
    }

    boolean validateDuplicateWithCandidateNum(String candidateNumber);

    boolean validateDuplicateWithCertificate(long certificateTypeId, String certificateNumber);

    void showMutexMsgWithOnbrdBill(IFormView formView, Collection<Long> onbrdBillIds, String opName);

    DynamicObject getOnBrdDyo(long onbrdId, String properties);

    /**
     * Takes an array of ids and returns one Boolean per id.
     */
    Map<Long, Boolean> refreshOnbrdCondition(Long[] onbrdIds);

    Optional<String> validatePhone(String phone);

    /**
     * Same check as the one-argument form, with a field name added.
     */
    Optional<String> validatePhone(String phone, String fieldName);

    Optional<String> checkAccount(String account);

    Optional<String> validateEmail(String email);

    Optional<String> validateEmail(String email, String emailName);

    /**
     * Two overloads, one taking the certificate type as a DynamicObject and one as a JSONObject.
     */
    Optional<String> validateCertificateNum(DynamicObject credentialsType, String credentialsNumber);

    Optional<String> validateCertificateNum(JSONObject credentialsType, String certificatenumber);

    boolean checkPermission(String entityNum, String permItemId);

    /**
     * Adds an app id to the two-argument form.
     */
    boolean checkPermission(String entityNum, String permItemId, String appId);

    boolean checkPermissionByNum(String entityId, String permNumber);

    boolean checkPermissionAndShowTips(String entityNum, String permItemId, IFormView formView);

    /**
     * Paired with releaseLockWithOnbrdBill, which takes the same bill id and child page number;
     * the one-argument release takes only the bill id.
     */
    boolean tryRequireLockWithOnbrdBill(Long onbrdId, IFormView formView, String childPageNum);

    boolean releaseLockWithOnbrdBill(Long onbrdId, String childPageNum);

    boolean releaseLockWithOnbrdBill(Long onbrdId);

    Map<Long, DynamicObject> getActivityInsInfoMap(Collection<Long> onbrdIds, String activityNumber);

    /**
     * Each activity lookup has two forms, by activity number or by activity id.
     */
    Map<Long, DynamicObject> getActivityInsInfoMap(Collection<Long> onbrdIds, Long activityId);

    Map<Long, String> getActTaskStatusMap(Collection<Long> onbrdIds, String activityNumber);

    Map<Long, String> getActTaskStatusMap(Collection<Long> onbrdIds, Long activityId);

    String getActTaskStatus(Long onbrdId, String activityNumber);

    String getActTaskStatus(Long onbrdId, Long activityId);

    String getPhoneVerifyCode();

    Map<Long, String> getMobLoginConfigMap(Collection<Long> onbrdIds);

    Map<Long, Long> getOnbrdLoginConfigIdMap(Collection<Long> onbrdIds);

    /**
     * Results are keyed by Long, with one map of values per key.
     */
    Map<Long, Map<String, Object>> onbrdToRuleEngineResult(DynamicObject[] onbrdBills,
        RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum);

    String getMobLoginUrl(Long onbrdId);

    /**
     * Its argument has the same type as the result of getMobLoginConfigMap.
     */
    Map<Long, String> getMobLoginUrls(Map<Long, String> mobLoginConfigMap);

    String transToSafeLoginUrl(String mobileHtmlUrl, String safeTimeConfigNumber, String candidateId);

    /**
     * Adds a map of extra arguments to the three-argument form.
     */
    String transToSafeLoginUrl(String mobileHtmlUrl, String safeTimeConfigNumber, String candidateId, Map<String,
        Object> args);

    Optional<String> validateCheckinInfo(DynamicObject dynamicObject);

    Map<Long, String> checkPersonIfExisted(DynamicObject[] onbrdBills);

    String validCandidate(Set<Long> candidateId);

    String validPhoneAndNum(DynamicObject dynamicObjectPage, String key, String value);

    Optional<String> vaildSameFieldByHom(String key, IFormView view);

    /**
     * Takes the field list first and the bills second, the reverse of batchValidField.
     */
    Set<DynamicObject> validSameFieldByHomForPre(List<String> validateFields, List<DynamicObject> onBrdList);

    /**
     * Paired with releaseLockWithOnbrdCheck, which takes the same bill id and child page number.
     */
    boolean tryRequireLockWithOnbrdCheck(Long onbrdId, IFormView formView, String childPageNum);

    boolean releaseLockWithOnbrdCheck(Long onbrdId, String childPageNum);

    String saveOnbrdLoginConfig(Long onbrdbillId, Map<Long, Long> onbrdLoginConfigIdMap);

    boolean isEnrolledWithTip(IFormView view, Long onbrdId);

    String validateEffectDateWithOrgField(DynamicObject onbrdBillInfo);

    /**
     * Batch form of the single-bill check, keyed by Long with one text per key.
     */
    Map<Long, String> validateEffectDateWithOrgField(DynamicObject[] onbrdBillInfos);

    Optional<String> validateF7Name(IFormView view);

    Optional<String> validNumber(DynamicObject dataEntity, IFormView view);

    void openOnbrdCandidateInfoPage(IFormView currView, DynamicObject onbrdBill);

    /**
     * One Optional text per Long key; confirmOnBrdValidateMustInputField has the same shape.
     */
    Map<Long, Optional<String>> startOnBrdValidateMustInputField(DynamicObject[] onBrdBills);

    Map<Long, Optional<String>> confirmOnBrdValidateMustInputField(DynamicObject[] onBrdBills);

    Set<DynamicObject> batchValidField(List<DynamicObject> onBrdList, List<String> validateFields);

    /**
     * Paired with releaseLockByHCF, which takes the same id, entity number and operation key but
     * no form view.
     */
    boolean tryRequireLockByHCF(IFormView formView, Long id, String entityNum, String opKey);

    boolean releaseLockByHCF(Long id, String entityNum, String opKey);
}
