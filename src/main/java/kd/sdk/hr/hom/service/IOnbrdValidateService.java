package kd.sdk.hr.hom.service;

/**
 * Extension point of the onboarding validation.
 */
public interface IOnbrdValidateService {

    /** True to skip the check "the entry date must not be later than today". */
    boolean isSkipEffectDateValidate();
}
