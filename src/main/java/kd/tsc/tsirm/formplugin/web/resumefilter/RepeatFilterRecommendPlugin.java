/*
 * Lists resume filter tasks that were already recommended, lets the user pick which ones to
 * recommend again, and hands the rest back to the parent form. The parent passes the task ids as a
 * JSON list in the custom parameter "repeatRecommendList". beforeBindData loads those tasks into
 * the grid, and afterBindData then selects every row. Clicking "btnok" returns the ids of the rows
 * the user left unselected, together with the untouched "successPkIds" parameter, and closes the
 * dialog.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumeFilterHelper;
import kd.tsc.tsirm.common.constants.resumefilter.ResumeFilterConstants;

/**
 * @desc 简历筛选-重复推荐提示
 */
public class RepeatFilterRecommendPlugin extends HRDynamicListBasePlugin {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Without this listener the click handler below never runs for the confirm button.
        Button button = (Button) this.getControl("btnok");
        button.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter repeatFilterForm = this.getView().getFormShowParameter();
        // 重复推荐Id列表
        String repeatRecommendListStr = (String)repeatFilterForm.getCustomParam("repeatRecommendList");
        // With no id list the grid stays empty, and afterBindData then selects zero rows.
        if (HRStringUtils.isEmpty(repeatRecommendListStr)) {
            return;
        }
        List<Long> repeatRecommendList = SerializationUtils.fromJsonStringToList(repeatRecommendListStr, Long.class);
        this.initEntryEntity(repeatRecommendList);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        EntryGrid entryGrid = (EntryGrid) this.getControl("entryentity");
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entryentity");
        // Builds the index array 0..n-1; for example, 3 rows give {0, 1, 2}. Every row starts
        // selected, so confirming without changes keeps every task as a repeat recommendation.
        int[] indexs = new int[entrys.size()];
        for (int i = 0; i < entrys.size(); i++) {
            indexs[i] = i;
        }
        entryGrid.selectRows(indexs, 1);
    }

    /**
     * 初始化重复推荐列表
     *
     * @param repeatRecommendList 重复推荐Id列表
     */
    private void initEntryEntity(List<Long> repeatRecommendList) {
        // 查询简历筛选任务记录
        DynamicObject[] resumeFilterTasks =
            ResumeFilterHelper.queryResumeFilterTasks(repeatRecommendList, new String[] {"appfile", "recruitmentposition",
                "filterhandlepeople", "filterfeedbackconclusion", "resscr.dtfilterrecommendtime"});
        // The rows are created as one batch between beginInit and endInit. updateView then pushes
        // the filled grid to the client.
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        model.beginInit();
        TableValueSetter setter = new TableValueSetter();
        // The field order here must match the value order in each addRow array below.
        setter.addField("txtcandidate");
        setter.addField("txt_positionname");
        setter.addField("txt_presenteename");
        setter.addField("dtfilterrecommendtime");
        setter.addField("filterfeedbackconclusion");
        setter.addField("resscrtaskid");
        String conclusion;
        // Adds one row per queried task, in the order the query returns them. The row holds
        // candidate, position and handler names, the formatted recommend time, the conclusion's
        // display name and the task id. The id goes into the resscrtaskid column, which click uses
        // to map selections back to tasks.
        for (DynamicObject resumeFilterTask : resumeFilterTasks) {
            conclusion = resumeFilterTask.getString("filterfeedbackconclusion");
            setter.addRow(
                new Object[] {resumeFilterTask.getDynamicObject("appfile").getString("name"),
                    resumeFilterTask.getDynamicObject("recruitmentposition").getString("name"),
                    resumeFilterTask.getDynamicObject("filterhandlepeople").getString("name"),
                    HRInteDateTimeUtil.formatDate("tsirm_filterrecommendtpl", "dtfilterrecommendtime",
                        resumeFilterTask.getDate("resscr.dtfilterrecommendtime")),
                    ResumeFilterConstants.ConclusionStatus.getEnum(conclusion).getStatusName().loadKDString(),
                    resumeFilterTask.getLong("id")});
        }

        model.batchCreateNewEntryRow("entryentity", setter);
        model.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * Sets the prompt text shown above the grid.
     */
    public void afterCreateNewData(EventObject evt) {
        Label label = (Label) this.getControl("lbl_repeatrecomnum");
        label
            .setText(ResManager.loadKDString("以下候选人已经推荐过相同的面试官，是否重复推荐？", "RepeatFilterRecommendPlugin_0", "tsc-tsirm-formplugin"));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button button = (Button) evt.getSource();
        if ("btnok".equals(button.getKey())) {
            EntryGrid entryGrid = (EntryGrid) this.getControl("entryentity");
            // Selected row indexes are turned back into task ids through each row's resscrtaskid
            // value.
            int[] selectRows = entryGrid.getSelectRows();
            List<Long> stillRecommendIdList = new ArrayList<>(selectRows.length);
            for (int i = 0; i < selectRows.length; i++) {
                DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entryentity", selectRows[i]);
                stillRecommendIdList.add(entryRowEntity.getLong("resscrtaskid"));
            }
            // 选择的需要重复推荐的简历筛选任务信息
            String repeatRecommendListStr =
                (String)this.getView().getFormShowParameter().getCustomParam("repeatRecommendList");
            // 之前的参数
            String notLockDataStr = (String)this.getView().getFormShowParameter().getCustomParam("successPkIds");
            // Iterates the original id list rather than the grid rows. Ids the query returned no
            // row for can never be selected, so they always end up in the returned list.
            List<Long> repeatRecommendList = SerializationUtils.fromJsonStringToList(repeatRecommendListStr, Long.class);
            // Used only as the initial capacity; for example, 5 passed ids with 3 selected rows
            // give 2.
            int notRepeatRecommendListSize = repeatRecommendList.size() - stillRecommendIdList.size();
            List<Long> notRepeatRecommendList = new ArrayList<>(notRepeatRecommendListSize);
            Map<String, Object> returnData = new HashMap(16);
            // Keeps the ids that are not selected; for example, ids [11, 12, 13] with rows for 11
            // and 13 selected return [12].
            for (Long id : repeatRecommendList) {
                if (!stillRecommendIdList.contains(id)) {
                    notRepeatRecommendList.add(id);
                }
            }
            returnData.put("repeatRecommendList", notRepeatRecommendList);
            // successPkIds is passed back to the parent unchanged, as the original JSON string.
            returnData.put("successPkIds", notLockDataStr);
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }

    }
}
