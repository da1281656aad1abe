package kd.hr.hom.business.domain.service.impl.onbrd;

import kd.sdk.hr.hom.service.IOnbrdValidateService;

/**
 * Default onboarding validation extension: the entry-date check is not skipped.
 */
public class OnbrdValidateServiceImpl implements IOnbrdValidateService {

    @Override
    public boolean isSkipEffectDateValidate() {
        return false;
    }
}
