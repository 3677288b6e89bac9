// Stand-in for the host's record of a task run: its job, its status (COMPLETED or FAILED) and its result data as JSON.
package kd.bos.schedule.api;

public class TaskInfo {

    private String jobId;
    private String status;
    private String data;

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** The JSON of the map the task returned; null when the task failed. */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
