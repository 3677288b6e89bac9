/*
 * Loads and saves interview tasks through one shared instance: by id, either whole or with chosen
 * fields, by a filter, or by saving one task.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Interview tasks (tsirm_appfiletask): one candidate's part in an arranged interview.
 */
public class IntvAppfileTaskHelper {

    private static final String ENTITY = "tsirm_appfiletask";

    private static final IntvAppfileTaskHelper INSTANCE = new IntvAppfileTaskHelper();

    public static IntvAppfileTaskHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryAppfileTaskById(Long id) {
        return BusinessDataServiceHelper.loadSingle(id, ENTITY);
    }

    /** The task with its references, or null. */
    public DynamicObject queryAppfileTaskById(Long id, String fields) {
        // Loads only the listed fields, using a filter on the id rather than the primary-key load
        // of the one-argument form.
        return BusinessDataServiceHelper.loadSingle(ENTITY, fields, new QFilter("id", "=", id).toArray());
    }

    /**
     * Gives the same result as queryAppfileTaskById(id).
     */
    public DynamicObject queryAppTaskInfo(Long id) {
        return queryAppfileTaskById(id);
    }

    public void updateTasks(DynamicObject task) {
        SaveServiceHelper.save(new DynamicObject[]{task});
    }

    public DynamicObject[] getAppfileTasks(String fields, QFilter filter) {
        // The filter must not be null; it is turned into the filter array the load takes.
        return BusinessDataServiceHelper.load(ENTITY, fields, filter.toArray());
    }
}
