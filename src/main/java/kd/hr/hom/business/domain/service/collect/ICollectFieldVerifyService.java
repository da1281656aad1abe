/*
 * Declares checks on one information-collection field against a form view. There is a general
 * check returning a message and receiving the full field list, an emptiness test, and a must-input
 * test.
 */
package kd.hr.hom.business.domain.service.collect;

import java.util.List;

import kd.bos.form.IFormView;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * Validation of information-collection form fields.
 */
public interface ICollectFieldVerifyService {

    String fieldVerify(InfoGroupEntity.InfoGroupField infoGroupField, IFormView view,
        List<InfoGroupEntity.InfoGroupField> fieldList);

    boolean fieldIsEmpty(InfoGroupEntity.InfoGroupField infoGroupField, IFormView view);

    boolean fieldVerifyMustInput(InfoGroupEntity.InfoGroupField infoGroupField, IFormView view);
}
