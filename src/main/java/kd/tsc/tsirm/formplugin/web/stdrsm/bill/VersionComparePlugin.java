/*
 * Shows a chosen version of a standard resume beside the current version and, when confirmed,
 * hands the chosen version id to the parent view. afterCreateNewData fills the tip and version
 * labels from the show parameters, then embeds the comparison form in a flex container and passes
 * on stdRsmId and vid. Either registered control, the tip label or OK, runs the same click steps.
 * Those steps check view permission, run "donothing" on the parent with the version and resume ids
 * as operation variables, refresh the resume head view found through the grandparent's cache, and
 * close this page.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsirm.formplugin.web.stdrsm.util.VersionCompareHelper;

/**
 * 版本对比插件
 * 主要负责页面按钮的处理
 */
public class VersionComparePlugin extends HRDynamicFormBasePlugin {
    public static final String BTNOK = "btnok";

    /**
     * Keys of the labels that show the selected and the current version numbers.
     */
    public static final String SELECTEDVERSION = "selectedversion";
    public static final String CURRENTVERSION = "currentversion";


    @Override
    public void registerListener(EventObject evt) {
        // 顶部提示语标签
        Label label = this.getView().getControl("tipslabel");
        label.addClickListener(this);

        this.addClickListeners(BTNOK);

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long stdRsmId = (Long) formShowParameter.getCustomParam("stdRsmId");

        // Permission is checked before any operation, so a user without view permission changes
        // nothing and the page stays open.
        boolean hasPerm = StdRsmCommonService.getInstance().queryStdRsmViewPermission(stdRsmId);

        if (!hasPerm) {
            this.getView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。", "VersionComparePlugin_0", "tsc-tsirm-formplugin"));
            return;
        }

        // 获取版本ID
        Long vid = (Long) this.getView().getFormShowParameter().getCustomParam("vid");
        // 获取填报信息工作区的父View
        IFormView parentView = this.getView().getParentView();

        OperateOption operateOption = OperateOption.create();
        // Both ids are passed as text; a null id becomes the string "null" through String.valueOf.
        operateOption.setVariableValue("vid", String.valueOf(vid));
        operateOption.setVariableValue("stdrsm", String.valueOf(stdRsmId));
        parentView.invokeOperation("donothing", operateOption);
        // The parent's pending client actions are sent with this request's response, since the
        // operation ran on another view.
        this.getView().sendFormAction(parentView);
        // 获取标准简历头部模板页面ID
        String headTemplatePageId = this.getView().getParentView().getParentView().getPageCache().get("tsirm_head_templatepageid");
        // 获取标准简历头部模板界面View
        IFormView headTemplateView = this.getView().getView(headTemplatePageId);
        // 重新调用 后台刷新操作
        headTemplateView.invokeOperation("refresh");
        this.getView().sendFormAction(headTemplateView);
        // The page closes only after both the parent and the head views have been updated.
        this.getView().close();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = showParameter.getCustomParams();

        Long stdRsmId = (Long) showParameter.getCustomParam("stdRsmId");
        // 顶部的提示语
        Label label = (Label) this.getView().getControl("tipslabel");
        // A selectedVersion of 3 gives "V3", used in both the tip and the selected-version label.
        String selectVersion = "V" + customParams.get("selectedVersion");
        label.setText(ResManager.loadKDString("引用{0} 版本生成最新版本，此版本会作为标准简历的显示版本", "VersionComparePlugin_2", "tsc-tsirm-formplugin", selectVersion));
        // 所选版本标签
        Label selectedVersionLabel = (Label) this.getView().getControl(SELECTEDVERSION);
        selectedVersionLabel.setText(ResManager.loadKDString("( {0} 版本)", "VersionComparePlugin_3", "tsc-tsirm-formplugin", selectVersion));
        // 当前版本标签
        Label currentVersionLabel = (Label) this.getView().getControl(CURRENTVERSION);
        // The current label shows total_version, so a total of 5 displays as "V5".
        currentVersionLabel.setText(ResManager.loadKDString("( {0} 版本)", "VersionComparePlugin_3", "tsc-tsirm-formplugin", "V" + customParams.get("total_version")));


        // 下面初始化标准简历对比
        Long vid = (Long) this.getView().getFormShowParameter().getCustomParam("vid");

        Container container = (Container) this.getControl("versioncompareflex");
        // 设置多个flexpanelap显示标准简历页签
        FormShowParameter parameter = VersionCompareHelper.setFlexFormShow(container, "allexperiencesflex","tsirm_compare_version");
        parameter.setCustomParam("stdRsmId",stdRsmId);
        parameter.setCustomParam("vid",vid);

        this.getView().showForm(parameter);

    }
}
