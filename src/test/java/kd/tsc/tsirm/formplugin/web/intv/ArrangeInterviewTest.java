/*
 * Tests tsirm_argintv, which arranges or modifies interviews. A child form holds the interview
 * details: tsirm_commoninfo for one candidate, tsirm_unifpersoninfo for several, or
 * tsirm_unifarginfo when intvorgfrm is B. The Runner field carries the current page across
 * commands, and child, parent and page move it. The save steps behind the licence check are
 * reached by reflection through call, which runs on the data entity after the child forms have
 * been filled.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;

/** Arranging and modifying an interview: tsirm_argintv with its common-info and batch forms. */
class ArrangeInterviewTest {

    /**
     * One Runner per test instance; the current view and the log come from it.
     */
    private final Runner runner = new Runner();

    /**
     * Runs the steps in order and joins their logs, so a test can check lines from any of them.
     */
    private List<String> run(String... steps) throws Exception {
        List<String> out = new ArrayList<>();
        for (String step : steps) {
            out.addAll(runner.exec(step));
        }
        return out;
    }

    /**
     * Loads a10 data, logs in as user 10, and arranges for the given candidate ids with position
     * 501 at stage 1. It returns the view that is current afterwards.
     */
    private BaseView arrange(String appFileIds) throws Exception {
        run("data a10/arrange.json", "user 10", "open tsirm_argintv appFileId=[" + appFileIds + "] position=501 recrustg=1");
        return runner.current();
    }

    /**
     * Matches by substring, so a partial log line is enough.
     */
    private static boolean has(List<String> log, String line) {
        return log.stream().anyMatch(l -> l.contains(line));
    }

    /** Ids of a multi-basedata value. */
    private static List<Long> ids(Object rows) {
        // Reads fbasedataid_id from each row of a multi-basedata collection, in row order.
        return ((DynamicObjectCollection) rows).stream().map(r -> r.getLong("fbasedataid_id")).collect(Collectors.toList());
    }

    /** Starts at a step of the plugin that the save runs after its licence check. */
    private static Object call(AbstractFormPlugin plugin, String name, Object... args) throws Exception {
        for (Method method : plugin.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(plugin, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    void newArrangementTitlesItsCandidatesAndOpensTheFormOfTheMode() throws Exception {
        // One candidate: the title comes from the candidate, the mode is D, evaluation table 601
        // is preset, and tsirm_commoninfo is embedded in flexpanelap6.
        BaseView single = arrange("1001");
        assertEquals("张三的面试", single.getModel().getValue("interviewtitle"));
        assertEquals("D", single.getModel().getValue("intvorgfrm"));
        assertEquals(601L, ((DynamicObject) single.getModel().getValue("interviewevl", 0)).getLong("id"));
        assertTrue(has(single.getLog(), "showForm tsirm_commoninfo showType=InContainer status=ADDNEW target=flexpanelap6"));

        // Several candidates: the title comes from the position, and the group form
        // tsirm_unifpersoninfo is used.
        BaseView several = arrange("1001,1002");
        assertEquals("Java工程师的面试", several.getModel().getValue("interviewtitle"));
        assertEquals(List.of(1001L, 1002L), ids(several.getModel().getValue("intvcandate")));
        assertTrue(has(several.getLog(), "showForm tsirm_unifpersoninfo"));
        // Changing intvorgfrm swaps the embedded form, A to tsirm_commoninfo and B to
        // tsirm_unifarginfo.
        assertTrue(has(run("set intvorgfrm A"), "open tsirm_commoninfo"));
        assertTrue(has(run("set intvorgfrm B"), "open tsirm_unifarginfo"));
    }

    @Test
    void savedArrangementOpensForEditAndForView() throws Exception {
        // A pk opens the saved arrangement for modification, with its label and message panel.
        List<String> edit = run("data a10/arrange.json", "user 10", "open tsirm_argintv pk=9001 position=501");
        assertTrue(edit.contains("tsirm_argintv | setText lbl_argintvlbl: 修改面试"));
        assertTrue(has(edit, "target=flexmsginte"));
        run("child tsirm_commoninfo");
        assertEquals(List.of(20L), ids(runner.current().getModel().getValue("intver")));
        assertEquals(60L, ((Number) runner.current().getModel().getValue("groupduration")).longValue());

        // status VIEW with pkId opens the arrangement in a modal view.
        List<String> view = run("open tsirm_argintv status=\"VIEW\" pkId=9002 position=501");
        assertTrue(has(view, "open tsirm_argintv showType=Modal status=VIEW pk=9002 caption=安排面试"));
    }

    @Test
    void methodNoticeAndFoldSwitchesAndTheEvaluationTablePick() throws Exception {
        arrange("1001");
        // Method 1040 shows the video address fields.
        List<String> method = run("set interviewmethod 1040");
        assertTrue(method.contains("tsirm_commoninfo | setVisible true: intvervedioaddress, candatevedioaddress"));

        // Turning the interviewer notice on opens the message form in flexmsginte, and turning it
        // off closes it.
        assertTrue(has(run("set noticeinterviewer true"), "tsirm_cfgmsgintegrate | open tsirm_cfgmsgintegrate showType=InContainer status=ADDNEW target=flexmsginte"));
        assertTrue(has(run("set noticeinterviewer false"), "tsirm_cfgmsgintegrate | close"));
        assertEquals(List.of("tsirm_argintv | setVisible false: recpflexupspan, flexmsgrecp", "tsirm_argintv | setVisible true: recpflexanspan"),
                run("click recpspanup"));

        // The plugin cancels the plain F7 and opens tsirm_selectinteva instead.
        assertTrue(run("f7 interviewevl").contains("f7 interviewevl cancelled"));
        run("child tsirm_selectinteva");
        assertEquals(List.of("601: {name=技术面试评价表}", "602: {name=综合面试评价表}"), run("rows"));
        run("select 602", "click btnok");
        assertEquals(602L, ((DynamicObject) runner.current().getModel().getValue("interviewevl", 0)).getLong("id"));

        // With no default table for the position, a picked table is an edit.
        Store.find("tsrbd_questionnaire", 601L).set("isdefault", false);
        run("f7 interviewevl", "child tsirm_selectinteva", "select 601", "click btnok");
        assertEquals("1", runner.current().getPageCache().get("tsirm_argintvCHANGE" + runner.current().getPageId()));
    }

    @Test
    void commonInfoChecksInterviewersAndVideoAddresses() throws Exception {
        arrange("1001");
        run("child tsirm_commoninfo");
        // HR id 201 maps to interviewer 20, whose busy times are pushed to the custom control.
        List<String> one = run("set intverhr 201");
        assertEquals(List.of(20L), ids(runner.current().getModel().getValue("intver")));
        assertTrue(has(one, "setData intv_insert_customap: {setIntverIntersectData={\"busyTimes\":[{\"intver\":20,\"start\":\"2030-05-06 10:00\""));
        assertTrue(run("set intverhr").contains("tsirm_argintv | error: 请填写面试官"));
        // Eleven interviewers exceed the limit of ten.
        assertTrue(run("set intverhr 221,222,223,224,225,226,227,228,229,230,231").contains("tsirm_argintv | error: 最多可选择10个面试官。"));

        run("parent", "set interviewmethod 1040", "child tsirm_commoninfo");
        // A sensitive word in the address gives an error, and the field is cleared to an empty
        // string.
        assertTrue(run("set intvervedioaddress https://meet.example.com/logout").contains("tsirm_argintv | error: 面试地址包含敏感词，请重新输入。"));
        assertEquals("", runner.current().getModel().getValue("intvervedioaddress"));
    }

    @Test
    void batchCardsGetTheirTimesAndCandidatesAreAddedAndDeleted() throws Exception {
        arrange("1001,1002");
        // Trace: the first card starts at 11:00 and lasts 60 minutes. 12:00 falls in the 12 to 13
        // break, so the second card starts at 13:00.
        run("child tsirm_unifpersoninfo", "set unifyintvtime 2030-06-03 11:00:00", "set unifyduration 60",
                "set halfbegintime 12", "set halfendtime 13", "set unifyintver 20", "click buttonap");
        DynamicObjectCollection cards = (DynamicObjectCollection) runner.current().getModel().getValue("subentryentity");
        assertEquals("2030-06-03 11:00:00", Store.print(cards.get(0).getDate("intvdatetime")));
        assertEquals("2030-06-03 13:00:00", Store.print(cards.get(1).getDate("intvdatetime")));
        assertEquals(List.of(20L), ids(cards.get(1).get("intver")));

        // The picker offers only the candidate that is not yet in the batch.
        run("click addappresbar", "child tsirm_appfilelistf7");
        assertEquals(List.of("1003: {name=王五, filestatus=A}"), run("rows"));
        run("select 1003", "click btnok");
        cards = (DynamicObjectCollection) runner.current().getModel().getValue("subentryentity");
        assertEquals(List.of(1001L, 1002L, 1003L), cards.stream().map(c -> c.getLong("appresid")).collect(Collectors.toList()));

        // Deleting card 0 removes 1001 and rewrites the parent's intv_appfile cache with the
        // remaining cards.
        run("row subentryentity 0", "click delimage");
        cards = (DynamicObjectCollection) runner.current().getModel().getValue("subentryentity");
        assertEquals(List.of(1002L, 1003L), cards.stream().map(c -> c.getLong("appresid")).collect(Collectors.toList()));
        assertEquals("[{\"appFileId\":1002,\"name\":\"李四\",\"photo\":\"李四.png\"},{\"appFileId\":1003,\"name\":\"王五\",\"photo\":\"王五.png\"}]",
                runner.current().getParentView().getPageCache().get("intv_appfile"));
    }

    @Test
    void cardEditsWarnOfInterviewerClashes() throws Exception {
        arrange("1001,1002");
        // Both cards use interviewer 20. Card 0 runs from 10:00 to 11:00; card 1, set to 10:30 for
        // 30 minutes, overlaps it and gets the tip.
        run("child tsirm_unifpersoninfo", "set intver 20", "set intvdatetime 2030-06-03 10:00:00", "set groupduration 60");
        run("row subentryentity 1", "set intver 20", "set groupduration 30");
        List<String> out = run("set intvdatetime 2030-06-03 10:30:00");
        assertTrue(out.contains("tsirm_argintv | tip: “张三”与“李四”的面试时间重叠，面试官“周杰”无法同时面试。"));
    }

    @Test
    void saveIsRefusedByTheLicenceAndCancelled() throws Exception {
        arrange("1001,1002");
        // The licence check refuses both candidates and cancels the save, so the stored
        // arrangements stay at two.
        List<String> out = run("item bar_save");
        assertEquals(List.of("tsirm_argintv | error: 张三、李四许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。",
                "tsirm_argintv | operation save cancelled"), out);
        assertEquals(2, Store.rows("tsirm_argintv").size());
    }

    @Test
    void saveStopsBeforeTheLicenceWithoutTheRights() throws Exception {
        // chanrgrange "1" puts file 1004 out of charge and stops op save. User 20 lacks the
        // operation right, which fails before the licence check.
        arrange("1001,1004");
        runner.current().getFormShowParameter().setCustomParam("chanrgrange", "1");
        assertEquals(List.of("tsirm_argintv | error: 交付人权限发生变化，无法执行面试安排。", "tsirm_argintv | operation save cancelled"),
                run("op save"));
        run("user 20");
        assertEquals(List.of("tsirm_argintv | error: 无“安排面试”的操作权限，请联系管理员。"), run("item bar_save"));
    }

    @Test
    void behindTheLicenceCheckOneGroupHoldsEveryCandidateWithPlatformUsers() throws Exception {
        BaseView arrangement = arrange("1001");
        run("child tsirm_commoninfo", "set intverhr 201,203", "set intvdatetime 2030-06-03 10:00:00", "set groupduration 45");
        // call runs the plugin's extractedSingle step directly. With HR 201 and 203 it returns two
        // interviewer names; with 201 alone it returns an empty list.
        AbstractFormPlugin plugin = arrangement.getPlugins().get(0);
        String pageId = arrangement.getPageCache().get(ArgIntvBaseEdit.GROUP_FORM_PAGE_ID);
        DynamicObject data = arrangement.getModel().getDataEntity(true);

        assertEquals(List.of("周杰", "郑强"), call(plugin, "extractedSingle", data, pageId, true));
        run("set intverhr 201");
        assertEquals(List.of(), call(plugin, "extractedSingle", data, pageId, true));
        DynamicObject group = data.getDynamicObjectCollection("tsirm_intvroundentry").get(0).getDynamicObjectCollection("tsirm_intvgroupentry").get(0);
        assertEquals(List.of(1001L), ids(group.get("groupcandate")));
        assertEquals(List.of(20L), ids(group.get("intver")));
        // Times are seconds from midnight: 10:00 is 36000, and adding 45 minutes, 2700 seconds,
        // gives 38700.
        assertEquals(36000L, group.getLong("intvstarttime"));
        assertEquals(38700L, group.getLong("intvendtime"));
    }

    @Test
    void behindTheLicenceCheckAnEditedBatchKeepsItsGroupRowsWithTheNewTimes() throws Exception {
        run("data a10/arrange.json", "user 10", "open tsirm_argintv pk=9002 position=501");
        BaseView arrangement = runner.current();
        run("child tsirm_unifpersoninfo", "set unifyintvtime 2030-06-04 09:00:00", "set unifyduration 30", "click buttonap");
        DynamicObject data = arrangement.getModel().getDataEntity(true);

        // The edited batch keeps its two group rows. The second group starts at 09:00 plus the
        // 30-minute card, which is 34200 seconds.
        call(arrangement.getPlugins().get(0), "extractedPerson", data,
                arrangement.getPageCache().get(ArgIntvBaseEdit.GROUP_FORM_PAGE_ID), false);
        DynamicObjectCollection groups = data.getDynamicObjectCollection("tsirm_intvroundentry").get(0).getDynamicObjectCollection("tsirm_intvgroupentry");
        assertEquals(2, groups.size());
        assertEquals(List.of(1002L), ids(groups.get(1).get("groupcandate")));
        assertEquals(34200L, groups.get(1).getLong("intvstarttime"));
    }

    @Test
    void behindTheLicenceCheckGroupsOffSiteHaveNoAddress() throws Exception {
        BaseView arrangement = arrange("1001,1002");
        // Method 1020 under mode B: the groups get their candidates in the order set, and no
        // address is kept.
        run("set intvorgfrm B", "set interviewmethod 1020", "child tsirm_unifarginfo");
        run("addrow subentryentity", "set groupappresid0 1001", "set intverhr 201", "set addressdetail 801", "set intvdatetime 2030-06-03 10:00:00");
        run("addrow subentryentity", "set groupappresid0 1002", "set groupappresid1 1001", "set addressdetail 801");
        DynamicObject data = arrangement.getModel().getDataEntity(true);

        call(arrangement.getPlugins().get(0), "extractedGroup", data, runner.current().getPageId(), true);
        DynamicObjectCollection groups = data.getDynamicObjectCollection("tsirm_intvroundentry").get(0).getDynamicObjectCollection("tsirm_intvgroupentry");
        assertEquals(List.of(20L), ids(groups.get(0).get("intver")));
        assertEquals(36000L, groups.get(0).getLong("intvstarttime"));
        assertEquals(List.of(1002L, 1001L), ids(groups.get(1).get("groupcandate")));
        assertNull(groups.get(0).get("addressdetail"));
        assertNull(groups.get(1).get("addressdetail"));
    }

    @Test
    void closingWithChangesAsksFirst() throws Exception {
        BaseView arrangement = arrange("1001");
        run("set interviewtitle 张三的技术面试");
        // With a change, close asks Yes or No. No keeps the view registered in Host, and Yes
        // removes it.
        assertTrue(run("close").contains("tsirm_argintv | confirm YesNo close: 检测到您有更改内容，是否不保存直接退出？ | 若不保存，将丢失这些更改。"));
        run("answer No");
        assertNotNull(Host.view(arrangement.getPageId()));
        run("close", "answer Yes");
        assertNull(Host.view(arrangement.getPageId()));
    }
}
