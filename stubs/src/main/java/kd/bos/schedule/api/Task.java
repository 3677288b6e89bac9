// Part of the scheduler stand-in: what the task class named in a JobInfo implements (public, with a no-argument constructor).
package kd.bos.schedule.api;

import java.util.Map;

public interface Task {

    /**
     * Runs the job, as the job's user, with the job's params. The map returned is the task's
     * result data: the close callback reads it, as JSON, from TaskInfo.getData().
     */
    Map<String, Object> execute(Map<String, Object> params);
}
