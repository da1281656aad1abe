// Stand-in for the HR person-file (hpfs) module: developer-parameter service over the stored config rows.
package kd.sdk.hr.hpfs.business.config.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;

public interface IDevParamConfigService {

    /** The SDK's own accessor (not the hom ServiceFactory). */
    static IDevParamConfigService getInstance() {
        return businessKey -> {
            DynamicObject config = DevParamConfigRepository.queryConfigByBusinessKey(businessKey);
            return config == null ? null : config.getString("businessvalue");
        };
    }

    /** The stored "businessvalue" of that key; null when the key is not configured. */
    String queryBusinessValueByBusinessKey(String businessKey);
}
