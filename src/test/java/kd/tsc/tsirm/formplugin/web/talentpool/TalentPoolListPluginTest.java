/*
 * Drives the talent pool tree list through a scripted Runner and checks both the log lines each
 * command returns and what is left in Store. Before each test, load() starts a new Runner on the
 * same data file. A test then picks a user and opens the tree list for a resume form id, and
 * issues commands such as node, select, op, child and click. The helpers read the list's row ids
 * and a candidate's pool ids, build bulk candidates, and walk the pool picker that an operation
 * opens. Some tests call the plugin or services directly on the current ListView to reach steps
 * behind the licence check or an async task's close callback.
 */
package kd.tsc.tsirm.formplugin.web.talentpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.formplugin.service.TalentPoolAsyncService;
import kd.tsc.tsirm.formplugin.service.TalentPoolService;

class TalentPoolListPluginTest {

    /**
     * Every log line from the tree list page starts with this prefix, so an assertion compares a
     * whole line as prefix plus message.
     */
    private static final String TREE = "tsirm_talentpool_treelist | ";
    private static final String ONJOB = "tsirm_stdrsm_onjob";

    /**
     * Replaced before each test by load(), so commands never act on a page left open by an earlier
     * test.
     */
    private Runner runner;

    @BeforeEach
    void load() throws IOException {
        runner = new Runner();
        // The ids asserted below come from this file: pool 1020, pools 2001 to 2004 and candidates
        // 301 to 308.
        runner.exec("data a5/pools.json");
    }

    /**
     * The user command has to come before open because the tree and its rows depend on the user;
     * user 12 sees candidate 304, which user 10 does not.
     */
    private List<String> open(long user, String billFormId) throws IOException {
        runner.exec("user " + user);
        return runner.exec("open tsirm_talentpool_treelist billFormId=" + billFormId);
    }

    private Set<Long> rows() throws IOException {
        // Each rows line starts with the id before its first colon, so "302:..." gives 302. The
        // result is a set, so row order and duplicates do not count, and a line with no colon
        // makes substring throw.
        return runner.exec("rows").stream().map(line -> Long.valueOf(line.substring(0, line.indexOf(':')))).collect(Collectors.toSet());
    }

    /**
     * Pool ids are sorted so they can be compared with List.of whatever order the collection was
     * stored in. A candidate with no talentpool entry gives an empty list.
     */
    private static List<Long> pools(long stdRsmId) {
        return Store.find("tsirm_stdrsm", stdRsmId).getDynamicObjectCollection("talentpool").stream()
            .map(row -> row.getLong("fbasedataid.id")).sorted().collect(Collectors.toList());
    }

    /** Candidates 1001.. held in the allocated pool 1020, visible without an org grant (status C, left). */
    private static String bulk(int count) throws IOException {
        ObjectMapper json = new ObjectMapper();
        // For count 501 this covers ids 1001 to 1501. Each id gets a resume in pool 1020 and a
        // tsirm_reservere row linking that resume to 1020.
        for (long id = 1001; id < 1001 + count; id++) {
            Store.save((DynamicObject) Store.fromJson(json.readTree("{\"id\":" + id + ",\"fullname\":\"c" + id
                + "\",\"status\":\"C\",\"labrelstatuscls\":{\"id\":1020},\"datastatus\":\"1\",\"talentpool\":[{\"fbasedataid\":{\"id\":1020}}]}"), "tsirm_stdrsm"));
            Store.save((DynamicObject) Store.fromJson(json.readTree("{\"talentpool\":{\"id\":1020},\"stdrsm\":{\"id\":" + id + "}}"), "tsirm_reservere"));
        }
        // The test cuts this command at " 1052" to keep 1001 to 1051, which is 51 candidates.
        return "select " + LongStream.range(1001, 1001 + count).mapToObj(String::valueOf).collect(Collectors.joining(" "));
    }

    /**
     * The order matters: op opens the picker, child moves to it, select marks the pools and btnok
     * confirms. The confirm's log is returned.
     */
    private List<String> pick(String op, String pools) throws IOException {
        runner.exec("op " + op);
        runner.exec("child");
        runner.exec("select " + pools);
        return runner.exec("click btnok");
    }

    @Test
    void theTreeOpensOnTheAllocatedPoolAndFollowsNodesLowerPoolsAndSearch() throws IOException {
        // For user 10 the tree is root 0 with 1020, then 2001 with its child 2002, then 2003 with
        // its child 2004. The list opens on 1020 and shows only 301.
        assertTrue(open(10, ONJOB).contains(TREE + "addNode treeview: 0(人才库) [1020(已分配人才（在职）), "
            + "2001(Java开发人才库) [2002(高级Java人才库)], 2003(我的收藏) [2004(收藏-前端)]]"));
        assertEquals(Set.of(301L), rows());
        runner.exec("node 2001");
        assertEquals(Set.of(302L, 308L), rows());
        // Containing lower pools adds 303, which sits in 2002 under 2001.
        runner.exec("set iscontainlower1 true");
        assertEquals(Set.of(302L, 303L, 308L), rows());
        // The refresh bound the list again and took the page's snapshot: a lower pool's candidate can be stored.
        runner.exec("select 303");
        assertTrue(runner.exec("op storetotalentpool").stream().anyMatch(line -> line.contains("showForm tsirm_talenttreelistf7")));
        // The search focuses 2003, and the rows follow that node.
        assertTrue(runner.exec("search searchap 收藏").contains(TREE + "focusNode treeview: 2003"));
        assertEquals(Set.of(307L), rows());

        // Pool 2004 is removed from Store after the tree was built, so the node is still shown,
        // but clicking it gives the deleted-pool error and an empty list.
        Store.delete("tsirm_talentpool", 2004L);
        assertTrue(runner.exec("node 2004").contains(TREE + "error: 所选人才库已被删除，请联系管理员。"));
        assertEquals(Set.of(), rows());
    }

    @Test
    void candidatesShowByStatusPublishScopeOrganisationsAndDataRule() throws IOException {
        open(10, ONJOB);
        runner.exec("node 2001");
        // org 1 only: 304 (scope B, admin org 2) is hidden, 305 is blacklisted
        assertEquals(Set.of(302L, 308L), rows());
        // User 12 sees 304 as well, which the comment above says needs admin org 2.
        open(12, ONJOB);
        runner.exec("node 2001");
        assertEquals(Set.of(302L, 304L, 308L), rows());

        // This data rule keeps user 12 to resumes with workingyears under 5. It applies from the
        // next node refresh, which drops 308.
        DynamicObject rule = new DynamicObject("perm_datarule");
        Map.of("user", 12L, "entity", "tsirm_stdrsm", "permitem", "47150e89000000ac", "property", "workingyears", "cp", "<", "value", 5L)
            .forEach(rule::set);
        Store.save(rule);
        runner.exec("node 2001");
        assertEquals(Set.of(302L, 304L), rows());
        // Under the dimi form id the same user sees only 306.
        open(10, "tsirm_stdrsm_dimi");
        assertEquals(Set.of(306L), rows());
    }

    @Test
    void aCandidateOpensFromTheNameOrADoubleClickAndNeedsTheViewRight() throws IOException {
        open(10, ONJOB);
        runner.exec("node 2001");
        // The name link and a double click must both produce exactly this showForm line.
        String shown = TREE + "showForm tsirm_stdrsmdetailpage showType=MainNewTabPage status=ADDNEW params={id=302, formId=tsirm_stdrsm_onjob}";
        assertTrue(runner.exec("link fullname 302").contains(shown));
        assertTrue(runner.exec("dblclick 302").contains(shown));

        // User 11 lacks the view right, so the link yields the error line alone and opens no form.
        open(11, "tsirm_stdrsm_dimi");
        assertEquals(List.of(TREE + "error: 您没有该候选人的查看权限。"), runner.exec("link fullname 306"));
    }

    @Test
    void theLinksShowTheAppliedPositionsAndThePoolsOfTheRow() throws IOException {
        open(10, ONJOB);
        runner.exec("node 2001");
        // Each link opens a modal, which child moves into. close returns to the tree list before
        // the next link is clicked.
        assertTrue(runner.exec("link positionnum 302").get(0).startsWith(TREE + "showForm tsirm_talentpositionlist showType=Modal status=ADDNEW caption=王芳-应聘职位"));
        assertTrue(runner.exec("child").get(0).startsWith("tsirm_talentpositionlist | open tsirm_talentpositionlist"));
        runner.exec("close");
        assertTrue(runner.exec("link talentpoolnum 302").get(0).startsWith(TREE + "showForm tsirm_showreservecord showType=Modal status=ADDNEW caption=王芳-储备人才库"));
        assertTrue(runner.exec("child").get(0).startsWith("tsirm_showreservecord | open tsirm_showreservecord"));
    }

    @Test
    void storingPutsTheCandidateInTheChosenPoolsAndOutOfTheAllocatedOne() throws IOException {
        open(10, ONJOB);
        // With nothing selected, the operation stops at this tip.
        assertTrue(runner.exec("op storetotalentpool").contains(TREE + "tip: 请选择要执行的数据。"));
        runner.exec("select 301");
        List<String> out = pick("storetotalentpool", "2001 2003");

        assertTrue(out.contains(TREE + "success: 储备成功。"), out.toString());
        // Candidate 301 is now only in 2001 and 2003 and has left 1020, so the list on 1020 is
        // empty. One candidate with two pools leaves two operation records.
        assertEquals(List.of(2001L, 2003L), pools(301));
        assertEquals(Set.of(), rows());
        assertEquals(2, Store.rows("tsirm_stdrsmoprecord").size());
    }

    @Test
    void removingSendsACandidateInNoPoolBackToTheAllocatedPoolOrTheDepartedOne() throws IOException {
        open(10, ONJOB);
        runner.exec("node 2001");
        // Both 302 and 308 are in 2001, and the remove picker lists only 2001.
        runner.exec("select 302 308");
        runner.exec("op removefromtalentpool");
        runner.exec("child tsirm_talenttreef7_remove");
        assertEquals(Set.of(2001L), rows());
        runner.exec("select 2001");

        assertTrue(runner.exec("click btnok").contains(TREE + "success: 移除成功。"));
        // Each candidate ends in no chosen pool. 308 falls back to 1020 and 302 to 1030.
        assertEquals(List.of(1020L), pools(308));
        assertEquals(List.of(1030L), pools(302));
    }

    @Test
    void overAHundredPairsGoThroughTheTasksAndOverFiveHundredCandidatesAreRefused() throws IOException {
        // 501 is one over the limit, so both operations refuse at once.
        String select501 = bulk(501);
        open(10, ONJOB);
        runner.exec(select501);
        assertTrue(runner.exec("op storetotalentpool").contains(TREE + "error: 最多可以选择500个候选人进行储备。"));
        assertTrue(runner.exec("op removefromtalentpool").contains(TREE + "error: 最多可以选择500个候选人移除人才库。"));

        // 51 candidates times 2 pools is 102 pairs, which is over 100, so the store runs as
        // RestoreToTalentPoolTask.
        runner.exec(select501.substring(0, select501.indexOf(" 1052")));
        List<String> out = pick("storetotalentpool", "2001 2003");
        assertTrue(out.contains(TREE + "job 储备到人才库任务: kd.tsc.tsirm.business.domain.task.RestoreToTalentPoolTask"));
        assertTrue(out.contains(TREE + "success: 储备成功。"));
        assertEquals(List.of(2001L, 2003L), pools(1051));

        // The same 51 candidates are removed from both pools through RemoveFromTalentPoolTask.
        // 1001 then falls back to 1030.
        runner.exec("node 2001");
        runner.exec(select501.substring(0, select501.indexOf(" 1052")));
        out = pick("removefromtalentpool", "2001 2003");
        assertTrue(out.contains(TREE + "job 移除人才库任务: kd.tsc.tsirm.business.domain.task.RemoveFromTalentPoolTask"));
        assertTrue(out.contains(TREE + "success: 移除成功。"));
        assertEquals(List.of(1030L), pools(1001));
    }

    @Test
    void aCandidateWhosePoolsChangedElsewhereIsNotActedOn() throws IOException {
        open(10, ONJOB);
        runner.exec("node 2001");
        // The service changes 302's pools outside the list, so the page's snapshot no longer
        // matches. The operation is cancelled with the refresh error.
        TalentListFunService.saveCandidate2UnClassFy(List.of(302L), 2003L);
        runner.exec("select 302");

        List<String> out = runner.exec("op storetotalentpool");
        assertEquals(List.of(TREE + "error: 人才库列表数据发生变化，请刷新后重试。", TREE + "operation storetotalentpool cancelled"), out);
    }

    @Test
    void aFailedStoreFromTheTaskKeepsTheCandidateInTheAllocatedPool() throws IOException {
        open(10, ONJOB);
        // The failed result carries one error. The task data mirrors what the close callback
        // reads: candidate and pool id lists, the serialized result under data, and allocatedTPId.
        OperationResult failed = new OperationResult();
        failed.getValidateResult().getAllErrorInfo().add(new OperateErrorInfo("该员工已离职，操作失败。"));
        TaskInfo task = new TaskInfo();
        task.setData(SerializationUtils.toJsonString(Map.of("candidateIdList", "[301]", "talentPoolIdList", "[2001]",
            "data", SerializationUtils.toJsonString(failed), "allocatedTPId", "1020")));
        ListView view = (ListView) runner.current();

        // The callback is called directly with the taskinfo key. The test expects the error to be
        // logged and 301 to stay in 1020 alone.
        TalentPoolService.getInstance().restoreTalentPoolTaskCloseCallBack(view, new ClosedCallBackEvent(view,
            "pushAsyncTaskForRestoreTalentPool", Map.of("taskinfo", SerializationUtils.toJsonString(task))));
        assertTrue(view.getLog().contains("error: 该员工已离职，操作失败。"));
        assertEquals(List.of(1020L), pools(301));
    }

    @Test
    void recommendingEndsAtTheLicenceAndBehindItCreatesApplicationFiles() throws IOException {
        open(10, ONJOB);
        runner.exec("node 2001");
        String refused = TREE + "error: 许可占用数量已超过购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。";
        runner.exec("select 302");
        // A single selection and a double selection are both cancelled at the licence check.
        assertEquals(List.of(refused, TREE + "operation recommendtoposition cancelled"), runner.exec("op recommendtoposition"));
        runner.exec("select 302 308");
        assertEquals(List.of(refused, TREE + "operation recommendtoposition cancelled"), runner.exec("op recommendtoposition"));

        // behind the check: the position picker, whose choice meets the check again
        ListView view = (ListView) runner.current();
        // A successful empty OperationResult is fed to afterDoOperation to reach the position
        // picker that the licence check otherwise blocks.
        TalentPoolListPlugin plugin = (TalentPoolListPlugin) view.getPlugins().get(0);
        plugin.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate("recommendtoposition", "donothing", null),
            "recommendtoposition", new OperationResult()));
        runner.exec("child tsirm_positionlistf7");
        assertEquals(Set.of(401L), rows());
        runner.exec("select 401");
        // Confirming position 401 meets the same licence refusal.
        assertTrue(runner.exec("click btnok").contains(refused));

        // Pushing two candidates and two positions starts the recommend job and shows an operation
        // result form. Two tsirm_appfile rows are created.
        TalentPoolAsyncService.pushAsyncTaskForSelectPosition(plugin, List.of(302L, 308L), List.of(401L, 402L));
        List<String> log = view.getLog();
        assertTrue(log.contains("job 推荐到职位任务: kd.tsc.tsirm.business.domain.task.RecommendToPositionTask"));
        assertTrue(log.stream().anyMatch(line -> line.startsWith("showForm bos_operationresult")), log.toString());
        assertEquals(2, Store.rows("tsirm_appfile").size());
        // from marks the log length, so the next check sees only lines added by the second push.
        // One candidate and one position give success and updateView.
        int from = log.size();
        TalentPoolAsyncService.pushAsyncTaskForSelectPosition(plugin, List.of(303L), List.of(401L));
        assertTrue(log.subList(from, log.size()).containsAll(List.of("success: 推荐成功。", "updateView")), log.toString());
        // Saving the application file for 302 and 401 again returns a title saying the candidate
        // is already in that position's process.
        assertEquals("王芳已在职位Java工程师的招聘流程中。", TalentListFunService.saveAppFile(List.of(302L), List.of(401L)).getTitleMsg());
    }
}
