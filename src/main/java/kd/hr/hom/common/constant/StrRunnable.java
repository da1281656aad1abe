package kd.hr.hom.common.constant;

/**
 * A runnable that gives a string.
 */
@FunctionalInterface
public interface StrRunnable {

    String run();
}
