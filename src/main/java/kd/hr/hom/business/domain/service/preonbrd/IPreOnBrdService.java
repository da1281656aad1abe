package kd.hr.hom.business.domain.service.preonbrd;

import java.util.List;

import com.google.common.collect.Table;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Pre-onboarding bill service.
 */
public interface IPreOnBrdService {

    DynamicObject queryOne(String fields, long id);

    /** Cancels the operation when the bill status does not allow it. */
    void beforeValidateUnSubmit(AbstractFormPlugin formPlugin, BeforeDoOperationEventArgs args, String billStatus);

    DynamicObject[] query(String fields, List<Long> preOnBrdBillIds);

    DynamicObject[] queryByCerNos(String fields, List<String> perCerNos);

    /** Row index x field -> the pre-onboarding entry that matches an onboarding bill. */
    Table<Integer, String, DynamicObject> validatePreOnbrd(DynamicObject[] onbrdInfoList);
}
