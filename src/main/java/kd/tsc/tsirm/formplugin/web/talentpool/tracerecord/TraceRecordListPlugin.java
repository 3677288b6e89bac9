/*
 * Dynamic-form plugin that keeps the base listener registration and gives empty bodies to the
 * new-data and property-change handlers.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.tracerecord;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class TraceRecordListPlugin extends HRDynamicFormBasePlugin {

    /**
     * Calls only super, so listeners stay as the base class registers them.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
    }

    /**
     * Field value changes trigger no action here, and the base handling is not invoked.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {

    }
}
