// Stand-in for the Kingdee Cosmic platform (operations): one error of an operation result.
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {

    private String errorCode;
    private String message;

    public OperateErrorInfo() {
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return errorCode + ": " + message;
    }
}
