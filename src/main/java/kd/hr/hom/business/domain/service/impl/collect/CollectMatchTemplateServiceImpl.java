/*
 * Picks the collect configuration for a collect activity by asking the rule engine with the
 * onboarding bill, then records the outcome on the hom_collect row. setCollectTemplate writes
 * templateresult and, on a match, the chosen configuration and its newest history row.
 * matchCollectTemplate loads the bill, calls setCollectTemplate, then re-reads templateresult from
 * storage. Its boolean therefore reflects what was saved, and each call both updates and queries
 * the collect row.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectMatchTemplateService;
import kd.hr.hom.business.domain.service.common.IHomRuleEngineService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

/**
 * Matches the information-collection template (collect configuration) of a collect activity (hom_collect) through the
 * rule engine, on the onboarding bill.
 */
public class CollectMatchTemplateServiceImpl implements ICollectMatchTemplateService {

    /** Rule-engine scene that picks the collect configuration. */
    private static final String SCENE_COLLECT_TEMPLATE = "homsce_collecttemplate";

    private static final String ENTITY_COLLECT = "hom_collect";

    /** templateresult: matched / not matched */
    private static final String TEMPLATE_MATCHED = "1";
    private static final String TEMPLATE_NOT_MATCHED = "0";

    /**
     * @param collectBizBillId the onboarding bill id
     * @param collectBizType   the collect activity (hom_collect) id
     */
    @Override
    public boolean matchCollectTemplate(Long collectBizBillId, Long collectBizType) {
        // Only id and org are loaded; the rule engine call later reads org.number through this org
        // reference.
        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance().findOnbrdBillById("id,org", collectBizBillId);
        // A missing bill answers false without touching the collect row.
        if (onbrdBill == null) {
            return false;
        }
        setCollectTemplate(onbrdBill, collectBizType);
        // Reading back after the update means a missing collect row (where setCollectTemplate
        // returned early) also gives false.
        DynamicObject collect = HomCommonRepository.queryDynamicObjectByPk(ENTITY_COLLECT, "templateresult",
                collectBizType);
        return collect != null && TEMPLATE_MATCHED.equals(collect.getString("templateresult"));
    }

    /**
     * @param bizDo          the onboarding bill
     * @param collectBizType the collect activity (hom_collect) id
     */
    @Override
    public void setCollectTemplate(DynamicObject bizDo, Long collectBizType) {
        DynamicObject collect = HomCommonRepository.queryDynamicObjectByPk(ENTITY_COLLECT,
                "templateresult,collectconfig,collectconfighis", collectBizType);
        // An unknown collect id writes nothing.
        if (collect == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>(2);
        params.put("onbrdbill", bizDo);
        // The engine gets the scene, the bill's org number and a map holding the bill under
        // "onbrdbill"; its answer is read from the "result" key.
        Map<String, Object> ruleResult = ServiceFactory.getService(IHomRuleEngineService.class)
                .callRuleEngineResult(SCENE_COLLECT_TEMPLATE, bizDo.getString("org.number"), params);
        // A null or empty result map and a missing "result" entry all count as no match.
        DynamicObject collectConfig = HRMapUtils.isEmpty(ruleResult) ? null : (DynamicObject) ruleResult.get("result");
        if (collectConfig == null) {
            // On no match only templateresult changes to "0"; collectconfig and collectconfighis
            // keep whatever they held before.
            collect.set("templateresult", TEMPLATE_NOT_MATCHED);
        } else {
            // History rows of the matched configuration sorted by id descending, so index 0 is the
            // highest id; for example, ids 101, 105 and 103 give 105, and no rows gives null.
            DynamicObject[] configHis = new HRBaseServiceHelper("hom_collectconfighis").query("id",
                    new QFilter[] { new QFilter("collectconfig", "=", collectConfig.getLong("id")) }, "id desc");
            collect.set("collectconfig", collectConfig);
            collect.set("collectconfighis", configHis.length == 0 ? null : configHis[0]);
            collect.set("templateresult", TEMPLATE_MATCHED);
        }
        // One update persists templateresult together with any configuration references set above.
        HomCommonRepository.updateDynamicObject(ENTITY_COLLECT, collect);
    }
}
