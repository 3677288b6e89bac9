/*
 * Shows, on each row of a position list, the advert counts by status (error, success, stopped) and
 * a matching icon column for each, and opens the advert template list for that position when an
 * icon is clicked. beforePackageData reads the counts of every row on the page and stores two
 * queues per row id in the instance maps MAP_COUNT and MAP_ICON. packageData then pops one queue
 * entry for each icon or count cell it formats, so it depends on beforePackageData having run for
 * the same page first. The click handler reloads the position to check that the clicked status has
 * adverts before opening the new tab.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description: 岗位广告基础列表插件
 * 广告数展示
 * 广告数点击 ，跳转到广告模板组件，带上岗位id
 */

public class PosListPublishBillList extends HRDataBaseList {

    /**
     * Opaque style string, sent unchanged to panel flexpanelap1 as its cstyles setting in
     * afterBindData.
     */
    private static final String CUSTOM_STYLE ="eyJ0eXBlIjowLCJjb250ZW50IjoiW2RhdGEtY29kZT0nbWVyZ2VsaXN0Y29sdW1uYXAnXSBpbWd7XG4gICAgIG1heC1oZWlnaHQ6IDE2cHggIWltcG9ydGFudDtcbiAgICAgbWFyZ2luLXJpZ2h0OiAtM3B4ICFpbXBvcnRhbnQ7XG4gICAgIH1cbltkYXRhLWNvZGU9J21lcmdlbGlzdGNvbHVtbmFwJ10gLl8zZUdKSF9scXtcbiAgICBmbGV4LXNocmluazogMDtcbiAgICB3aWR0aDogMjBweCAhaW1wb3J0YW50O1xufSJ9";
    /**
     * 岗位id get 各状态广告数队列
     */
    private Map<Long, LinkedList<Pair<String, Integer>>> MAP_COUNT = new HashMap<>(16);
    /**
     * 岗位id get 台账icon
     */
    private Map<Long, LinkedList<Pair<String, String>>> MAP_ICON = new HashMap<>(16);

    /**
     * Maps an icon column key to the position field that IsHasAdv checks before a click opens
     * anything, e.g. stopicon to stopadvcount.
     */
    private static final HashMap<String, String>  POSITION_ADVICON_MAP = new HashMap<>(16);
    // 对应 岗位中广告状态
    private static final HashMap<String, String>  POSITION_ADVICONSTATUS_MAP = new HashMap<>(16);

    static {
        POSITION_ADVICON_MAP.put("erroricon","erradvcount");
        POSITION_ADVICON_MAP.put("successicon","succadvcount");
        POSITION_ADVICON_MAP.put("stopicon","stopadvcount");

    }

    static {
        // These codes go into the advertstatus parameter of the opened list.
        POSITION_ADVICONSTATUS_MAP.put("erroricon","E");
        POSITION_ADVICONSTATUS_MAP.put("successicon","S");
        POSITION_ADVICONSTATUS_MAP.put("stopicon","D");
    }


    /**
     * 绑定数据后设置自定义样式
     * @param evt
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        Map<String, Object> ctrl = new HashMap<String, Object>(16);
		ctrl.put("cstyles", CUSTOM_STYLE);
        // Runs after the base binding so that the custom style is applied to a panel that is
        // already bound.
        getView().updateControlMetadata("flexpanelap1", ctrl);
    }
    /**
     * 绑定行数据
     * @param evt
     */
    @Override
    public void packageData(PackageDataEvent evt) {
        // The event source is the column being formatted, and its field key chooses the branch
        // below.
        final AbstractColumnDesc columnDesc = (AbstractColumnDesc)evt.getSource();
        final String fieldKey = columnDesc.getFieldKey();
        DynamicObject rowData = evt.getRowData();
        long id = rowData.getLong("id");
        // Each icon cell takes the head of its row's queue whatever its own key is, so the three
        // icon columns get E, S and D in the order the platform formats them.
        if(HRStringUtils.equals("erroricon",fieldKey)|| HRStringUtils.equals("successicon",fieldKey)
        || HRStringUtils.equals("stopicon",fieldKey) ){
            LinkedList<Pair<String, String>> QUEUE_ICON = MAP_ICON.get(id);
            if (!HRObjectUtils.isEmpty(QUEUE_ICON)&& !QUEUE_ICON.isEmpty()) {
                Pair<String, String> pop = QUEUE_ICON.pop();
                evt.setFormatValue(pop.getRight());
            } else {
                evt.setFormatValue("");
            }
        }
        // Count cells pop from their own queue the same way, receiving the error, success and stop
        // counts in that order.
        if(HRStringUtils.equals("erradvcount",fieldKey)|| HRStringUtils.equals("succadvcount",fieldKey)
                || HRStringUtils.equals("stopadvcount",fieldKey) ){
            LinkedList<Pair<String, Integer>> QUEUE_COUNT = MAP_COUNT.get(id);
            if (!HRObjectUtils.isEmpty(QUEUE_COUNT)&& !QUEUE_COUNT.isEmpty()) {
                Pair<String, Integer> pop = QUEUE_COUNT.pop();
                // Passes the count on for capping, e.g. 150 is shown as "99+".
                setFormatValue(pop.getRight(), evt);
            } else {
                evt.setFormatValue(null);
            }
        }
    }


    /**
     * 绑定前预加载各个广告模板的数量到队列中
     * @param evt
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        // Called before the cells of a page are formatted; it fills the queues that packageData
        // later consumes.
        DynamicObjectCollection pageData = evt.getPageData();
        for (DynamicObject dyo : pageData) {
            LinkedList<Pair<String, Integer>> QUEUE_COUNT = Lists.newLinkedList();
            LinkedList<Pair<String, String>> QUEUE_ICON = Lists.newLinkedList();
            // A count property missing from the row data is treated as 0.
            int errCount =0 ;
            if(dyo.containsProperty("erradvcount")){
                errCount  = dyo.getInt("erradvcount");
            }
            int successCount =0;
            if(dyo.containsProperty("succadvcount")){
             successCount = dyo.getInt("succadvcount");
            }
            int stopCount =0 ;
            if(dyo.containsProperty("stopadvcount")){
              stopCount = dyo.getInt("stopadvcount");
            }
            long id = dyo.getLong("id");
            // The order of these offers sets the order in which packageData pops the entries.
            QUEUE_COUNT.offer(Pair.of("erradvcount", errCount));
            QUEUE_ICON.offer(Pair.of( "erroricon", "E"));

            QUEUE_COUNT.offer(Pair.of( "succadvcount", successCount));
            QUEUE_ICON.offer(Pair.of( "successicon", "S"));

            QUEUE_COUNT.offer(Pair.of( "stopadvcount", stopCount));
            QUEUE_ICON.offer(Pair.of( "stopicon", "D"));

            if (!QUEUE_COUNT.isEmpty()) {
                // put replaces any queue already stored for this id, so the queues from an earlier
                // page with the same row do not pile up.
                MAP_COUNT.put(id, QUEUE_COUNT);
            }
            if (!QUEUE_ICON.isEmpty()) {
                MAP_ICON.put(id, QUEUE_ICON);
            }
            
        }
    }

    /**
     * 格式化单元格值
     * @param count
     * @param evt
     */
    private void setFormatValue(int count, PackageDataEvent evt) {
        // Ranges: above 99 shows "99+", negative shows blank, and 0 to 99 shows the number itself.
        if (count > 99) {
            evt.setFormatValue("99+");
        } else if (count < 0){
            evt.setFormatValue("");
        }else{
            evt.setFormatValue(count);
        }
    }


    /**
     * 对于成功、失败和停止 表示的页面的超链接 进行跳转
     * @param args
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // Only the three icon columns are handled here; links in other columns keep the default
        // behaviour.
        if(HRStringUtils.equals(fieldName, "successicon") || HRStringUtils.equals(fieldName, "erroricon") || HRStringUtils.equals(fieldName, "stopicon")){
            BillList source = (BillList)args.getHyperLinkClickEvent().getSource();
            Object pkId = source.getFocusRowPkId();
            // The default link action is cancelled before the check, so a click on a status with
            // no adverts does nothing at all.
            args.setCancel(true);
            //广告都是0的时候禁止点击icon跳转
            if(!IsHasAdv(fieldName,(Long) pkId)){
                return;
            }
            /***new list show parameter*/
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setBillFormId("tsirm_adverttplexlistb");
            Map<String,Object> param = new HashMap<>(4);
            //设置组件的初始化数据
            param.put("positionid",pkId);
            // E, S or D, taken from the clicked icon's key.
            param.put("advertstatus",POSITION_ADVICONSTATUS_MAP.get(fieldName));
            // Loads the position again to read its creating org, or gets 0 if it no longer exists.
            param.put("createorg",getCreateOrg((Long) pkId));
            showParameter.setCustomParams(param);
            getView().showForm(showParameter);
        }

    }

    /**
     *  判断岗位是否存在对应问题的广告
     * @param advType
     * @param positionId
     * @return
     */
    private Boolean IsHasAdv (String advType,Long positionId){
        HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tsirm_position");
        // The count is read from the stored position, not from the list cell, so it reflects the
        // current data rather than what the page showed.
        DynamicObject positionDyn = HELPER.loadSingle(positionId);
        if(positionDyn == null){
            return Boolean.FALSE;
        }
        return positionDyn.getLong(POSITION_ADVICON_MAP.get(advType))>0;
    }


    private Long getCreateOrg (Long positionId){
        HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tsirm_position");
        DynamicObject positionDyn = HELPER.loadSingle(positionId);
        if(positionDyn == null){
            return 0L;
        }
        // Returns the id of the position's createorg reference.
        return positionDyn.getLong("createorg.id");
    }
}
