/*
 * Registers as a list plugin that listens for F7 selection filtering, but its beforeF7Select
 * handler is empty and leaves each event as it arrives.
 */
package kd.tsc.tsirm.formplugin.web.appfile.list;

import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;

public class AppFileBuAndAdminOrgList extends HRCoreBaseList implements BeforeFilterF7SelectListener {
    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent evt) {
    }
}
