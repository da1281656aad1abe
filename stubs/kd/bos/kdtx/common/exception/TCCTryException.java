// Stand-in for the Kingdee Cosmic platform (distributed transactions): failure of a TCC try phase, the cause being the real error.
package kd.bos.kdtx.common.exception;

public class TCCTryException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TCCTryException(String message, Throwable cause) {
        super(message, cause);
    }
}
