/*
 * Guards an F7 picker list of operation team members. On the OK button, and again before the form
 * closes, it checks the rows selected in billlistap against an optional maxSelectNumber custom
 * parameter. When the selection is over the limit, the click or close is cancelled. Without that
 * parameter only OK is checked, and OK then requires at least one selected row.
 */
package kd.tsc.tsirm.formplugin.web.operationmanage;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * @desc 选择运营团队成员F7编辑事件
 */
public class MaxSelectedRowsF7Edit extends AbstractListPlugin {


    @Override
    public void registerListener(EventObject ee) {
        super.registerListener(ee);
        // Only btnok is registered, so beforeClick acts on no other control.
        this.addClickListeners(new String[]{"btnok"});
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control ctrl = (Control) evt.getSource();
        if (isCancel(ctrl)) {
            evt.setCancel(true);
        }
    }

    private boolean isCancel(Control ctrl) {

        if ("btnok".equals(ctrl.getKey())) {
            Object maxSelectNumberObj = this.getView().getFormShowParameter().getCustomParam("maxSelectNumber");
            // 可选数量N 为空则不限制
            if (maxSelectNumberObj != null) {
                // The value is parsed through toString, so an Integer or a String parameter both
                // work. A non-numeric value throws NumberFormatException.
                int maxSelectNumber = Integer.parseInt(maxSelectNumberObj.toString());
                return handleOutMaxSelectNum(this, maxSelectNumber);
            } else {
                // 无限制，只判断是否选中
                BillList billList = this.getControl("billlistap");
                ListSelectedRowCollection selectedRows = billList.getSelectedRows();
                if (selectedRows.isEmpty()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请选择至少一位候选人。", "AppFileListF7Plugin_3", "tsc-tsirm-formplugin"));
                    return true;
                }
            }

        }
        return false;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // 限定选中条数
        Object maxSelectNumberObj = this.getView().getFormShowParameter().getCustomParam("maxSelectNumber");
        // 可选数量N 为空则不限制
        if (maxSelectNumberObj != null) {
            int maxSelectNumber = Integer.parseInt(maxSelectNumberObj.toString());
            // The close is cancelled only when the selection exceeds the limit. An empty selection
            // may close.
            evt.setCancel(handleOutMaxSelectNum(this, maxSelectNumber));
        }
    }

    /**
     * 选中条数 是否超过限制
     *
     * @param listPlugin
     * @param maxSelectedNums
     * @return true-超过限制
     */
    public static boolean handleOutMaxSelectNum(AbstractListPlugin listPlugin, int maxSelectedNums) {
        BillList billList = listPlugin.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // The comparison is strict: with a limit of 3, three rows pass and four rows are refused
        // with the tip.
        if (selectedRows.size() > maxSelectedNums) {
            listPlugin.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("最多只能配置%s个运营团队成员。", "SelectedEmployeeEdit_1", "tsc-tsirm-formplugin"), maxSelectedNums));
            return true;
        }
        return false;
    }
}
