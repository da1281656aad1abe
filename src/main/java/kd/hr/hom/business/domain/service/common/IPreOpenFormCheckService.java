package kd.hr.hom.business.domain.service.common;

import kd.bos.form.events.PreOpenFormEventArgs;

/**
 * Checks before a form opens.
 */
public interface IPreOpenFormCheckService {

    /** Cancels opening when the current user is not a handler. */
    void isHandlerCheck(PreOpenFormEventArgs e);
}
