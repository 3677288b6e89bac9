/*
 * Checks the recommend-for-screening form, from the chosen handlers and files to the screening
 * tasks and the mail. On confirm, the form checks the lock, the charge and the right, the message
 * template and the handler count. It then goes through the dialogs for handlers without a mail
 * address, for locked files and for repeat recommends, each closed with a value that lets the flow
 * go on. Results are read from the stored task rows, the message rows and the file counters.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.standin.Host;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;

class FilterRecommendEditTest {

    /**
     * Builds on the runner from ResumeFilterInfoIRPluginTest as user 10, then opens a new
     * recommend form for the given file id list; the text is put into the open command as it
     * stands.
     */
    private static Runner recommend(String appFileIds) throws IOException {
        Runner runner = ResumeFilterInfoIRPluginTest.runner(10);
        runner.exec("open tsirm_filterrecommend status=ADDNEW appFileIdList=" + appFileIds);
        return runner;
    }

    /** The new screening tasks, as "file/handler". */
    private static List<String> newTasks() {
        // Only rows with ids over 1000 are kept, the range these tests treat as new tasks.
        return Store.rows("tsirm_resumefilter").stream().filter(task -> task.getLong("id") > 1000)
            .map(task -> task.getLong("appfile") + "/" + task.getLong("filterhandlepeople")).toList();
    }

    @Test
    void theHandlersGetATaskForEachFileButTheRepeatsLeftOutAndOneMail() throws IOException {
        Runner runner = recommend("[301,302]");
        runner.exec("set filterhrperson 201,202");
        // A remark that is set and then cleared leaves filtermark as a single space in the
        // template parameters.
        runner.exec("set txtfilterremarks Old");
        runner.exec("set txtfilterremarks");
        assertEquals(" ", CfgMessageService.getMsgTplParameter(runner.current()).getCustomParam("filtermark"));
        runner.exec("set txtfilterremarks Strong backend profiles");

        // One handler has no mail address, so confirm first opens the no-email dialog with the
        // file ids, the handler ids and the names that lack an address.
        assertTrue(runner.exec("item btnok").contains("tsirm_filterrecommend | showForm tsirm_notifynoemail showType=Modal"
            + " status=ADDNEW params={appfileids=[301, 302], presenteeIdList=[20, 21], presenteeWithoutEmailList=Zhao Lei}"));
        runner.exec("child tsirm_notifynoemail");
        runner.exec("close \"btnok\"");
        // The repeat recommend dialog selects all three rows; row 1 shows an earlier conclusion
        // for a candidate and handler.
        List<String> out = runner.exec("child tsirm_notifyrepeatrecom");
        assertTrue(out.contains("tsirm_notifyrepeatrecom | selectRows entryentity: [0, 1, 2]"), out.toString());
        assertEquals(List.of("Chen Jie", "Zhao Lei", "不合适"), List.of(runner.current().getModel().getValue("txtcandidate", 1),
            runner.current().getModel().getValue("txt_presenteename", 1), runner.current().getModel().getValue("filterfeedbackconclusion", 1)));
        // Only row 1 is kept selected before confirming.
        runner.exec("row entryentity 1");
        out = runner.exec("click btnok");

        assertTrue(out.containsAll(List.of("tsirm_filterrecommend | success: 推荐成功。", "tsirm_filterrecommend | close")), out.toString());
        // Two files and two handlers would give four tasks, but only 301 to 21 and 302 to 20 are
        // created: the pairs not kept are left out.
        assertEquals(List.of("301/21", "302/20"), newTasks());
        // Only the handler with an address gets a mail. There is exactly one message, its title
        // counts the 2 candidates and its content ends with the remark.
        DynamicObject mail = Store.rows("msg_message").get(0);
        assertEquals(List.of(1, "请筛选2位候选人", "Wang Wei，您好：Strong backend profiles", List.of("wang.wei@example.com")),
            List.of(Store.rows("msg_message").size(), mail.get("messagetitle"), mail.get("messagecontent"), ((Map<?, ?>) mail.get("params")).get("email")));
        // File 302's counter of tasks without feedback reaches 3.
        assertEquals(3, Store.find("tsirm_appfile", 302L).get("nofkfilterfknum"));
    }

    @Test
    void handlersWithoutAMailAddressGetTheirTasksOnceTheUserGoesOn() throws IOException {
        Runner runner = recommend("[301]");
        // With task 602 deleted there is no repeat to ask about, so closing the no-email dialog
        // recommends at once and sends no mail.
        Store.delete("tsirm_resumefilter", 602L);
        runner.exec("set presentee 21");
        runner.exec("item btnok");
        runner.exec("child tsirm_notifynoemail");

        assertTrue(runner.exec("close \"btnok\"").contains("tsirm_filterrecommend | success: 推荐成功。"));
        assertEquals(List.of("301/21"), newTasks());
        assertTrue(Store.rows("msg_message").isEmpty());
    }

    @Test
    void withEveryCardDeletedNothingIsRecommended() throws IOException {
        Runner runner = recommend("[302]");
        runner.exec("set presentee 20");
        runner.exec("child tsirm_selectedappfile");
        runner.exec("row entryentity 0");
        // Deleting the only file card leaves no one to notify, so confirm stops with a tip and
        // creates no tasks.
        runner.exec("click deleteap");
        runner.exec("parent");

        assertTrue(runner.exec("item btnok").contains("tsirm_filterrecommend | tip: 没有需要通知的收件人。"));
        assertEquals(List.of(), newTasks());
    }

    @Test
    void aFileLockedByAnotherIsLeftOutWhenTheUserGoesOn() throws IOException {
        Runner runner = recommend("[302,304]");
        runner.exec("set presentee 22");

        // Confirm first opens the lock tip with id 302. Closing it with [302] goes on with that
        // id; the repeat dialog returns 302 as its only success, and only 302 gets a task.
        assertEquals(List.of("tsirm_filterrecommend | showForm tsirm_appfilelocktip showType=Modal status=ADDNEW"
            + " params={message=“Gao Fei”已锁定。, appFileIds=[302]}"), runner.exec("item btnok"));
        runner.exec("child tsirm_appfilelocktip");
        runner.exec("close [302]");
        runner.exec("child tsirm_notifyrepeatrecom");
        assertTrue(runner.exec("click btnok").contains("tsirm_notifyrepeatrecom | returnDataToParent"
            + " {successPkIds=[302], repeatRecommendList=[]}"));
        assertEquals(List.of("302/22"), newTasks());
    }

    @Test
    void moreThanTenHandlersAreRefused() throws IOException {
        Runner runner = recommend("[301]");
        runner.exec("f7 filterhrperson");
        runner.exec("child bos_usertreelistf7");
        // Eleven users are one over the limit of ten, so the selection is refused and presentee
        // stays empty.
        runner.exec("select 20 21 22 23 24 25 26 27 28 29 30");

        assertTrue(runner.exec("click btnok").contains("tsirm_filterrecommend | tip: 最多只能选择10个要推荐给的人"));
        assertEquals(null, runner.current().getModel().getValue("presentee"));
    }

    @Test
    void theRightTheWorkflowLockAndTheChargeAreChecked() throws IOException {
        // The checks run in turn: a workflow lock on 306, then the charge range parameter, then,
        // with every grant deleted, the missing right; each stops confirm with one error.
        assertEquals(List.of("tsirm_filterrecommend | error: “Ma Li”已锁定，无法进行“推荐筛选”。"), recommend("[301,306]").exec("item btnok"));

        Runner runner = recommend("[301] chanrgrange=\"1\"");
        assertEquals(List.of("tsirm_filterrecommend | error: 交付人权限发生变化，无法执行推荐筛选。"), runner.exec("item btnok"));

        runner = recommend("[301]");
        Store.rows("perm_grant").forEach(grant -> Store.delete("perm_grant", grant.getPkValue()));
        assertEquals(List.of("tsirm_filterrecommend | error: 您没有候选人的“推荐筛选”权限。"), runner.exec("item btnok"));
    }

    @Test
    void theTemplateNeedsAChannelAndAMailSubject() throws IOException {
        Runner runner = recommend("[302]");
        // The message template is the model of the last shown template page.
        IDataModel template = Host.view(Host.lastShown("tsirm_cfgmsgintegrate").getPageId()).getModel();

        // The fields are cleared from the last checked to the first: a blank subject gives its
        // tip, then an empty channel list shows that the channel is checked before the subject,
        // and the template before both.
        template.setValue("emailtheme", " ");
        assertEquals(List.of("tsirm_filterrecommend | tip: 请按要求填写“邮件主题”。"), runner.exec("item btnok"));
        template.setValue("msgchannellist", null);
        assertEquals(List.of("tsirm_filterrecommend | tip: 请按要求填写“通知方式”。"), runner.exec("item btnok"));
        template.setValue("msgtemplate", null);
        assertEquals(List.of("tsirm_filterrecommend | tip: 请按要求填写“通知模板”。"), runner.exec("item btnok"));
    }
}
