/*
 * Edit-form plugin whose overrides give empty bodies to the inherited new-data and after-operation
 * handlers.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.tracerecord;

import java.util.EventObject;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class TraceRecordEditPlugin extends HRDataBaseEdit {

    @Override
    public void afterCreateNewData(EventObject e) {
    }

    /**
     * With no super call, the base class's post-operation handling is skipped.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }
}
