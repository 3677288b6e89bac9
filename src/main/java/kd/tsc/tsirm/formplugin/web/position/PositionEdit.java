/*
 * Edit-form plugin for a recruitment position record. It registers itself as the F7 lookup
 * listener on nine basedata fields and narrows each lookup list: scenes by the chosen reccategory,
 * and any field by filters that PositionDataHelper builds from the current model. On each property
 * change it runs three checks in a fixed order: it clamps the recruit count, clears the fields
 * that a ticked checkbox makes irrelevant, and validates the salary, work-experience and age
 * bounds with field tips. After data binding it caches whether workcountry has a value, sets
 * whether reccategory and recruscene are editable, checks all three ranges, and shows or enables
 * the GPT job-description button.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.intv.service.ai.AiConfigHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.formplugin.web.position.service.PositionJdService;
import kd.tsc.tsrbd.common.utils.NotDataChangeUtils;

/**
 * <p>
 * 功能描述：岗位信息编辑页面
 * </p>
 */
public class PositionEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    private static final int MUL_BASE_DATA_MAX_SIZE = 10;
    /**
     * Written into a range bound that holds a negative number, so a negative bound is reset to 1.
     */
    private static final int SYS_PRE_SET_STATUS = 1;
    /**
     * Upper limit for salaryup and salarydown in validRangeField; a larger value is replaced by
     * this one.
     */
    private static final Long SALARY_MAX_VALUE = 9999999999L;
    /**
     * Upper limit for both the work-experience and age bounds.
     */
    private static final Long HUNDRED_MAX_VALUE = 100L;
    /**
     * recruitnum is accepted from 1 to this value inclusive; personNumCheck clamps anything
     * outside that range.
     */
    private static final long RECRUIT_NUM_MAX_VALUE = 10000L;
    /**
     * Page-cache key; afterBindData stores "b" here when workcountry has a value and null when it
     * is empty.
     */
    private static final String WORK_COUNTRY_PAGE_ID = "workCountryPageId";
    private static final String[] CREATEORG_RELATEFIELDS = new String[]{"adminorg", "workaddrs", "jobscm"};
    /**
     * Key of the GPT job-description control; afterBindData uses it to show or hide that control.
     */
    private static final String GPT_CONTROL_JD = "gptjd";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit education = this.getControl("education");
        BasedataEdit createOrg = this.getControl("createorg");
        BasedataEdit lowJobLevel = this.getControl("lowjoblevel");
        BasedataEdit highJobLevel = this.getControl("highjoblevel");
        BasedataEdit lowJobGrade = this.getControl("lowjobgrade");
        BasedataEdit highJobGrade = this.getControl("highjobgrade");
        BasedataEdit recruscene = this.getControl("recruscene");
        BasedataEdit jobScm = this.getControl("jobscm");
        BasedataEdit workaddrs = this.getControl("workaddrs");
        // 注册F7监听（查询条件）
        jobScm.addBeforeF7SelectListener(this);
        education.addBeforeF7SelectListener(this);
        createOrg.addBeforeF7SelectListener(this);
        lowJobLevel.addBeforeF7SelectListener(this);
        highJobLevel.addBeforeF7SelectListener(this);
        lowJobGrade.addBeforeF7SelectListener(this);
        highJobGrade.addBeforeF7SelectListener(this);
        recruscene.addBeforeF7SelectListener(this);
        // 工作地域
        workaddrs.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 记录工作国家是否已有值
        this.getPageCache().put(WORK_COUNTRY_PAGE_ID, null == this.getModel().getValue("workcountry") ? null : "b");
        setRecrusceneEnable();
        this.rangeCheck();
        // AI字段处理
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // 查看状态不显示AI按钮
        boolean gptOpen = (OperationStatus.EDIT.equals(status) || OperationStatus.ADDNEW.equals(status)) && AiConfigHelper.getInstance().getIfOpen("positionjd");
        this.getView().setVisible(gptOpen, GPT_CONTROL_JD);
        String positionName = this.getModel().getDataEntity(true).getString("name");
        // A visible button is still disabled until the position has a non-blank name.
        boolean gptEnable = gptOpen && !HRStringUtils.isBlank(positionName);
        // 设置gpt按钮是否可点击
        PositionJdService.getInstance().setGptEnable(this.getView(), gptEnable);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String property = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        switch (property) {
            case "recruscene":
                // Restricts scenes to those whose multi-valued recruitmentcategory contains the
                // selected category id. When no category is chosen, this step adds no filter.
                DynamicObject categoryDyn = (DynamicObject) this.getModel().getValue("reccategory");
                if (null != categoryDyn) {
                    QFilter qFilter = new QFilter("recruitmentcategory.fbasedataid", "in", new Long[]{categoryDyn.getLong("id")});
                    formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
                }
                break;
            default:
                break;
        }
        // The map is rebuilt from the current model on every lookup and keyed by property name. A
        // property with no entry gets no extra filter.
        HashMap<String, QFilter> qFilterMap = PositionDataHelper.generateQFilterMap(this.getModel());
        QFilter qFilter = qFilterMap.get(property);
        if (qFilter != null) {
            formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        personNumCheck(propertyName);
        checkBoxPropertyChange(propertyName);
        rangeCheck(propertyName);

    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 不引起数据改变标志
        NotDataChangeUtils.setPropertyNotDataChanged(this.getModel(), new String[]{"modifytime"});
    }

    /**
     * Acts only when a mapped checkbox becomes true. For example, ticking issalarynego sets
     * salarydown and salaryup to null. Unticking it leaves those fields as they are.
     */
    private void checkBoxPropertyChange(String propertyName) {
        Map<String, List<String>> checkBoxChangedFields = getCheckBoxChangedFields();
        List<String> fields = checkBoxChangedFields.get(propertyName);
        if (fields != null && (Boolean) this.getModel().getValue(propertyName)) {
            for (String field : fields) {
                this.getModel().setValue(field, null);
            }
        }

    }

    /**
     * Maps each checkbox to the fields it clears. The map is built fresh on each call and holds
     * five entries.
     */
    private Map<String, List<String>> getCheckBoxChangedFields() {
        Map<String, List<String>> result = Maps.newHashMapWithExpectedSize(16);
        result.put("issalarynego", Lists.newArrayList("salarydown", "salaryup"));
        result.put("isagelimit", Lists.newArrayList("agedown", "ageup"));
        result.put("isworkexplimit", Lists.newArrayList("workexpdown", "workexpup"));
        result.put("issexlimit", Collections.singletonList("sex"));
        result.put("isedulimit", Collections.singletonList("education"));
        return result;
    }

    /**
     * When isrecnumlimit is false, recruitnum is checked on change. For example, 12000 shows a
     * warning and becomes 10000, while 5 shows a success tip that clears an earlier warning.
     */
    private void personNumCheck(String propertyName) {
        // 招聘人数校验
        if ("recruitnum".equals(propertyName) && !Boolean.parseBoolean(this.getModel().getValue("isrecnumlimit").toString())) {
            DynamicObject positionDynObj = this.getModel().getDataEntity();
            long recruitNum = positionDynObj.getLong(propertyName);
            if (recruitNum <= 0L || recruitNum > RECRUIT_NUM_MAX_VALUE) {
                FieldTip salaryTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, propertyName, ResManager.loadKDString("请输入1-10000整数", "PositionEdit_15", "tsc-tsirm-formplugin"));
                this.getView().showFieldTip(salaryTip);
                // A non-positive count is set to 0, and a count above the maximum is set to 10000.
                this.getModel().setValue("recruitnum", recruitNum <= 0L ? 0L : RECRUIT_NUM_MAX_VALUE);
            } else {
                FieldTip rangeDownTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, propertyName, null);
                rangeDownTip.setSuccess(true);
                this.getView().showFieldTip(rangeDownTip);
            }
        }
        // 不限人数时清空招聘人数
        if ("isrecnumlimit".equals(propertyName) && Boolean.parseBoolean(this.getModel().getValue("isrecnumlimit").toString())) {
            // Ticking isrecnumlimit empties the count.
            this.getModel().setValue("recruitnum", null);
        }
        // 默认值1
        if ("isrecnumlimit".equals(propertyName) && !Boolean.parseBoolean(this.getModel().getValue("isrecnumlimit").toString())) {
            // Unticking isrecnumlimit sets the count to 1.
            this.getModel().setValue("recruitnum", 1);
        }
    }

    /**
     * If the matching checkbox is ticked, both bounds are set to null before validation runs. The
     * order-error tip goes on the bound that was just changed.
     */
    private void rangeCheck(String propertyName) {
        if ("salaryup".equals(propertyName) || "salarydown".equals(propertyName)) {
            if ((Boolean) this.getModel().getValue("issalarynego")) {
                this.getModel().setValue("salaryup", null);
                this.getModel().setValue("salarydown", null);
            }
            // 薪资校验
            validRangeField("salaryup", "salarydown", propertyName, ResManager.loadKDString("薪资下限必须小于薪资上限", "PositionEdit_2", "tsc-tsirm-formplugin"), SALARY_MAX_VALUE);
        }
        if ("workexpdown".equals(propertyName) || "workexpup".equals(propertyName)) {
            if ((Boolean) this.getModel().getValue("isworkexplimit")) {
                this.getModel().setValue("workexpdown", null);
                this.getModel().setValue("workexpup", null);
            }
            // 工作年限校验
            validRangeField("workexpup", "workexpdown", propertyName, ResManager.loadKDString("工作年限下限应小于上限。", "PositionEdit_7", "tsc-tsirm-formplugin"), HUNDRED_MAX_VALUE);
        }
        if ("agedown".equals(propertyName) || "ageup".equals(propertyName)) {
            if ((Boolean) this.getModel().getValue("isagelimit")) {
                this.getModel().setValue("agedown", null);
                this.getModel().setValue("ageup", null);
            }
            // 年龄校验
            validRangeField("ageup", "agedown", propertyName, ResManager.loadKDString("年龄下限应小于上限。", "PositionEdit_8", "tsc-tsirm-formplugin"), HUNDRED_MAX_VALUE);
        }
    }

    /**
     * Used after binding, when no single field has changed. It checks all three pairs and places
     * any order-error tip on the upper-bound field.
     */
    private void rangeCheck() {
        // 薪资校验
        validRangeField("salaryup", "salarydown", "salaryup", ResManager.loadKDString("薪资下限应小于上限。", "PositionEdit_2", "tsc-tsirm-formplugin"), SALARY_MAX_VALUE);
        // 工作年限校验
        validRangeField("workexpup", "workexpdown", "workexpup", ResManager.loadKDString("工作年限下限应小于上限。", "PositionEdit_7", "tsc-tsirm-formplugin"), HUNDRED_MAX_VALUE);
        // 年龄校验
        validRangeField("ageup", "agedown", "ageup", ResManager.loadKDString("年龄下限应小于上限。", "PositionEdit_8", "tsc-tsirm-formplugin"), HUNDRED_MAX_VALUE);
    }

    /**
     * First clears earlier tips on both bounds. It then tests one case at a time in this order:
     * negative upper, negative lower, upper over the maximum, lower over the maximum, lower above
     * upper. Only the first matching case is reported or corrected.
     */
    private void validRangeField(String rangeUpField, String rangeDownField, String propertyName, String description, Long maxValue) {
        // 去除上下限控件输入错误标红
        FieldTip rangeUpTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, rangeUpField, null);
        rangeUpTip.setSuccess(true);
        this.getView().showFieldTip(rangeUpTip);
        FieldTip rangeDownTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, rangeDownField, null);
        rangeDownTip.setSuccess(true);
        this.getView().showFieldTip(rangeDownTip);
        // The same delete rule, action "isChange" on both bounds, is attached to every warning
        // raised below, which ties each warning to edits of either field.
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setAction("isChange");
        deleteRule.setFields(Arrays.asList(rangeUpField, rangeDownField));
        DynamicObject positionDynObj = this.getModel().getDataEntity();
        long rangeUp = positionDynObj.getLong(rangeUpField);
        long rangeDown = positionDynObj.getLong(rangeDownField);

        if (rangeUp < 0) {
            FieldTip salaryTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, rangeUpField, ResManager.loadKDString("请填写正整数", "PositionEdit_1", "tsc-tsirm-formplugin"));
            salaryTip.setDeleteRule(deleteRule);
            this.getView().showFieldTip(salaryTip);
            // For example, an upper bound of -5 shows the warning and is set to 1.
            this.getModel().setValue(rangeUpField, SYS_PRE_SET_STATUS);
        } else if (rangeDown < 0) {
            FieldTip salaryTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, rangeDownField, ResManager.loadKDString("请填写正整数", "PositionEdit_1", "tsc-tsirm-formplugin"));
            salaryTip.setDeleteRule(deleteRule);
            this.getView().showFieldTip(salaryTip);
            this.getModel().setValue(rangeDownField, SYS_PRE_SET_STATUS);
        } else if (rangeUp > maxValue) {
            FieldTip salaryTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, rangeUpField, ResManager.loadKDString("最大值为{0},请重新输入", "PositionEdit_10", "tsc-tsirm-formplugin", maxValue));
            salaryTip.setDeleteRule(deleteRule);
            this.getView().showFieldTip(salaryTip);
            this.getModel().setValue(rangeUpField, maxValue);
        } else if (rangeDown > maxValue) {
            FieldTip salaryTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, rangeDownField, ResManager.loadKDString("最大值为{0},请重新输入。", "PositionEdit_10", "tsc-tsirm-formplugin", maxValue));
            salaryTip.setDeleteRule(deleteRule);
            this.getView().showFieldTip(salaryTip);
            this.getModel().setValue(rangeDownField, maxValue);
        } else if (rangeDown > rangeUp && rangeUp != 0L) {
            FieldTip salaryRangeTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, propertyName, description);
            salaryRangeTip.setDeleteRule(deleteRule);
            this.getView().showFieldTip(salaryRangeTip);
        }
    }

    /**
     * When the form is opened with a recreqIds list of exactly one element, both reccategory and
     * recruscene are locked and the category rule below is skipped. Otherwise recruscene is
     * editable only while reccategory has a value.
     */
    private void setRecrusceneEnable() {
        Object recReqIds = this.getView().getFormShowParameter().getCustomParam("recreqIds");
        if (null != recReqIds && ((List) recReqIds).size() == 1) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"reccategory", "recruscene"});
            return;
        }
        Object recCategory = this.getModel().getValue("reccategory");
        if (HRObjectUtils.isEmpty(recCategory)) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"recruscene"});
        } else {
            this.getView().setEnable(Boolean.TRUE, new String[]{"recruscene"});
        }
    }

}
