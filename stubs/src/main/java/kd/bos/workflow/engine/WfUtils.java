// Stand-in for the host's workflow engine: historic tasks are rows of wf_task in the store, with their businesskey.
package kd.bos.workflow.engine;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class WfUtils {

    public static WfService getWfService() {
        return new WfService();
    }

    public static class WfService {

        public TaskService getTaskService() {
            return new TaskService();
        }
    }

    public static class TaskService {

        /** The wf_task row of that id, or null. */
        public HistoricTask getHistoricTask(Long taskId) {
            DynamicObject row = Store.find("wf_task", taskId);
            return row == null ? null : new HistoricTask(row.getString("businesskey"));
        }
    }

    public static class HistoricTask {

        private final String businessKey;

        HistoricTask(String businessKey) {
            this.businessKey = businessKey;
        }

        /** The id of the business object the task is about. */
        public String getBusinessKey() {
            return businessKey;
        }
    }
}
