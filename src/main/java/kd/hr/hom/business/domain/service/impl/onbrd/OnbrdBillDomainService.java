/*
 * Queries, saves and checks the status of onboarding bills. Lookups go through a helper bound to
 * the bill entity, while both save methods delegate to OnbrdBillRepository; the single-bill save
 * wraps its bill in a one-element array. Status checks compare stored string codes against
 * constants or enum codes. setWaitCheckin changes bills only in memory, so nothing is stored until
 * those bills are saved.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.repository.OnbrdBillRepository;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.BillStatusEnum;
import kd.hr.hom.common.enums.OnbrdStatusEnum;

/**
 * Onboarding bill (hom_onbrdinfo) domain service.
 */
public class OnbrdBillDomainService implements IOnbrdBillDomainService {

    private static final String ENTITY_ONBRDINFO = "hom_onbrdinfo";

    /** billstatus: audited */
    private static final String BILLSTATUS_AUDIT = "C";

    /** checkinstatus: 待报到 */
    private static final String CHECKINSTATUS_WAIT = "1";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_ONBRDINFO);

    @Override
    public DynamicObject findOnbrdBill(String selectProperties, QFilter[] filters) {
        return helper.queryOne(selectProperties, filters);
    }

    @Override
    public DynamicObject[] findOnbrdBills(String selectProperties, QFilter... filters) {
        return helper.query(selectProperties, filters);
    }

    @Override
    public DynamicObject findOnbrdBillById(String selectProperties, Long id) {
        return helper.queryOne(selectProperties, id);
    }

    @Override
    public void saveOnbrdBillInfo(DynamicObject onbrdBill) {
        // Reuses the batch repository call so single and batch saves follow the same path.
        OnbrdBillRepository.saveOnbrdBillInfos(new DynamicObject[] { onbrdBill });
    }

    @Override
    public void saveOnbrdBillInfos(DynamicObject[] onbrdBills) {
        OnbrdBillRepository.saveOnbrdBillInfos(onbrdBills);
    }

    @Override
    public void setWaitCheckin(DynamicObject[] onbrdBills) {
        for (DynamicObject onbrdBill : onbrdBills) {
            onbrdBill.set("checkinstatus", CHECKINSTATUS_WAIT);
        }
    }

    @Override
    public boolean isAuditPass(DynamicObject onbrdBill) {
        // The audited code is a local constant, because BillStatusEnum here defines only the save
        // status.
        return HRStringUtils.equals(BILLSTATUS_AUDIT, onbrdBill.getString("billstatus"));
    }

    @Override
    public boolean isSaveStatus(DynamicObject onbrdBill) {
        return HRStringUtils.equals(BillStatusEnum.SAVE.getCode(), onbrdBill.getString("billstatus"));
    }

    @Override
    public boolean isEnrolled(Long onbrdId) {
        // Loads only enrollstatus, and a bill that is not found counts as not enrolled.
        DynamicObject onbrdBill = findOnbrdBillById("enrollstatus", onbrdId);
        if (onbrdBill == null) {
            return false;
        }
        String enrollStatus = onbrdBill.getString("enrollstatus");
        return HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.getValue(), enrollStatus)
                || HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.getValue(), enrollStatus);
    }
}
