/*
 * Declares a strategy that turns an activity id and its prepared data map into form-show
 * parameters.
 */
package kd.hr.hom.business.domain.service.ssc;

import java.util.Map;

import kd.bos.form.FormShowParameter;

/**
 * @description：第一个入参是页签ID,第二个数据集合，细分出来的数据
 */
public interface IBuildShowFormStrategyService{

    FormShowParameter buildFormShowParameter(Long activityId, Map<String,Object> dataMap);
}
