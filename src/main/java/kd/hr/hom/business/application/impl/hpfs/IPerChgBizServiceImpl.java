package kd.hr.hom.business.application.impl.hpfs;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.application.hpfs.IPerChgBizService;
import kd.hr.hom.business.domain.service.handler.HomHPFSTemplatePropertyHandler;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

/**
 * New-style person change: runs the onboarding person-change effect synchronously.
 */
public class IPerChgBizServiceImpl implements IPerChgBizService {

    /** Reloads the bills whole and hands them to the onboarding person-change handler. */
    @Override
    public void executeNewPersonChangeEffect(List<DynamicObject> onbrdBills) {
        List<Long> billIds = onbrdBills.stream().map(onbrdBill -> onbrdBill.getLong("id")).collect(Collectors.toList());
        DynamicObject[] bills = IOnbrdBillDomainService.getInstance().findOnbrdBills(null,
            new QFilter("id", "in", billIds));
        if (bills.length > 0) {
            HomHPFSTemplatePropertyHandler.getInstance().saveHPFSEffectMessage(bills);
        }
    }
}
