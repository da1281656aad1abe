// Stand-in for the HR haos (staffing) module: staffing-query result of one candidate.
package kd.hr.hbp.common.model.org.staff;

import java.util.ArrayList;
import java.util.List;

public class StaffQueryOutParam {

    private boolean allow = true;
    private List<String> reasonList = new ArrayList<>();

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public List<String> getReasonList() {
        return reasonList;
    }

    public void setReasonList(List<String> reasonList) {
        this.reasonList = reasonList;
    }
}
