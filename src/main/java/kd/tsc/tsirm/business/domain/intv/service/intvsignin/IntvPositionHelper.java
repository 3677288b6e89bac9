/*
 * Looks up the name of the position an application file applies for.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvsignin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The position an application file applies for.
 */
public class IntvPositionHelper {

    public String selectIntvPositionById(Long appfileId) {
        DynamicObject appFile = BusinessDataServiceHelper.loadSingle(appfileId, "tsirm_appfilemdl");
        // Null when no application file has that id; the name is read through the position
        // reference.
        return appFile == null ? null : appFile.getString("position.name");
    }
}
