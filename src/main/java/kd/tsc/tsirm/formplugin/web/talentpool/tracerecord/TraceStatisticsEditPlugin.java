/*
 * Edit-form plugin that gives the inherited new-data handler an empty body, so nothing runs here
 * after a record is created.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.tracerecord;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class TraceStatisticsEditPlugin extends HRDataBaseEdit {

    @Override
    public void afterCreateNewData(EventObject event) {
    }
}
