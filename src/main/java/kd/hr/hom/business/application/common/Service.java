package kd.hr.hom.business.application.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Older form of kd.sdk.hr.hom.common.annotation.Service: names a service implementation found through
 * java.util.ServiceLoader.
 * Kept for implementations that still carry it.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {

    String value();
}
