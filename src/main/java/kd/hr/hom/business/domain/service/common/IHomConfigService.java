package kd.hr.hom.business.domain.service.common;

/**
 * hom configuration (hom_config) values.
 */
public interface IHomConfigService {

    /** The configured value of the key, or the default. */
    String getConfVal(String key, String defaultValue);
}
