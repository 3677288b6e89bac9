package kd.tsc.tsirm.business.domain.rsm.service;

/**
 * 简历解析: the recruitment app's own reading of resume values, as the recruitment base services read them.
 */
public class ResumeAnalysisHelper {

    private ResumeAnalysisHelper() {
    }

    /** The working years as shown to a person ("无工作经验", "{0}年"). */
    public static String getWorkYearShow(int workingYears) {
        return kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper.getWorkYearShow(workingYears);
    }
}
