// Stand-in for the HR haos (staffing) module: generic response of the staffing service.
package kd.hr.hbp.common.model.org.staff;

import java.util.ArrayList;
import java.util.List;

public class StaffResponse<T> {

    private boolean success;
    private T data;
    private List<String> errorMsg = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<String> getErrorMsg() {
        return errorMsg;
    }
}
