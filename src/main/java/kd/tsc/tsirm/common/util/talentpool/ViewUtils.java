package kd.tsc.tsirm.common.util.talentpool;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;

import org.apache.commons.lang3.StringUtils;

/**
 * Boxes the recruitment pages share.
 */
public class ViewUtils {

    /** Asks whether to leave without saving the changes (Yes leaves); detail, when given, says more. */
    public static void showDataChangedConfirm(IFormView view, String detail, ConfirmCallBackListener listener) {
        view.showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "ViewUtils_0", "tsc-tsirm-common"),
                StringUtils.isEmpty(detail) ? ResManager.loadKDString("若不保存，将丢失这些更改。", "ViewUtils_1", "tsc-tsirm-common") : detail,
                MessageBoxOptions.YesNo, ConfirmTypes.Save, listener);
    }
}
