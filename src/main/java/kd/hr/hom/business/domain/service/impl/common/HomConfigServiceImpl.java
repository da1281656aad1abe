/*
 * Reads one configuration value by its business key through the repository and returns the
 * caller's default when the stored value is empty, so a missing key and a blank value give the
 * same result.
 */
package kd.hr.hom.business.domain.service.impl.common;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.repository.common.HomConfigRepository;
import kd.hr.hom.business.domain.service.common.IHomConfigService;

/**
 * hom configuration values (hom_config businesskey -> businessvalue).
 */
public class HomConfigServiceImpl implements IHomConfigService {

    @Override
    public String getConfVal(String key, String defaultValue) {
        String value = HomConfigRepository.queryValueByBusinessKey(key);
        return HRStringUtils.isEmpty(value) ? defaultValue : value;
    }
}
