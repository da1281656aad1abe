// Stand-in for the Kingdee Cosmic platform (operations): result of an operation (success flag and errors).
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/** Successful until an error is added or success is set false. */
public class OperationResult {

    private boolean success = true;
    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void addErrorInfo(IOperateInfo info) {
        errors.add(info);
        success = false;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    @Override
    public String toString() {
        return "OperationResult(success=" + success + ", errors=" + errors + ")";
    }
}
