package kd.tsc.tsirm.business.domain.resumefilter.service;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * 简历筛选业务: a candidate's row in the screening notice, and the screening task's own steps.
 */
public class ResumerFilterBiz {

    public static ResumerFilterBiz init() {
        return new ResumerFilterBiz();
    }

    /**
     * The candidate as one row of the notice's candidate table: name, gender, education, school, major, work years,
     * position and the link to the screening (may be null).
     */
    public Map<String, Object> setCandidateMap(DynamicObject resume, DynamicObject position, String url) {
        Map<String, Object> candidate = new LinkedHashMap<>(16);
        if (resume != null) {
            candidate.put("name", resume.getString("fullname"));
            candidate.put("gender", resume.getString("gender.name"));
            candidate.put("education", resume.getString("highesteducation.name"));
            candidate.put("school", resume.getString("highesteduschool.name"));
            candidate.put("major", resume.getString("highestspecialty"));
            candidate.put("workyears", ResumeAnalysisHelper.getWorkYearShow(resume.getInt("workingyears")));
        }
        candidate.put("position", position == null ? null : position.getString("name"));
        candidate.put("url", url);
        return candidate;
    }

    /** The screening task that the business key names, or 0 when there is none. */
    public Long getNodeIdByBusinesskey(Long businessKey) {
        DynamicObject task = QueryServiceHelper.queryOne("tsirm_resumefilter", "id",
            new QFilter[] {new QFilter("id", "=", businessKey)});
        return task == null ? 0L : task.getLong("id");
    }

    /** Saves the task as fed back. */
    public void completeTask(DynamicObject resumeFilterTask) {
        SaveServiceHelper.save(new DynamicObject[] {resumeFilterTask});
    }
}
