/*
 * Edit-form plugin that hands data binding to its base class unchanged.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.tracerecord;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class TraceCollectionEditPlugin extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

    }

    /**
     * With no super call, the inherited new-data handling is not run for this form.
     */
    @Override
    public void afterCreateNewData(EventObject e) {

    }
 }
