/*
 * Drives the position form through its plugins: tab buttons, saving with the linked management
 * page, copying, attachments, save and submit checks, org selectors and read-only openings. Each
 * test loads the sample data as user 10. Most tests build the form through open() instead of the
 * runner's open command, because that command is cancelled by the licence check. Page state is
 * read back from the host log, from page caches and from the stored rows.
 */
package kd.tsc.tsirm.formplugin.web.position;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Host;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;

/** The position form: its open ends at the licence refusal; the other tests begin behind that check. */
class PositionAddEditTest {

    /**
     * The licence refusal text; the submit tests expect it ahead of every other refusal.
     */
    private static final String LICENCE = "许可占用数量已超过购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。";

    private Runner runner;

    @BeforeEach
    void load() throws IOException {
        // A new runner for each test, so the loaded data and the current user are set afresh each
        // time.
        runner = new Runner();
        runner.exec("data a6/positions.json");
        runner.exec("user 10");
    }

    /** The form as it opens after preOpenForm, which leaves the first-open flag. */
    private BaseView open(Long pk, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_positiontpl");
        if (pk != null) {
            parameter.setPkId(pk);
            parameter.setStatus(OperationStatus.EDIT);
        }
        // The caller's parameters are applied after this one, so a map such as copyId=8001 adds to
        // the flag and could also replace it.
        parameter.setCustomParam("isFirstOpen", "1");
        params.forEach(parameter::setCustomParam);
        return Host.open(parameter, false);
    }

    /**
     * Runs one step and returns a copy of just the log lines it added; the copy stays fixed when
     * later steps add more lines.
     */
    private List<String> log(Runnable step) {
        int mark = Host.log().size();
        step.run();
        return List.copyOf(Host.log().subList(mark, Host.log().size()));
    }

    @Test
    void theOpenEndsAtTheLicenceRefusal() throws IOException {
        // Through the runner, the whole open gives exactly one line: the cancelled open with the
        // licence text.
        assertEquals(List.of("tsirm_positiontpl | open cancelled: " + LICENCE), runner.exec("open tsirm_positiontpl pk=8001 modify=true"));
    }

    @Test
    void aNewPositionStepsThroughItsTabsAndIsSavedWithItsManagementPage() {
        BaseView view = open(null, Map.of());
        // Opening a new position also opens the management page, which is the last view
        // registered; its page id is cached in the position page under the management form id.
        BaseView manage = Host.views().get(Host.views().size() - 1);
        assertEquals("tsirm_positionmanage", manage.getFormShowParameter().getFormId());
        assertEquals(manage.getPageId(), view.getPageCache().get("tsirm_positionmanage"));

        // On the first tab the back button logs nothing.
        assertTrue(log(() -> view.itemClick("lastbutton")).isEmpty());
        // Next goes to the managemsg tab and hides itself; the recruitment category already holds
        // a default value by then.
        List<String> next = log(() -> view.itemClick("nextbutton"));
        assertEquals("tsirm_positiontpl | activeTab tabap: managemsg", next.get(0));
        assertTrue(next.contains("tsirm_positiontpl | setVisible false: nextbutton"));
        assertEquals("社会招聘", ((DynamicObject) view.getModel().getValue("reccategory")).getString("name"));
        // Going back shows the portrait button again.
        assertTrue(log(() -> view.itemClick("lastbutton")).contains("tsirm_positiontpl | setVisible true: bar_portrait"));

        view.getModel().setValue("name", "测试职位");
        view.getModel().setValue("adminorg", 2L);
        view.getModel().setValue("createorg", 1L);
        // Choosing scene 2001 enables the process field on the management page. The test never
        // sets recruproc itself, yet the saved position holds 3001.
        assertTrue(log(() -> view.getModel().setValue("recruscene", 2001L)).contains("tsirm_positionmanage | setEnable true: recruproc"));
        List<String> saved = log(() -> view.itemClick("bar_save"));
        // Saving the position form runs savewithoutvalidator on the management page, which is
        // logged with the management row's id; the whole log is the failure message.
        assertTrue(saved.contains("tsirm_positionmanage | operation savewithoutvalidator (save): success [" + manage.getModel().getValue("id") + "]"), saved.toString());

        Object id = view.getModel().getValue("id");
        DynamicObject position = Store.find("tsirm_position", id);
        assertEquals("测试职位", position.getString("name"));
        assertEquals(3001L, position.getLong("recruproc"));
        // The management row's position field points at the saved position.
        assertEquals(id, Store.find("tsirm_positionmanage", manage.getModel().getValue("id")).getDynamicObject("position").getPkValue());
    }

    @Test
    void aCopyTakesTheFieldsAndAttachmentsAndGetsANewNumberOnSave() {
        // With copyId 8001 the new form takes 8001's name and head count, binds its attachments,
        // among them uid u2, and clears the createorg field tip.
        BaseView view = open(null, Map.of("copyId", "8001"));
        assertEquals("Java开发工程师", view.getModel().getDataEntity().getString("name"));
        assertEquals(3, view.getModel().getDataEntity().getLong("recruitnum"));
        assertTrue(view.getLog().stream().anyMatch(line -> line.startsWith("bindData attachmentpanelap: [{id=1") && line.contains("uid=u2")));
        assertTrue(view.getLog().contains("fieldTip createorg cleared"));

        view.itemClick("bar_save");
        DynamicObject copy = Store.find("tsirm_position", view.getModel().getValue("id"));
        // The copy is saved as a new row with its own number, not as 8001.
        assertNotEquals(8001L, copy.getPkValue());
        assertEquals("000004", copy.getString("number"));
        // After the save the copyId parameter holds an empty string.
        assertEquals("", view.getFormShowParameter().getCustomParam("copyId"));
    }

    @Test
    void removedAttachmentsOfACopyAreAllKeptForTheSave() {
        BaseView view = open(null, Map.of("copyId", "8001"));
        AttachmentPanel panel = view.getControl("attachmentpanelap");
        // Both calls name a copied attachment by uid. Afterwards the DELETE cache entry lists both
        // uids in call order and the panel's own entry is empty, so the second call did not
        // overwrite the first.
        panel.upload(true, new Object[]{new LinkedHashMap<>(Map.of("uid", "u1"))});
        panel.upload(true, new Object[]{new LinkedHashMap<>(Map.of("uid", "u2"))});

        assertEquals("[\"u1\",\"u2\"]", view.getPageCache().get("attachmentpanelapDELETE"));
        assertEquals("[]", view.getPageCache().get("attachmentpanelap"));
    }

    @Test
    void saveNeedsAnAdminOrgAndSubmitIsRefusedByTheLicenceAndTheRights() {
        BaseView view = open(null, Map.of());
        // Without an admin org the save shows a tip and is cancelled before anything else is
        // logged.
        assertEquals(List.of("tsirm_positiontpl | tip: 请选择行政组织。", "tsirm_positiontpl | operation savewithoutvail cancelled"),
            log(() -> view.itemClick("bar_save")));

        view.getModel().setValue("adminorg", 2L);
        // The submit refusals come in a fixed order: licence, missing submit right, required
        // recruitment process, then the cancel.
        assertEquals(List.of("tsirm_positiontpl | error: " + LICENCE,
            "tsirm_positiontpl | error: 您没有“我管理的招聘职位申请单”的“提交”的功能权限",
            "tsirm_positiontpl | tip: 请按要求填写“招聘流程”。", "tsirm_positiontpl | operation submit cancelled"),
            log(() -> view.itemClick("bar_submit")));
        // Granting positionbill_submit to user 10 removes only the right error; the licence and
        // the process tip remain.
        DynamicObject grant = new DynamicObject("perm_grant");
        grant.set("user", 10L);
        grant.set("entity", "tsirm_positionbill");
        grant.set("permitem", "positionbill_submit");
        Store.save(grant);
        assertEquals(List.of("tsirm_positiontpl | error: " + LICENCE, "tsirm_positiontpl | tip: 请按要求填写“招聘流程”。",
            "tsirm_positiontpl | operation submit cancelled"), log(() -> view.itemClick("bar_submit")));
        // Submit-and-activate runs saveandcommit and checks a separate right, so the grant above
        // does not cover it.
        assertEquals(List.of("tsirm_positiontpl | error: " + LICENCE,
            "tsirm_positiontpl | error: 您没有“我管理的招聘职位申请单”的“提交并生效”的功能权限",
            "tsirm_positiontpl | tip: 请按要求填写“招聘流程”。", "tsirm_positiontpl | operation saveandcommit cancelled"),
            log(() -> view.itemClick("submitactive")));
        // None of the refused operations stored the position.
        assertFalse(Store.rows("tsirm_position").stream().anyMatch(row -> row.getPkValue().equals(view.getModel().getValue("id"))));
    }

    @Test
    void anEditedPositionOpensItsDetailPageOnSave() {
        // An existing position opened with modify=true; after the save the detail page opens in
        // the current form with the operation key as messageFlag.
        BaseView view = open(8001L, Map.of("modify", true));
        List<String> saved = log(() -> view.itemClick("bar_save"));
        assertTrue(saved.contains("tsirm_positiontpl | showForm tsirm_position_view showType=InCurrentForm status=VIEW pk=8001 caption=Java开发工程师 params={messageFlag=savewithoutvail}"), saved.toString());

        // Calls afterDoOperation by hand with a failed result on the same operation; in that case
        // no detail page is opened.
        OperationResult failed = new OperationResult();
        failed.setSuccess(false);
        PositionAddEdit plugin = (PositionAddEdit) view.getPlugins().stream().filter(PositionAddEdit.class::isInstance).findFirst().get();
        List<String> refused = log(() -> plugin.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate("savewithoutvail", "save", null),
            "savewithoutvail", failed)));
        assertFalse(refused.stream().anyMatch(line -> line.contains("showForm tsirm_position_view")), refused.toString());
    }

    @Test
    void orgSelectorsKeepToTheUsersOrgsAndTheAdminOrgFillsTheAdminOrgs() {
        BaseView view = open(null, Map.of());
        // The createorg selector is limited to the user's org 1; the adminorg selector is filtered
        // to id 2.
        assertEquals(List.of(1L), view.f7("createorg", 0).getCustomParam("range"));
        ListShowParameter selector = view.f7("adminorg", 0);
        assertEquals("[id in [2]]", selector.getListFilterParameter().allFilters().toString());
        // Picking org 2 in the adminorg list and confirming also fills the adminorgs field with
        // that org.
        ListView list = (ListView) Host.open(selector);
        list.select(2L);
        list.click("btnok");
        assertEquals("[{fbasedataid=2(研发中心)}]", Store.print(view.getModel().getValue("adminorgs")));
    }

    @Test
    void interviewersAndRequirementsOpenItReadOnly() {
        // posInterviewerForm hides the portrait, save and submit buttons and disables the panels;
        // a recreq source hides the same buttons but disables only category and scene.
        List<String> interviewer = open(8001L, Map.of("posInterviewerForm", true)).getLog();
        assertTrue(interviewer.contains("setVisible false: bar_portrait, bar_save, bar_submit, submitactive"));
        assertTrue(interviewer.contains("setEnable false: recplanpanel, basemsg, managemsg, managepanel"));
        List<String> requirement = open(8001L, Map.of("source", "recreq", "recreqIds", List.of(7L))).getLog();
        assertTrue(requirement.contains("setVisible false: bar_portrait, bar_save, bar_submit, submitactive"));
        assertTrue(requirement.contains("setEnable false: reccategory, recruscene"));
    }
}
