// Stand-in for the HR haos (staffing) module: container of the occupancy requests of a staffing TCC call.
package kd.hr.hbp.common.model.org.staff;

import java.util.ArrayList;
import java.util.List;

public class StaffUseParam {

    private List<StaffUseInParam> staffUseInParamList = new ArrayList<>();

    public List<StaffUseInParam> getStaffUseInParamList() {
        return staffUseInParamList;
    }

    public void setStaffUseInParamList(List<StaffUseInParam> staffUseInParamList) {
        this.staffUseInParamList = staffUseInParamList;
    }
}
