// Stand-in for the Kingdee Cosmic platform (ORM): thrown for an invalid property path (unchecked).
package kd.bos.dataentity.exception;

public class ORMDesignException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ORMDesignException(String message) {
        super(message);
    }
}
