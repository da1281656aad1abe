// Stand-in for the Kingdee Cosmic platform (logging): a logger with "{}" placeholders.
package kd.bos.logging;

public interface Log {

    void info(String msg);

    void info(String format, Object... args);

    void warn(String format, Object... args);

    void error(String msg);

    void error(Throwable t);

    void error(String msg, Throwable t);

    /** A last argument that is a Throwable and has no placeholder is logged as the exception. */
    void error(String format, Object... args);
}
