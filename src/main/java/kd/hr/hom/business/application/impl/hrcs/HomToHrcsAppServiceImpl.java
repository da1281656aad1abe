package kd.hr.hom.business.application.impl.hrcs;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hom.business.application.hrcs.IHomToHrcsAppService;
import kd.hr.hom.common.entity.DimValueResultDTO;

/**
 * Bridge to the HR common services (hrcs).
 */
public class HomToHrcsAppServiceImpl implements IHomToHrcsAppService {

    /** Id (as String) of the permission item (perm_permitem) with that number; null when none. */
    @Override
    public String getPermPermitemId(String permNumber) {
        DynamicObject permItem = new HRBaseServiceHelper("perm_permitem").queryOne("id",
            new QFilter[] {new QFilter("number", "=", permNumber)});
        return permItem == null ? null : permItem.getString("id");
    }

    /** The current user's permitted org values (with sub-orgs), from the hrcs data-permission service. */
    @Override
    public DimValueResultDTO getDimValueWithSub(String entityNumber, String fieldKey) {
        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs",
            "IHRCSBizDataPermissionService", "getDimValueWithSub",
            new Object[] {RequestContext.get().getCurrUserId(), entityNumber, fieldKey});
        if (result == null) {
            return null;
        }
        return new DimValueResultDTO(Boolean.TRUE.equals(result.get("isAll")), (List<Long>) result.get("orgIds"));
    }
}
