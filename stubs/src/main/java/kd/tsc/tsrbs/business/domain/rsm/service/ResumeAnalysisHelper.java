// Stand-in for the recruitment services' resume analysis helper.
package kd.tsc.tsrbs.business.domain.rsm.service;

import kd.bos.dataentity.resource.ResManager;

public class ResumeAnalysisHelper {

    /** Years of work experience as shown on a resume: 0 (or less) is "no experience". */
    public static String getWorkYearShow(int workingYears) {
        if (workingYears <= 0) {
            return ResManager.loadKDString("无工作经验", "ResumeAnalysisHelper_0", "tsc-tsrbs-business");
        }
        return ResManager.loadKDString("{0}年", "ResumeAnalysisHelper_1", "tsc-tsrbs-business", workingYears);
    }
}
