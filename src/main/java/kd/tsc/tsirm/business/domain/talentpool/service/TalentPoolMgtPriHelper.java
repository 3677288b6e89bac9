/*
 * Builds the list filter and the checks for the private talent pool page, whose tree has a root
 * and public and private grouping nodes that are not pools. getDefaultFilter keeps pooltype B rows
 * created by the current user. notRootAddQFilter narrows that to the selected pool node. The two
 * checks read a message box result and whether the selected pool still has rows.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;

/**
 * 个人人才库管理
 */
public class TalentPoolMgtPriHelper {

    private static final TalentPoolMgtPriHelper INSTANCE = new TalentPoolMgtPriHelper();

    public static TalentPoolMgtPriHelper getInstance() {
        return INSTANCE;
    }

    /** The current user's private pools. */
    public static QFilter getDefaultFilter(IFormView view) {
        // The view is not read; only the pool type and the current user id shape the filter.
        return new QFilter("pooltype", "=", "B").and(new QFilter("creator.id", "=", RequestContext.get().getCurrUserId()));
    }

    /**
     * Null and the three grouping ids are not pools; any other id is taken as a pool id and must
     * parse as a long in the callers.
     */
    private static boolean isPoolNode(String nodeId) {
        return nodeId != null && !Arrays.asList(TalentPoolMgtTreeHelper.ROOT_ID, TalentPoolMgtTreeHelper.PUBLIC_ID,
                TalentPoolMgtTreeHelper.PRIVATE_ID).contains(nodeId);
    }

    /** Below a pool node: that pool, and its lower pools when they are included. */
    public void notRootAddQFilter(QFilter qFilter, String nodeId, IFormView view, IDataModel model) {
        if (!isPoolNode(nodeId)) {
            return;
        }
        DynamicObject[] pool = TalentPoolMgtHelper.getDynamicObjects(Long.valueOf(nodeId));
        QFilter nodeFilter = new QFilter("id", "=", Long.valueOf(nodeId));
        // Lower pools match by longnumber prefix: for a pool 001!002 the pattern 001!002!% takes
        // 001!002!005 but not 001!0021, and the pool itself comes from the id filter; with no row
        // for the node, or iscontainlower1 not true, only the id filter applies.
        if (pool.length > 0 && Boolean.TRUE.equals(model.getValue("iscontainlower1"))) {
            nodeFilter.or(new QFilter("longnumber", "like", pool[0].getString("longnumber") + "!%"));
        }
        qFilter.and(nodeFilter);
    }

    /** The user confirmed a delete. */
    public boolean isDeleteConfirmOperation(MessageBoxClosedEvent event) {
        // Both must hold: a Yes on any other message box, or a No on the delete box, is not a
        // confirmed delete.
        return "delete".equals(event.getCallBackId()) && event.getResult() == MessageBoxResult.Yes;
    }

    /** The current node is a pool that is deleted or disabled. */
    public boolean isDeleteData(ITreeModel treeModel) {
        String nodeId = String.valueOf(treeModel.getCurrentNodeId());
        // A pool node for which getDynamicObjects finds no row counts as deleted or disabled;
        // grouping nodes never do.
        return isPoolNode(nodeId) && TalentPoolMgtHelper.getDynamicObjects(Long.valueOf(nodeId)).length == 0;
    }
}
