/*
 * Controls which columns and operation buttons appear on the application-file list, and renders
 * several computed cells. On each page fetch, the replaced data provider fills colMap and
 * operationVisibleTuple, adds the fields it needs, and applies column visibility.
 * beforePackageData then precomputes feedback counts and icon values into packData and loads
 * flow-lock status, and packageData reads both for each cell. afterBindData applies button
 * visibility, and hyperlink clicks open detail pages using values cached earlier in the page
 * cache, so the instance fields act as shared state between these callbacks.
 */
package kd.tsc.tsirm.formplugin.web.appfile.list;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileSRHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.BlacklistHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileListConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 应聘档案列表插件
 */
public class AppFileList extends HRCoreBaseList {

    private static final Log logger = LogFactory.getLog(AppFileList.class);

    /**
     * Holds the summed elapsed milliseconds of every packageData call; because it is static, all
     * instances add to the same total.
     */
    private static long packageDataDuration = 0;

    private static final Integer[] FILTER_FEEDBACK_VALUES = new Integer[]{1, 2, 3, 4, 5};
    private static final String[] FILTER_FEEDBACK_KEYS = new String[]{
            "fifbnum1", "fifbnum2", "fifbnum3", "fifbnum4", "fifbnum5"
    };
    /**
     * loadOtherMustFields adds this path to the list fields, so the standard resume's data status
     * is loaded with each row.
     */
    private static final String KEY_STDRSM_DATASTATUS = "stdrsm.datastatus";

    private static final String[] FILTER_FEEDBACK_PIC_KEYS = new String[]{
            "fifbpic1", "fifbpic2", "fifbpic3", "fifbpic4", "fifbpic5"
    };
    /**
     * A virtual column whose text packageData builds from the position number and name.
     */
    private static final String POSITION_NUMBER_NAME = "positionnumbername";
    private static final String FIELD_POSITION_NAME = "position.name";
    private static final String FIELD_POSITION_NUMBER = "position.number";
    private static final String COL_SIMILARRES = "similarres";
    private static final String COL_PORTRAIT = "portrait";

    /**
     * A prefix shared by the feedback count columns (fifbnum1 to fifbnum5) and icon columns
     * (fifbpic1 to fifbpic5); hyperlink clicks dispatch on it.
     */
    private static final String COL_FIFB = "fifb";
    //fifb筛选列
    private static final String[] FILTER_FIELDS = new String[]{
            "nofkfilterfknum", "suitfilterfknum", "nosuitfilterfknum", "pendfilterfknum", "tfposfilterfknum"
    };
    /**
     * init fills this map, which takes each filter count field to the column that displays its
     * count.
     */
    private final Map<String, String> fieldMappingNumMap = new HashMap<>();
    /**
     * Maps each filter count field to its icon column.
     */
    private final Map<String, String> fieldMappingImageMap = new HashMap<>();
    /**
     * Gives each icon column the fixed value, 1 to 5, that it shows when its count is nonzero.
     */
    private final Map<String, Integer> fieldImageMap = new HashMap<>();

    /**
     * Holds, for each row id, the display text of every fifb column. beforePackageData writes it
     * and packageData reads it; a later page overwrites entries that have the same id.
     */
    private final Map<Long, Map<String, String>> packData = new HashMap<>(30);

    /**
     * Stays null until a page whose first row has a filestatus property is packaged, and while it
     * is null the lock-status column and the page-cache write are skipped.
     */
    private Map<Long, String> flowLockData;
    /**
     * Holds column visibility. handleOpBtnsAndFields fills it and setColumnVisible applies it.
     */
    private final Map<String, Integer> colMap = Maps.newHashMap();

    /**
     * The left set holds operation control keys to show and the right set holds keys to hide.
     * AppFileListHelper.handleOperateBtnAndField fills both, and setOperationBtnVisible applies
     * them.
     */
    private final Pair<Collection<String>, Collection<String>> operationVisibleTuple = Pair.of(Sets.newHashSet(),
            Sets.newHashSet());

    /**
     * Runs at the start of every beforePackageData; it puts the same constant pairs each time, so
     * repeated calls leave the maps unchanged.
     */
    private void init() {
        fieldMappingNumMap.put("nofkfilterfknum", "fifbnum1");
        fieldMappingNumMap.put("suitfilterfknum", "fifbnum2");
        fieldMappingNumMap.put("nosuitfilterfknum", "fifbnum3");
        fieldMappingNumMap.put("pendfilterfknum", "fifbnum4");
        fieldMappingNumMap.put("tfposfilterfknum", "fifbnum5");

        fieldMappingImageMap.put("nofkfilterfknum", "fifbpic1");
        fieldMappingImageMap.put("suitfilterfknum", "fifbpic2");
        fieldMappingImageMap.put("nosuitfilterfknum", "fifbpic3");
        fieldMappingImageMap.put("pendfilterfknum", "fifbpic4");
        fieldMappingImageMap.put("tfposfilterfknum", "fifbpic5");

        fieldImageMap.put("fifbpic1", 1);
        fieldImageMap.put("fifbpic2", 2);
        fieldImageMap.put("fifbpic3", 3);
        fieldImageMap.put("fifbpic4", 4);
        fieldImageMap.put("fifbpic5", 5);
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        BillList billList = getControl("billlistap");
        AbstractListPlugin listPlugin = this;
        // On the list's field-control event, visible columns are worked out again from the current
        // process and stage and then applied. This uses a fresh map, not colMap.
        billList.addListFieldsControlListeners(evt -> {
            // Element 0 is the process id and element 1 the stage id, matching
            // handleOpBtnsAndFields.
            long[] procInfoArr = AppFileListHelper.getProcIdAndStgId(listPlugin);
            Map<String, Integer> tplAllColMap = Maps.newHashMapWithExpectedSize(128);
            AppFileListHelper.handleFieldVisible(procInfoArr[0], procInfoArr[1], tplAllColMap);
            AppFileListHelper.setListFieldVisible(billList, tplAllColMap);
        });
    }

    /**
     * 预先计算筛选反馈列的显示值和锁状态
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        logger.info("AppFileList.beforePackageData.start->{}");
        long sTime = System.currentTimeMillis();
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        DynamicObjectCollection pageData = evt.getPageData();
        // The mapping maps must be filled before the loop below reads them.
        init();
        Map<Long, Map<String, Integer>> dataMap = Maps.newHashMapWithExpectedSize(pageData.size());
        // Each filter field on a row stores its count under its fifbnum column, and its fifbpic
        // column gets 0 for a zero count or otherwise the icon's fixed value. For example,
        // suitfilterfknum = 3 gives fifbnum2 = 3 and fifbpic2 = 2, while suitfilterfknum = 0 gives
        // 0 for both.
        for (DynamicObject pageDatum : pageData) {
            Map<String, Integer> map = Maps.newHashMapWithExpectedSize(FILTER_FIELDS.length);
            long rowId = pageDatum.getLong("id");
            for (int i = 0; i < FILTER_FIELDS.length; i++) {
                // The containsProperty check skips fields missing from the row's data; a row with
                // none of them gets an empty map.
                if (pageDatum.containsProperty(FILTER_FIELDS[i])) {
                    map.put(fieldMappingNumMap.get(FILTER_FIELDS[i]), pageDatum.getInt(FILTER_FIELDS[i]));
                    if (pageDatum.getInt(FILTER_FIELDS[i]) == 0) {
                        map.put(fieldMappingImageMap.get(FILTER_FIELDS[i]), 0);
                    } else {
                        Integer imageValue = fieldImageMap.get(fieldMappingImageMap.get(FILTER_FIELDS[i]));
                        map.put(fieldMappingImageMap.get(FILTER_FIELDS[i]), imageValue);
                    }
                }
            }
            dataMap.put(rowId, map);
        }
        // Counts become strings, and null or 0 becomes an empty string so those cells render
        // blank; for example, fifbnum2 = 3 becomes "3" and fifbpic4 = 0 becomes "".
        for (Map.Entry<Long, Map<String, Integer>> rowDataEntry : dataMap.entrySet()) {
            Map<String, String> param = new HashMap<>();
            rowDataEntry.getValue().forEach(
                    (key, value) -> {
                        param.put(key, value == null || value == 0 ? "" : String.valueOf(value));
                    }
            );
            packData.put(rowDataEntry.getKey(), param);
        }
        // 查询简历反馈锁状态
        if (!pageData.isEmpty() && pageData.get(0).containsProperty("filestatus")) {
            // This runs only when the page has rows and its first row carries filestatus.
            // Otherwise flowLockData keeps whatever an earlier page loaded.
            flowLockData = AppFileFlowLockHelper.getFlowLockData(pageData);
        }
        if (null != flowLockData) {
            // Cached as JSON so that clickFlowColumn can read it back on a later click. JSON
            // object keys are strings, which is why that lookup uses String.valueOf(id).
            getPageCache().put("flowlockstatus", SerializationUtils.toJsonString(flowLockData));
            Object unShowLabel = listShowParameter.getCustomParam(AppFileListConstants.KEY_UN_SHOW_LABEL);
            // The un-show-label parameter is copied to the page cache only when it is a String.
            if (unShowLabel instanceof String) {
                getPageCache().put(AppFileListConstants.KEY_UN_SHOW_LABEL, String.valueOf(unShowLabel));
            }
        }

        long eTime = System.currentTimeMillis();
        logger.info("AppFileList.beforePackageData.duration->{}", eTime - sTime);
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        long sTime = System.currentTimeMillis();

        DynamicObject rowData = evt.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();//fieldKey即为建模output摘要字段的key
        // Runs once per cell, and fifb cells take their text from packData. A row with no packData
        // entry keeps its default value.
        if (fieldKey.startsWith("fifb")) {
            Long id = rowData.getLong("id");
            Map<String, String> rowMap = packData.get(id);
            if (rowMap != null) {
                evt.setFormatValue(rowMap.get(fieldKey));
            }
        } else if (POSITION_NUMBER_NAME.equals(fieldKey)) {
            // 去掉职位编号的前5位前缀后与职位名称拼接
            String posNumber = rowData.getString(FIELD_POSITION_NUMBER);
            String noPrefixNumber;
            // A null number, or one of five or fewer characters, leaves an empty part before the
            // dash. For example, "ABCDE123" with the name "Dev" renders "123-Dev", while "ABC"
            // renders "-Dev".
            if (posNumber == null || posNumber.length() <= 5) {
                noPrefixNumber = "";
            } else {
                noPrefixNumber = posNumber.substring(5);
            }
            evt.setFormatValue(noPrefixNumber + '-' + rowData.getString(FIELD_POSITION_NAME));
        } else if ("filterstatus".equals(fieldKey)) {
            // This column is always rendered blank.
            evt.setFormatValue("");
        } else if ("flowlockstatus".equals(fieldKey) && flowLockData != null) {
            // An id missing from the lock map passes null as the format value.
            Long appFileId = rowData.getLong("id");
            evt.setFormatValue(flowLockData.get(appFileId));
        } else if ("showworkingyears".equals(fieldKey)) {
            DynamicObject appres = rowData.getDynamicObject("appres");
            // Rows without an application resume keep the default value, and working years are
            // turned into display text by ResumeAnalysisHelper.
            if (appres != null) {
                int workingyears = appres.getInt("workingyears");
                String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workingyears);
                evt.setFormatValue(workYearShow);
            }
        }
        long eTime = System.currentTimeMillis();
        // The elapsed time of this call is added to the shared total.
        packageDataDuration += (eTime - sTime);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BillList list = (BillList) args.getHyperLinkClickEvent()
                .getSource();
        ListSelectedRow selectedRow = list.getCurrentSelectedRowInfo();
        // The clicked row's primary key is cast to Long and used as the application file id.
        Long appFileId = (Long) selectedRow.getPrimaryKeyValue();
        String fieldName = args.getFieldName();
        // Each handled column cancels the default hyperlink action before opening its own page,
        // and any other column keeps the default.
        if ("blackliststatus".equals(fieldName)) {
            args.setCancel(true);
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            // The blacklist detail is looked up by the standard resume id, not the application
            // file id.
            BlacklistHelper.showBlacklistDetail(appFile.getLong("stdrsm.id"), this.getView());
        } else if (COL_SIMILARRES.equals(fieldName)) {
            args.setCancel(true);
            clickSimilarColumn(appFileId);
        } else if ("flowlockstatus".equals(fieldName)) {
            args.setCancel(true);
            clickFlowColumn(appFileId);
        } else if (COL_PORTRAIT.equals(fieldName)) {
            // 标签画像
            args.setCancel(true);
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            // The portrait uses the application resume id of the file.
            long rsmId = appFile.getLong("appres.id");
            LabelDataHelper.showAppRsmPortraitPage(this.getView(), rsmId, LabelTagObjTypeEnum.IN_RESUME.getId());
        } else if (fieldName.startsWith(COL_FIFB)) {
            // This prefix check comes last, so the specific column names above are matched first.
            args.setCancel(true);
            clickRowHandle(fieldName, appFileId);
        }
    }

    /**
     * Builds a non-modal popup titled with the file's name field, but shows it only when a filter
     * task exists for the file. A file with no filter task still costs one query and shows
     * nothing.
     */
    private void clickRowHandle(String focusField, Long clickId) {
        if (focusField.startsWith(COL_FIFB)) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.NonModal);
            DynamicObject appFile = AppFileHelper.queryOne(clickId);
            showParameter.setCaption(ResManager.loadKDString("{0}的反馈详情", "AppFileList_0",
                    "tsc-tsirm-formplugin", appFile.getString("name")));
            showParameter.setFormId("tsirm_filterfeedbackpop");
            // 存在筛选任务时才打开反馈详情弹框
            if (AppFileDataHelper.isExistFilterTaskByAppFileId(clickId)) {
                showParameter.setCustomParam("appFileId", clickId);
                this.getView().showForm(showParameter);
            }
        }
    }

    /**
     * Opens the lock info page only when the cached lock map holds a non-empty status for this id.
     * Nothing happens if no lock map was cached.
     */
    private void clickFlowColumn(Long clickId) {
        String flowLockDataStr = this.getPageCache().get("flowlockstatus");
        if (HRStringUtils.isNotEmpty(flowLockDataStr)) {
            Map<String, String> currFlowLockDataMap = (Map<String, String>) SerializationUtils.fromJsonString(flowLockDataStr, Map.class);
            String strClickId = String.valueOf(clickId);
            boolean notEmpty = null != currFlowLockDataMap &&
                    HRStringUtils.isNotEmpty(currFlowLockDataMap.get(strClickId));
            if (notEmpty) {
                AppFileFlowLockHelper.showFlowLockInfoPage(clickId, this.getView());
            }
        }
    }

    /**
     * Reads a similarres map from the page cache, keyed by the standard resume id as a string, not
     * the file id. The similar-resume page opens only when that entry is Boolean.TRUE.
     */
    private void clickSimilarColumn(Long appFileId) {
        String suspectDataStr = this.getPageCache().get(COL_SIMILARRES);
        if (HRStringUtils.isNotEmpty(suspectDataStr)) {
            Map<String, Boolean> currSuspectDataMap = (Map<String, Boolean>) SerializationUtils
                    .fromJsonString(suspectDataStr, Map.class);
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            long stdRsmId = appFile.getLong("stdrsm.id");
            if (Boolean.TRUE.equals(currSuspectDataMap.get(String.valueOf(stdRsmId)))) {
                AppFileSRHelper.showSimilarPage(appFileId, this.getView());
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        BillList billList = getControl("billlistap");
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();

        // The provider is replaced so each page fetch refreshes visibility and the required fields
        // before the query.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // handleOpBtnsAndFields must fill colMap before setColumnVisible reads it, and
                // loadOtherMustFields must add fields before super.getData so they are queried.
                handleOpBtnsAndFields();
                loadOtherMustFields();
                setColumnVisible();
                return super.getData(start, limit);
            }

            private void setColumnVisible() {
                // Skipped for lookup lists and when colMap is empty. colMap is applied only when
                // the list has no field-control columns yet, so those columns are not overwritten.
                if (!listShowParameter.isLookUp() && !colMap.isEmpty()) {
                    List<Map<String, Object>> listFieldsControlColumns = billList.getListFieldsControlColumns();
                    if (listFieldsControlColumns == null || listFieldsControlColumns.isEmpty()) {
                        AppFileListHelper.setListFieldVisible(billList, colMap);
                    }
                }
            }

            /**
             * 单据体依赖的加载字段
             */
            private void loadOtherMustFields() {
                //待补齐的摘要字段
                ListField posName = new ListField(FIELD_POSITION_NAME);
                // Position name and number are loaded for the positionnumbername column in
                // packageData.
                posName.setFieldName(FIELD_POSITION_NAME);
                this.getListFields().add(posName);
                ListField posNumber = new ListField(FIELD_POSITION_NUMBER);
                posNumber.setFieldName(FIELD_POSITION_NUMBER);
                this.getListFields().add(posNumber);
                ListField stdRsmDataStatus = new ListField(KEY_STDRSM_DATASTATUS);
                stdRsmDataStatus.setFieldName(KEY_STDRSM_DATASTATUS);
                this.getListFields().add(stdRsmDataStatus);
                // The five filter count fields are loaded so beforePackageData can build the
                // feedback columns.
                for (String field : FILTER_FIELDS) {
                    ListField listField = new ListField(field);
                    listField.setFieldName(field);
                    this.getListFields().add(listField);
                }
            }
        });
    }


    @Override
    public void afterBindData(EventObject evt) {
        logger.info("AppFileList.beforePackageData.start->{}");
        // Applies the button visibility gathered during the latest data fetch.
        setOperationBtnVisible();
    }

    private void setOperationBtnVisible() {
        // Hidden keys are applied before shown keys, so a key in both sets ends up visible.
        getView().setVisible(false, operationVisibleTuple.getRight().toArray(new String[0]));
        getView().setVisible(true, operationVisibleTuple.getLeft().toArray(new String[0]));

        // 添加简历设计上按钮分组，但其实需要全部或才显示一级按钮
        boolean hasAddRsm = operationVisibleTuple.getRight().contains(AppFileOperateEnum.OPENFILLRESADD.getCtrlKey());
        boolean showAnalysisRsm = operationVisibleTuple.getLeft().contains(AppFileOperateEnum.ANALYSISRESADD.getCtrlKey());
        // The bar button shows only when add-resume is hidden and analysis-add is shown. The same
        // hidden/shown pair rule drives barremovetag1 and barsavetalent1 below.
        getView().setVisible(hasAddRsm && showAnalysisRsm, "baranalysisresadd1");
        Boolean hasAddTag = operationVisibleTuple.getRight().contains(AppFileOperateEnum.ADDTAG.getCtrlKey());
        Boolean showRmTag = operationVisibleTuple.getLeft().contains(AppFileOperateEnum.REMOVETAG.getCtrlKey());
        getView().setVisible(hasAddTag && showRmTag, "barremovetag1");

        Boolean hasTpTag = operationVisibleTuple.getRight().contains(AppFileOperateEnum.TRANSFERPOS.getCtrlKey());
        Boolean showSaveTalentTag = operationVisibleTuple.getLeft().contains(AppFileOperateEnum.SAVETALENT.getCtrlKey());
        getView().setVisible(hasTpTag && showSaveTalentTag, "barsavetalent1");

        boolean hasHireOkTag = operationVisibleTuple.getRight().contains(AppFileOperateEnum.HIRERECOMEND.getCtrlKey());
        boolean hasHireJobRankTag = operationVisibleTuple.getRight().contains(AppFileOperateEnum.HIREJOBRANK.getCtrlKey());
        boolean hasHireSalaryTag = operationVisibleTuple.getRight().contains(AppFileOperateEnum.HIRESALARY.getCtrlKey());
        // barhirejobrank1 shows when hire-recommend is hidden but job-rank is not. barhiresalary1
        // shows when both are hidden but salary is not.
        getView().setVisible(hasHireOkTag && !hasHireJobRankTag, "barhirejobrank1");
        getView().setVisible(hasHireOkTag && hasHireJobRankTag && !hasHireSalaryTag, "barhiresalary1");

    }

    private void handleOpBtnsAndFields() {
        // Runs inside getData, so colMap and operationVisibleTuple are updated from the current
        // process and stage before setColumnVisible uses colMap.
        long[] procInfoArr = AppFileListHelper.getProcIdAndStgId(this);
        long procId = procInfoArr[0];
        long stgId = procInfoArr[1];
        AppFileListHelper.handleOperateBtnAndField(procId, stgId, colMap, operationVisibleTuple);

    }
}
