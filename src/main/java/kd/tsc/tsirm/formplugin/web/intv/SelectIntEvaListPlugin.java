/*
 * Narrows an evaluation table picker list by the custom params its opener passes. When OK is
 * clicked with a row chosen, it hands that row's primary key back and closes.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 选择面试评价表: the enabled interview evaluation tables of the arrangement's org (createorg), recruitment category
 * (recruittypid) and scene (recruscene, or none); OK returns the chosen one's id to the arrangement as "defaultid".
 */
public class SelectIntEvaListPlugin extends AbstractListPlugin {

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        this.addClickListeners("btnok");
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // The scene test is or'ed inside its own group, so a table with no scene still has to
        // match the org, category, enable and evltype conditions.
        event.addCustomQFilter(new QFilter("enable", "=", "1").and(new QFilter("evltype", "=", "1"))
                .and(new QFilter("createorg", "=", parameter.getCustomParam("createorg")))
                .and(new QFilter("group", "=", parameter.getCustomParam("recruittypid")))
                .and(new QFilter("recruscene", "=", parameter.getCustomParam(ArgIntvBaseEdit.POSITION_RECRUSCENE))
                        .or(new QFilter("recruscene", "is null", null))));
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        // With no row chosen the click is not cancelled, so the button's default action runs; when
        // several rows are chosen, only the first is returned.
        if ("btnok".equals(((Control) evt.getSource()).getKey()) && !this.getSelectedRows().isEmpty()) {
            // Cancelling stops the button's own handling before the data is returned.
            evt.setCancel(true);
            this.getView().returnDataToParent(Map.of("defaultid", this.getSelectedRows().get(0).getPrimaryKeyValue()));
            this.getView().close();
        }
    }
}
