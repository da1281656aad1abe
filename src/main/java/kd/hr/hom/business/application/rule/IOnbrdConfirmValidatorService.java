/*
 * Declares the checks run before onboarding bills are confirmed. They cover required-field names,
 * loading bills for validity checks, and copying confirm-page data onto a bill. They also cover
 * single-bill and batch eligibility checks with a mobile flag, certificate-count checks with and
 * without a form view, and a re-check over many bills. Callers reach the implementation through
 * getInstance.
 */
package kd.hr.hom.business.application.rule;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * Confirm-onboarding validation.
 */
public interface IOnbrdConfirmValidatorService {

    /**
     * Resolves the implementation through ServiceFactory, keyed by this interface's class, on each
     * call; nothing is cached in the interface itself.
     */
    static IOnbrdConfirmValidatorService getInstance() {
        return ServiceFactory.getService(IOnbrdConfirmValidatorService.class);
    }

    Map<String, String> getRequiredFieldNameMap();

    DynamicObject[] getOnbrdBillForCheckValid(Collection<Long> onbrdBillIds);

    void takeConfirmPageInfoToTargetObject(DynamicObject confirmPageInfo, DynamicObject targetOnbrdBillInfo);

    boolean checkIfInvalidWithField(DynamicObject onbrdBillInfo, String fieldName);

    String checkOnbrdBillInfo(DynamicObject onbrdBillSimpleInfo);

    Map<Long, String> checkEnableForDoComfirm(DynamicObject[] onbrdBillDetailInfos, String operateKey);

    Boolean checkInvalidForDoComfirm(DynamicObject onbrdBillDetailInfo, Map<String, Object> resultMap);

    Optional<String> checkIfIsEligibleOnboard(DynamicObject onbrdBillInfo, String operateKey);

    /**
     * Batch forms return one entry per Long key, while the single-bill forms return a bare
     * Optional or String for that one bill.
     */
    Map<Long, Optional<String>> checkIfIsEligibleOnboard(DynamicObject[] onbrdBillInfos, String operateKey);

    Map<Long, Optional<String>> baseCheckIfIsEligible(DynamicObject[] onbrdBillInfos, String operateKey,
        boolean isMobile);

    Optional<String> baseCheckIfIsEligible(DynamicObject onbrdBillInfo, String operateKey, boolean isMobile);

    boolean checkCertCountForOnbrdConfirm(IFormView formView, int count, String operateKey);

    boolean checkCertCountForConfirmNoTips(int count, String operateKey);

    Map<Long, Map<String, Object>> reCheck(DynamicObject[] onbrdBillDetailInfoList, String operateKey);
}
