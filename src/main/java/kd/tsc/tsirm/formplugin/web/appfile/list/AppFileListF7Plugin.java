/*
 * Serves as the F7 picker list of candidate files, with the picked candidates shown as
 * name-and-photo items in a custom control. preOpenForm gates opening on two permission results
 * and stores the permitted list types ("0", "1") as a custom parameter. afterCreateNewData turns
 * them into the listtype combo and picks a default, and beforeBindData maps the chosen type to the
 * bill form that is listed. The picked ids live as JSON in the page cache under "selectrow":
 * afterBindData, row clicks and custom-control remove events rewrite it, and beforeOkClick reads
 * it to trim the grid selection on OK. "chanrgrange", "lastSelectedRows" and the "billlistap_lsrc"
 * selection entries are further shared page-cache state.
 */
package kd.tsc.tsirm.formplugin.web.appfile.list;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.list.ListGridView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileRightHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.formplugin.web.operationmanage.MaxSelectedRowsF7Edit;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.collections.CollectionUtils;

/**
 * 通用候选人界面插件(F7选择)
 */
public class AppFileListF7Plugin extends AbstractListPlugin {

    /**
     * Fallback avatar for candidates whose photo field is null or empty.
     */
    private static final String IMAGES_PERSON = "/images/pc/emotion/default_person_82_82.png";
    private static final String KEY_LISTTYPE = "listtype";
    private static final String KEY_METHODNAME = "methodname";
    /**
     * Page-cache key of the list selection, stored either as one JSON array or as a part count
     * plus numbered parts; putListSelectedRowCollectionByPart keeps whichever format it finds.
     */
    private static final String KEY_SELECTED_ROWS = "billlistap_lsrc";
    /**
     * Page-cache key of the JSON list of picked candidate ids that the custom control shows;
     * beforeOkClick trims the grid selection to it.
     */
    private static final String KEY_SELECT_ROW = "selectrow";
    /**
     * Parent entity ids whose data preselects rows in setSelectRow.
     */
    private static final String HIRE_APPROVAL = "tsirm_hireapprovalsg";
    private static final String UNF_PERSON_INFO = "tsirm_unifpersoninfo";

    /**
     * Cancels opening with a message when the user lacks the permission the requested range needs;
     * otherwise leaves the permitted list types for afterCreateNewData.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        Long userId = TSCRequestContext.getUserId();

        // Both results are fetched once and reused for the gate and for building the list-type
        // map.
        HasPermOrgResult managePermResult = AppFileRightHelper.getManagePermResult("47150e89000000ac", userId);
        HasPermOrgResult myChargePermResult = AppFileRightHelper.getMyChargePermResult("47150e89000000ac", userId);

        Object isMyCharge;
        boolean hasRight = false;
        //get传参打开菜单判断
        isMyCharge = event.getFormShowParameter().getCustomParam("chanrgrange");
        if ("1".equals(isMyCharge)) {
            hasRight = myChargePermResult.hasAllOrgPerm() || !myChargePermResult.getHasPermOrgs().isEmpty();
        } else if ("0".equals(isMyCharge)) {
            hasRight = managePermResult.hasAllOrgPerm() || !managePermResult.getHasPermOrgs().isEmpty();
        } else {
            hasRight =  managePermResult.hasAllOrgPerm()
                    || !managePermResult.getHasPermOrgs().isEmpty()
                    || myChargePermResult.hasAllOrgPerm()
                    || !myChargePermResult.getHasPermOrgs().isEmpty();
        }

        if (!hasRight) {
            event.setCancel(true);
            event.setCancelMessage(ResManager.loadKDString("您暂无候选人列表的菜单权限",
                    "AppFileListF7Plugin_0", "tsc-tsirm-formplugin"));
            return;
        }

        // The linked map keeps insertion order, so "0" precedes "1" when both are allowed and
        // becomes the default; after the gate passes it holds at least one entry.
        HashMap<String, String> listTypeMap = Maps.newLinkedHashMap();

        if (managePermResult.hasAllOrgPerm() || !managePermResult.getHasPermOrgs().isEmpty()) {
            listTypeMap.put("0", ResManager.loadKDString("全部候选人", "AppFileListF7Plugin_1",
                    "tsc-tsirm-formplugin"));
        }

        if (myChargePermResult.hasAllOrgPerm() || !myChargePermResult.getHasPermOrgs().isEmpty()) {
            listTypeMap.put("1", ResManager.loadKDString("我交付的候选人", "AppFileListF7Plugin_2",
                    "tsc-tsirm-formplugin"));
        }

        // afterCreateNewData reads the map back from this custom parameter.
        event.getFormShowParameter().setCustomParam(KEY_LISTTYPE, listTypeMap);
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Lets beforeClick validate the selection when OK is pressed.
        this.addClickListeners("btnok");
    }

    /**
     * Expired files are filtered out whatever list type is chosen.
     */
    public void setFilter(SetFilterEvent event) {
        //要过滤掉期数据，无效的不需要显示
        QFilter qFilter = new QFilter("filestatus", "!=", AppFileConstants.APP_FILE_STATUS_EXPIRED);
        event.setCustomQFilters(Arrays.asList(qFilter.toArray()));
    }

    /**
     * Fills the listtype combo from the permitted types, selects the default, caches it as the
     * range and preselects rows from the parent form.
     */
    @Override
    public void afterCreateNewData(EventObject event) {

        ComboEdit listType = (ComboEdit) getControl(KEY_LISTTYPE);
        ListShowParameter formShowParameter = (ListShowParameter) getView().getFormShowParameter();
        Map<String, String> listTypeMap = (Map<String, String>) formShowParameter.getCustomParam(KEY_LISTTYPE);
        String isMyCharge;
        // With an empty map nothing is set and no rows are preselected.
        if (!listTypeMap.isEmpty()) {

            List<ComboItem> comboItemList = Lists.newArrayListWithExpectedSize(listTypeMap.size());
            for (Map.Entry<String, String> entry : listTypeMap.entrySet()) {

                ComboItem item = new ComboItem();
                item.setValue(entry.getKey());
                item.setCaption(new LocaleString(entry.getValue()));
                comboItemList.add(item);
            }
            listType.setComboItems(comboItemList);
            //赋值过滤
            isMyCharge = (String) formShowParameter.getCustomParam("chanrgrange");
            // With no range passed, or one that is not a list type, the first permitted type is the
            // default. A passed "0" or "1" was already checked in preOpenForm, so its key is in the map.
            isMyCharge = isMyCharge == null || !listTypeMap.containsKey(isMyCharge) ? listTypeMap.keySet().iterator().next() : isMyCharge;
            getModel().setValue(KEY_LISTTYPE, isMyCharge);
            // beforeBindData later overwrites this entry with the list type actually bound.
            this.getView().getPageCache().put("chanrgrange", isMyCharge);
            //设置单据选中
            IFormView parentView = this.getView().getParentView();
            // Opened without a parent form, nothing is preselected.
            if (parentView == null) {
                return;
            }
            setSelectRow(parentView);
        }

    }

    /**
     * Collects candidate ids from the parent form, marks them as selected rows on the show
     * parameter and returns them in order without duplicates; other parent entities give an empty
     * list and leave the selection untouched.
     */
    private List<Long> setSelectRow(IFormView parentView) {
        List<Long> selectRowList = new ArrayList<>();
        if (HIRE_APPROVAL.equals(parentView.getEntityId())) {
            // The hire-approval parent holds one candidate reference, so at most one id is
            // returned.
            DynamicObject appFile = parentView.getModel().getDataEntity(true).getDynamicObject("appfile");
            if (null != appFile) {
                ((ListShowParameter)this.getView().getFormShowParameter()).setSelectedRows(new Object[]{appFile.getPkValue()});
                selectRowList.add(appFile.getLong("id"));
            }
        } else if (UNF_PERSON_INFO.equals(parentView.getEntityId())) {

            IDataModel model = parentView.getModel();
            // Each subentry row carries its candidate id in "appresid"; repeats are skipped, so
            // ids 5, 7, 5 give [5, 7].
            Optional.ofNullable(model)
                    .filter(parentModel -> parentModel.getValue("subentryentity") != null)
                    .flatMap(pModel -> Optional.ofNullable((DynamicObjectCollection) pModel.getValue("subentryentity"))
                            .filter(collection -> collection.size() > 0))
                    .ifPresent(subCollection -> {
                        subCollection.forEach(subAppFile -> {
                            if (null != subAppFile && !selectRowList.contains(subAppFile.getLong("appresid"))) {
                                selectRowList.add(subAppFile.getLong("appresid"));
                            }
                        });
                    });

            // Selected rows are set only when at least one id was found, so an empty subentry
            // leaves the parameter as it was.
            Optional.of(selectRowList).filter(selectRows -> selectRows.size() > 0)
                    .ifPresent(list -> {
                        ((ListShowParameter)this.getView().getFormShowParameter()).setSelectedRows(list.toArray());
                    });
        }

        return selectRowList;
    }

    /**
     * On OK, either hands the count check to the max-selection helper or requires at least one
     * picked candidate.
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control ctrl = (Control) evt.getSource();
        if ("btnok".equals(ctrl.getKey())) {

            //处理超过最大限制人数的情况
            Object maxSelectNumberObj = getView().getFormShowParameter().getCustomParam("maxSelectNumber");
            // When the caller passes maxSelectNumber, the helper's result alone decides
            // cancellation and the empty check below is skipped; a non-integer value makes
            // parseInt throw NumberFormatException.
            if (maxSelectNumberObj != null) {
                int maxSelectNumber = Integer.parseInt(maxSelectNumberObj.toString());
                evt.setCancel(MaxSelectedRowsF7Edit.handleOutMaxSelectNum(this, maxSelectNumber));
                return;
            }
            //未指定最大限制人数的非空校验
            ListSelectedRowCollection selectedRows = beforeOkClick();
            if (selectedRows.isEmpty()) {
                getView().showErrorNotification(ResManager.loadKDString("请选择至少一位候选人。", "AppFileListF7Plugin_3", "tsc-tsirm-formplugin"));
                evt.setCancel(true);
            }
        }
    }

    /**
     * Returns the grid selection narrowed to the ids in the "selectrow" cache: a blank cache
     * returns the selection as is, an empty list clears it, and otherwise rows whose key is not
     * cached are dropped, so keys 3, 4, 9 with cache [3, 9] leave 3 and 9.
     */
    private ListSelectedRowCollection beforeOkClick() {

        BillList billList = getControl("billlistap");

        // Without the list control the result is empty, so OK is cancelled with the error.
        if (null == billList) {
            return new ListSelectedRowCollection();
        }
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();

        String selectRow = this.getPageCache().get(KEY_SELECT_ROW);
        if (HRStringUtils.isBlank(selectRow)) {
            return selectedRows;
        }
        List<Object> selectedRowIds = SerializationUtils.fromJsonString(selectRow, ArrayList.class);

        if (CollectionUtils.isEmpty(selectedRowIds)) {
            selectedRows.clear();
        } else {
            List<ListSelectedRow> collect = selectedRows.stream().filter(row -> !selectedRowIds.contains(row.getPrimaryKeyValue())).collect(Collectors.toList());
            selectedRows.removeAll(collect);
        }

        return selectedRows;
    }


    /**
     * Turns off detail entry on the grid views and picks the listed bill form from the bound list
     * type: "1" lists "tsirm_appfile_viewc", anything else, null included, "tsirm_appfile_viewm".
     */
    @Override
    public void beforeBindData(EventObject event) {
        ListShowParameter formShowParameter = (ListShowParameter) getView().getFormShowParameter();
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        BillList billList = getControl("billlistap");

        List<Control> allItems = billList.getItems();

        for (Control item : allItems) {
            if (item instanceof ListGridView) {
                ListGridView gridView = (ListGridView)item;
                gridView.setDetailEntry(false);
                gridView.setFormDetailId("");
            }
        }

        String listType = dataEntity.getString(KEY_LISTTYPE);
        if ("1".equals(listType)) {
            formShowParameter.setBillFormId("tsirm_appfile_viewc");
        } else {
            formShowParameter.setBillFormId("tsirm_appfile_viewm");
        }

        // Keeps "chanrgrange" in step with the list type actually bound.
        this.getView().getPageCache().put("chanrgrange", listType);

         // Re-caches the show parameter after its bill form id was changed above.
         this.getView().cacheFormShowParameter();
    }

    /**
     * Recomputes the preselection from the parent, stores it in "selectrow" and shows it in the
     * custom control; without a parent both stay unchanged.
     */
    @Override
    public void afterBindData(EventObject event) {

        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        List<Long> selectPkIds = setSelectRow(parentView);
        getPageCache().put(KEY_SELECT_ROW, SerializationUtils.toJsonString(selectPkIds));
        List<Map<String, Object>> returnList = getCustomControlItems(selectPkIds);
        setItems(returnList);

    }

    /**
     * On a list-type switch, saves the current selection under "lastSelectedRows" and restores the
     * one saved at the previous switch before refreshing: pick A under "0", switch and A is saved
     * with nothing restored; pick B under "1", switch back and B is saved while A is restored.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        if (KEY_LISTTYPE.equals(event.getProperty().getName())) {
            BillList billList = getControl("billlistap");
            // Read before the overwrite on the next line, or the previous selection would be lost.
            String lastSelectedRows = getPageCache().get("lastSelectedRows");
            getPageCache().put("lastSelectedRows",this.getListSelectedRowCollectionByPart().serialize());
            if(HRStringUtils.isNotEmpty(lastSelectedRows)) {
                ListSelectedRowCollection lastListSelectedRowCollection = ListSelectedRowCollection.deSerialize(lastSelectedRows);
                this.putListSelectedRowCollectionByPart(lastListSelectedRowCollection);
            }
            billList.refresh();
        }
    }

    public void customEvent(CustomEventArgs customEventArgs) {
        handleCustomEvent(customEventArgs);
    }

    /**
     * Each row click rebuilds the items from the whole grid selection.
     */
    public void listRowClick(ListRowClickEvent listRowClickEvent) {
        //处理选中的行
        addItems();
    }

    /**
     * Loads names and photos for all ids in one call and builds items in the order of the given
     * ids; ids with no loaded record are skipped.
     */
    private List<Map<String, Object>> getCustomControlItems(List<Long> selectRowPkIds) {
        Map<Long, DynamicObject> selectDataMap = AppFileDataHelper.getAppFileNameAndPhotoMap(selectRowPkIds);

        List<Map<String, Object>> returnList = new ArrayList<>(selectRowPkIds.size());
        for (Long pkId : selectRowPkIds) {
            DynamicObject appFile = selectDataMap.get(pkId);
            if (appFile != null) {
                Map<String, Object> returnData = Maps.newHashMapWithExpectedSize(3);
                Object photoObj = appFile.get("appres.photo");
                // A null or empty photo falls back to the default avatar.
                String photo = photoObj == null ? null : String.valueOf(photoObj);
                //设置id
                returnData.put("value", appFile.getString("id"));
                //设置名称
                returnData.put("text", appFile.getString("name"));
                //设置候选人头像
                returnData.put("path", HRStringUtils.isNotEmpty(photo) ? photo : IMAGES_PERSON);
                returnList.add(returnData);
            }
        }
        return returnList;
    }

    /**
     * Handles the custom control's "removeItem" event, whose arguments are a JSON array of id
     * strings, and its "removeAllItems" event; other event names are ignored.
     */
    private void handleCustomEvent(CustomEventArgs customEventArgs) {

        BillList billList = (BillList) this.getView().getControl("billlistap");
        String eventName = customEventArgs.getEventName();
        String argsStr = customEventArgs.getEventArgs();
        ListView source = (ListView)customEventArgs.getSource();
        ListSelectedRowCollection listSelectedRows = source.getSelectedRows();

        //根据pk删除指定数据
        if ("removeItem".equals(eventName)) {

            List<String> pkIdsStrList = (List<String>) SerializationUtils.fromJsonString(argsStr, List.class);
            //字符串转成long，方便构造selectrow
            Set<Long> rmIdSet = pkIdsStrList.stream().map(Long::valueOf).collect(Collectors.toSet());
            // Row keys are wanted only for rows on the current page that stay selected: page keys
            // {10, 11}, selection {10, 11, 20} and removal {11} give the row key of 10 alone, as
            // 20 is on another page.
            Set<Object> currPagePkSet = source.getCurrentListAllRowCollection().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
            int[] selRows = listSelectedRows.stream().filter(row -> currPagePkSet.contains(row.getPrimaryKeyValue()) && !rmIdSet.contains(row.getPrimaryKeyValue())).mapToInt(ListSelectedRow::getRowKey).toArray();
            billList.selectRows(selRows);//不可少，首先设置选中行，来支持多选框的勾选
            //根据主键去删除listSelectedRows的选择行
            listSelectedRows.removeIf(row -> rmIdSet.contains(row.getPrimaryKeyValue()));
            // Primary keys are cast to Long; a key of another type throws ClassCastException.
            List<Long> result = listSelectedRows.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
            // The selection cache keeps the rows left, rows on other pages among them.
            this.putListSelectedRowCollectionByPart(listSelectedRows);
            // beforeOkClick then trims the grid selection to the ids left here.
            this.getPageCache().put(KEY_SELECT_ROW, SerializationUtils.toJsonString(result));

            removeItem(pkIdsStrList);

        } else if ("removeAllItems".equals(eventName)) {
            // An empty JSON list makes beforeOkClick clear the selection, so OK fails until a row
            // click rewrites the cache.
            getPageCache().put(KEY_SELECT_ROW, SerializationUtils.toJsonString(CollectionUtils.EMPTY_COLLECTION));
            source.clearSelection();

            removeAllItems();
        }
    }

    /**
     * 通过自定义控件删除指定数据
     */
    private void removeItem(List<String> pkIds) {
        CustomControl f7Person = (CustomControl) getView().getControl("customcontrolap");
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
        map.put(KEY_METHODNAME, "removeItem");
        map.put("args", pkIds);//入参数据
        f7Person.setData(map);
    }

    /**
     * 通过自定义控件清空所有数据
     */
    private void removeAllItems() {
        CustomControl f7Person = (CustomControl) getView().getControl("customcontrolap");
        Map<String, Object> map = Maps.newHashMap();
        map.put(KEY_METHODNAME, "removeAllItems");
        f7Person.setData(map);
    }

    /**
     * Replaces the cache and the items with the full current grid selection, so the items mirror
     * the grid rather than add up.
     */
    private void addItems() {

        ListSelectedRowCollection selectedRows = getListSelectedRowCollectionByPart();
            List<Long> selectPkIds = selectedRows.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
            getPageCache().put(KEY_SELECT_ROW, SerializationUtils.toJsonString(selectPkIds));
            List<Map<String, Object>> returnList = getCustomControlItems(selectPkIds);
            setItems(returnList);
    }

    /**
     * Builds a selection holding only the parent's "appfile" key and marks that key selected on
     * the show parameter; the parent view is used without a null check, so a parent must exist.
     */
    private ListSelectedRowCollection afterBindSelectRow()
    {
        ListSelectedRowCollection listSelectedRows = new ListSelectedRowCollection();
        DynamicObject appFile = this.getView().getParentView().getModel().getDataEntity(true).getDynamicObject("appfile");
        if (null != appFile) {
            ((ListShowParameter)this.getView().getFormShowParameter()).setSelectedRows(new Object[]{appFile.getPkValue()});
            ListSelectedRow listSelectedRow = new ListSelectedRow();
            listSelectedRow.setPrimaryKeyValue(appFile.getPkValue());
            listSelectedRows.add(listSelectedRow);
        }
        return listSelectedRows;
    }

    /**
     * The custom control receives methodname "addItems" and, as args, a one-element list wrapping
     * {"items": list}; an empty list is still sent.
     */
    private void setItems(List<Map<String, Object>> returnList) {
        CustomControl cusCtl = (CustomControl) getView().getControl("customcontrolap");
        //设置自定义控件中的数据
        Map<String, Object> itemsMap = Maps.newHashMap();
        itemsMap.put("items", returnList);
        List<Map<String, Object>> itemsList = Lists.newArrayList(itemsMap);
        // 将要数据放入map中，再将map放入自定义容器中
        Map<String, Object> customControlDataMap = Maps.newHashMap();
        customControlDataMap.put(KEY_METHODNAME, "addItems");
        // 设置入参为items
        customControlDataMap.put("args", itemsList);
        cusCtl.setData(customControlDataMap);
    }


    /**
     * Replaces the default link action by opening the clicked row in a new main tab in edit
     * status, using the bill form beforeBindData picked for the list type.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        args.setCancel(true);
        ListShowParameter formShowParameter = (ListShowParameter) getView().getFormShowParameter();
        String billFormId = formShowParameter.getBillFormId();

        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId(billFormId);
        baseShowParameter.setPkId(this.getFocusRowPkId());
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);//主页面打开（非弹出框）
        baseShowParameter.setStatus(OperationStatus.EDIT);//编辑态打开
        getView().showForm(baseShowParameter);
    }

    private ListSelectedRowCollection getListSelectedRowCollectionByPart() {
        BillList billList = getControl("billlistap");
        return billList.getSelectedRows();
    }

    /**
     * Writes the selection back in the format already cached: nothing when no entry exists, one
     * JSON string when the entry starts with "[", otherwise a part count plus parts of up to 1000
     * rows keyed "_1", "_2" and so on.
     */
    private void putListSelectedRowCollectionByPart(ListSelectedRowCollection listSelectedRowCollection){
        String lsrcStr = getPageCache().get(KEY_SELECTED_ROWS);
        if(HRStringUtils.isEmpty(lsrcStr)) {
            return;
        }
        if(lsrcStr.startsWith("[")) {
            getPageCache().put(KEY_SELECTED_ROWS,listSelectedRowCollection.serialize());
            return;
        }
        // 按每1000行分段缓存
        ListSelectedRowCollection currentPart = new ListSelectedRowCollection();
        int size = listSelectedRowCollection.size();
        // Ceiling division: 2500 rows give "3" and parts 1–1000, 1001–2000, 2001–2500; zero rows
        // give "0" and no parts.
        getPageCache().put(KEY_SELECTED_ROWS, Integer.toString(size/1000 + (size%1000 == 0 ? 0 : 1)));
        for(int i = 1; i <= size; ++i) {
            currentPart.add(listSelectedRowCollection.get(i-1));
            // Each full 1000-row part is flushed and a new part begun.
            if(i%1000 == 0) {
                getPageCache().put(KEY_SELECTED_ROWS + "_" + i/1000, currentPart.serialize());
                currentPart = new ListSelectedRowCollection();
            }
        }
        // The rest that does not fill a whole part goes into the last numbered part.
        if(size%1000 != 0) {
            getPageCache().put(KEY_SELECTED_ROWS + "_" + (size/1000 + 1), currentPart.serialize());
        }
    }
}
