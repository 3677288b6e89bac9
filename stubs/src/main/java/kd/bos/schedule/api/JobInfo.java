// Stand-in for the host's job description: the task class to run, as which user, with which params.
package kd.bos.schedule.api;

import java.util.HashMap;
import java.util.Map;

import kd.bos.lang.Lang;

public class JobInfo {

    private String id;
    private String name;
    private long runByUserId;
    private String taskClassname;
    private Map<String, Object> params = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Every job runs at once in this JVM, whatever its app and type. */
    public void setAppId(String appId) {
    }

    /** See setAppId. */
    public void setJobType(JobType jobType) {
    }

    public long getRunByUserId() {
        return runByUserId;
    }

    public void setRunByUserId(long runByUserId) {
        this.runByUserId = runByUserId;
    }

    /** The stand-in runs in one language. */
    public void setRunByLang(Lang runByLang) {
    }

    public String getTaskClassname() {
        return taskClassname;
    }

    public void setTaskClassname(String taskClassname) {
        this.taskClassname = taskClassname;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
