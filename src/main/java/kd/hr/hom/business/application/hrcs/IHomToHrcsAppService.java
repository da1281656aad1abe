package kd.hr.hom.business.application.hrcs;

import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.entity.DimValueResultDTO;

/**
 * Bridge to the HR common services (permissions, data rules).
 */
public interface IHomToHrcsAppService {

    static IHomToHrcsAppService getInstance() {
        return ServiceFactory.getService(IHomToHrcsAppService.class);
    }

    /** Id of the permission item with that number. */
    String getPermPermitemId(String permNumber);

    /** The current user's permitted dimension values (with sub-orgs) for the entity field. */
    DimValueResultDTO getDimValueWithSub(String entityNumber, String fieldKey);
}
