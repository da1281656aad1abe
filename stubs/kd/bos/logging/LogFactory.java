// Stand-in for the Kingdee Cosmic platform (logging): loggers over java.util.logging.
package kd.bos.logging;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new JulLog(Logger.getLogger(clazz.getName()));
    }

    private static final class JulLog implements Log {

        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void info(String msg) {
            write(Level.INFO, msg, null);
        }

        @Override
        public void info(String format, Object... args) {
            log(Level.INFO, format, args);
        }

        @Override
        public void warn(String format, Object... args) {
            log(Level.WARNING, format, args);
        }

        @Override
        public void error(String msg) {
            write(Level.SEVERE, msg, null);
        }

        @Override
        public void error(Throwable t) {
            write(Level.SEVERE, String.valueOf(t), t);
        }

        @Override
        public void error(String msg, Throwable t) {
            write(Level.SEVERE, msg, t);
        }

        @Override
        public void error(String format, Object... args) {
            log(Level.SEVERE, format, args);
        }

        private void log(Level level, String format, Object[] args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            int used = 0;
            int from = 0;
            int at;
            while (args != null && used < args.length && format != null && (at = format.indexOf("{}", from)) >= 0) {
                Object arg = args[used++];
                String text = Arrays.deepToString(new Object[] {arg});
                sb.append(format, from, at).append(text, 1, text.length() - 1);
                from = at + 2;
            }
            sb.append(format == null ? "null" : format.substring(from));
            Throwable thrown = args != null && used < args.length && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
            write(level, sb.toString(), thrown);
        }

        private void write(Level level, String msg, Throwable thrown) {
            logger.logp(level, logger.getName(), null, msg, thrown);
        }
    }
}
