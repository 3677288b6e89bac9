/*
 * Builds the talent pool tree beside a resume list and opens a candidate's detail page from such a
 * list. The tree contains only the pools CheckPermissionHelper lets the current user view, so it
 * varies with the user and the list's bill form.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;

/**
 * 人才库列表服务
 */
public class TalentListServiceHelper {

    private static final TalentListServiceHelper INSTANCE = new TalentListServiceHelper();

    /** The candidate detail form. */
    private static final String CANDIDATE_FORM = "tsirm_stdrsmdetailpage";

    public static TalentListServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The pool tree of a resume list: a hidden root "0", the bill form's allocated preset pool
     * first, then the other pools the user may view, each under its parent where that is shown too.
     */
    public TreeNode createTalentTree(String billFormId) {
        TreeNode root = new TreeNode("", "0", "人才库");
        // Only the dimission form picks the dimission preset; any other form id, null included,
        // picks the on-job preset.
        Long preset = "tsirm_stdrsm_dimi".equals(billFormId) ? TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED
                : TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED;
        DynamicObject[] pools = CheckPermissionHelper.getInstance().selectComPerTalentPool("tsirm_stdrsm", "47150e89000000ac", billFormId);
        // False sorts before true, so the preset comes first and the rest follow by ascending id:
        // pools 7, 3 and preset 5 give 5, 3, 7.
        List<DynamicObject> ordered = Arrays.stream(pools)
                .sorted(Comparator.comparing((DynamicObject pool) -> !preset.equals(pool.getLong("id"))).thenComparing(pool -> pool.getLong("id")))
                .collect(Collectors.toList());
        Map<Long, TreeNode> nodes = new LinkedHashMap<>();
        ordered.forEach(pool -> {
            long parentId = pool.getLong("parent");
            // A pool whose parent is not shown, because it is disabled or not permitted, hangs
            // directly under the root instead of being lost.
            boolean parentShown = ordered.stream().anyMatch(other -> other.getLong("id") == parentId);
            nodes.put(pool.getLong("id"), new TreeNode(parentShown ? String.valueOf(parentId) : "0",
                    String.valueOf(pool.getLong("id")), pool.getString("name")));
        });
        // All nodes exist before linking, so a child may come before its parent in the order; the
        // LinkedHashMap keeps siblings in sorted order.
        nodes.values().forEach(node -> ("0".equals(node.getParentid()) ? root : nodes.get(Long.valueOf(node.getParentid()))).addChild(node));
        return root;
    }

    /** Opens the candidate's detail in a new tab, for the resume list the view serves. */
    public void formShowCandidate(long candidateId, IFormView view, CloseCallBack closeCallBack) {
        FormShowParameter parent = view.getFormShowParameter();
        // A list passes its bill form id. A form that is not a list passes on the formId it was
        // given, so detail pages opened from it keep the list's form.
        Object formId = parent instanceof ListShowParameter ? ((ListShowParameter) parent).getBillFormId() : parent.getCustomParam("formId");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(CANDIDATE_FORM);
        parameter.setCustomParam("id", candidateId);
        parameter.setCustomParam("formId", formId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }
}
