// Stand-in for the recruitment SDK's home page extension point: a customer's service may change the orgs the home page counts.
package kd.sdk.tsc.tsirm.extpoint.home;

import java.util.List;

public interface HomeViewService {

    void setCustomOrgIds(List<Long> orgIds);
}
