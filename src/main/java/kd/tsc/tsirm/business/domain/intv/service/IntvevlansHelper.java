package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The answers of an evaluation (tsirm_intvevlans): one row a question.
 */
public class IntvevlansHelper {

    public static final String ENTITY = "tsirm_intvevlans";

    /** The evaluation's answers to the questionnaire: dimension, question and chosen option ids, text answer, comment. */
    public static DynamicObject[] findIntevVlans(String evlId, String questionnaireId) {
        QFilter[] filters = {new QFilter("intvevl", "=", evlId), new QFilter("questionnaire", "=", questionnaireId)};
        return QueryServiceHelper.query(ENTITY, "inspectdim,inspectqu,suboption,subanswer,comment", filters)
            .toArray(new DynamicObject[0]);
    }
}
