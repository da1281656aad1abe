package kd.hr.hom.business.application.onbrd;

import java.util.List;

import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.entity.HomCommonWrapper;

/**
 * Entry-date check against earlier employments.
 */
public interface IValidEntryDateService {

    static IValidEntryDateService getInstance() {
        return ServiceFactory.getService(IValidEntryDateService.class);
    }

    /** Adds an error to the rows whose entry date conflicts with the quit date of an earlier employment. */
    void validEntryDateOfQuitDateByMultiEntity(List<HomCommonWrapper> rowDataWrapperList);
}
