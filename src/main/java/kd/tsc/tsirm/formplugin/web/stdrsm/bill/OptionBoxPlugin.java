/*
 * Fills a box form's title and detail labels from its opener's custom params and hides Cancel when
 * only OK is offered. Either button closes the box, and only OK returns true.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 选项提示框 (ViewUtils.openOptionBox): a title, its detail lines, and OK (closes returning true) and, unless
 * only OK is offered, Cancel (closes returning nothing).
 */
public class OptionBoxPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnok", "btncancel");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Label title = this.getView().getControl("title");
        title.setText((String) this.getView().getFormShowParameter().getCustomParam("title"));
        List<?> details = (List<?>) this.getView().getFormShowParameter().getCustomParam("details");
        Label detail = this.getView().getControl("detail");
        // Each element is turned into text and the elements are joined with newlines, so ["a","b"]
        // shows a and b on two lines; no list shows an empty detail.
        detail.setText(details == null ? "" : String.join("\n", details.stream().map(String::valueOf).toArray(String[]::new)));
        // Any other option name, and a missing one, leaves Cancel shown.
        if (MessageBoxOptions.OK.name().equals(this.getView().getFormShowParameter().getCustomParam("options"))) {
            this.getView().setVisible(Boolean.FALSE, "btncancel");
        }
    }

    @Override
    public void click(EventObject e) {
        if ("btnok".equals(((Control) e.getSource()).getKey())) {
            this.getView().returnDataToParent(Boolean.TRUE);
        }
        // Cancel returns no data before closing, so the caller's callback receives none.
        this.getView().close();
    }
}
