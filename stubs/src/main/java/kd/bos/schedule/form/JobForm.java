// Stand-in for the host's job progress form: runs the job's task at once in this JVM, as the job's user, then calls the close callback back.
package kd.bos.schedule.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.mvc.base.BaseView;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.Task;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.standin.Host;

public class JobForm {

    /**
     * The task (a kd.bos.schedule.api.Task) runs with the job's params as the job's user; a task
     * that throws ends FAILED with no data. The callback's return data is {"taskinfo": TaskInfo JSON}.
     */
    public static void dispatch(JobFormInfo formInfo, IFormView view) {
        BaseView parent = (BaseView) view;
        JobInfo job = formInfo.getJobInfo();
        parent.log("job " + formInfo.getCaption() + ": " + job.getTaskClassname());
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setJobId(job.getId());
        RequestContext caller = RequestContext.get();
        try {
            RequestContext.set(Host.context(job.getRunByUserId()));
            Task task = (Task) Class.forName(job.getTaskClassname()).getDeclaredConstructor().newInstance();
            taskInfo.setData(SerializationUtils.toJsonString(task.execute(job.getParams())));
            taskInfo.setStatus("COMPLETED");
        } catch (ReflectiveOperationException | RuntimeException e) {
            taskInfo.setStatus("FAILED");
            parent.log("job failed: " + e);
        } finally {
            RequestContext.set(caller);
        }
        Map<String, Object> returnData = new HashMap<>();
        returnData.put("taskinfo", SerializationUtils.toJsonString(taskInfo));
        CloseCallBack callBack = formInfo.getCloseCallBack();
        if (callBack != null) {
            parent.closedCallBack(callBack, returnData);
        }
    }
}
