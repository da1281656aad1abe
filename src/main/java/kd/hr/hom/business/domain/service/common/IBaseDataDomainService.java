package kd.hr.hom.business.domain.service.common;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * Queries of HR base data.
 */
public interface IBaseDataDomainService {

    static IBaseDataDomainService getInstance() {
        return ServiceFactory.getService(IBaseDataDomainService.class);
    }

    /** Id -> row of the entity ("" = all fields). */
    Map<Long, DynamicObject> getBaseDataInfoByIds(String entityNumber, Collection<Long> ids, String selectFields);

    DynamicObject getBaseDataInfoById(String entityNumber, Long id, String selectFields);

    /** Number -> row of the entity. */
    Map<String, DynamicObject> getBaseDataInfoByNumber(String entityNumber, List<String> numbers, String selectFields);

    /** "orgId-standardPositionId" -> whether the standard position belongs to the org. */
    Map<String, Boolean> valideStdPositionAndOrg(List<Map<String, Long>> orgStdPositions);

    /** Job id -> {"joblevel": rows, "jobgrade": rows}. */
    Map<Long, Map<String, List<DynamicObject>>> getJobLevelGradesByJobIds(List<Long> jobIds);

    /** Job id -> job level/grade scm ids, ranges and job classification. */
    Map<Long, Map<String, Object>> getJobLevelGradeRangeInfoByJobIds(List<Long> jobIds);

    /** "scmId-joblevelName" -> {"joblevel": row}. */
    Map<String, Map<String, Object>> getJobLevelInfoByScmId(List<Map<String, Object>> scmInfos);

    /** "scmId-jobgradeName" -> {"jobgrade": row}. */
    Map<String, Map<String, Object>> getJobGradeInfoByScmId(List<Map<String, Object>> scmInfos);

    /** Selectable change-action ids (item1) and their names joined (item2). */
    Tuple<List<Long>, String> getHpfsChgactionInfo();

    /** Admin org id -> company id. */
    Map<Long, Long> getCompanyMapWithAdminorgByRPC(List<Long> adminOrgIds);

    DynamicObject getHpfsChgActionById(long chgActionId, String selectFields);

    String getPermItemNameById(String permItemId);

    Map<Long, DynamicObject> getLoginConfigById(Collection<Long> loginConfigIds, String selectFields);
}
