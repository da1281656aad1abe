// Stand-in for the Kingdee Cosmic platform (exceptions): a business exception with a user-facing message (unchecked).
package kd.bos.exception;

import java.text.MessageFormat;

public class KDBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    /** The error code is an empty code with this message. */
    public KDBizException(String message) {
        super(message);
        this.errorCode = new ErrorCode("", message);
    }

    /** The message is the code's message, formatted with MessageFormat when args are given. */
    public KDBizException(ErrorCode errorCode, Object... args) {
        super(args == null || args.length == 0 ? errorCode.getMessage() : MessageFormat.format(errorCode.getMessage(), args));
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
