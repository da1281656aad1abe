package kd.hr.hom.business.application.onbrd;

import java.util.Map;

/**
 * Share (micro) page service.
 */
public interface IOnbrdShareService {

    /** Given {"activityId", "activityNumber"}: {"success", "data", "message"}. */
    Map<String, Object> getButtonViewByActivityId(Map<String, Object> params);
}
