// Stand-in for the host's job progress form description: the job, its caption and the close callback that gets the task's result.
package kd.bos.schedule.form;

import kd.bos.form.CloseCallBack;
import kd.bos.schedule.api.JobInfo;

public class JobFormInfo {

    private final JobInfo jobInfo;
    private String caption;
    private CloseCallBack closeCallBack;

    public JobFormInfo(JobInfo jobInfo) {
        this.jobInfo = jobInfo;
    }

    public JobInfo getJobInfo() {
        return jobInfo;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    /** The job runs at once to its end: it can neither go to the background nor be stopped. */
    public void setCanBackground(Boolean canBackground) {
    }

    /** See setCanBackground. */
    public void setCanStop(Boolean canStop) {
    }

    /** No progress form is shown, so there is nothing to click. */
    public void setClickClassName(String clickClassName) {
    }
}
