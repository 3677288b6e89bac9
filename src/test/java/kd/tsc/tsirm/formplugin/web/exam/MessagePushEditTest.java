/*
 * Tests the notice form tsirm_messagepush with its embedded channel form tsirm_cfgmsgintegrate.
 * After the channel checks, sending writes one message and one operation record for each file and
 * stamps the file. Files that are out of process or out of the user's charge are refused, either
 * singly, in a result list or as a whole.
 */
package kd.tsc.tsirm.formplugin.web.exam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;
import kd.tsc.tsirm.formplugin.web.appfile.list.AppFileListTest;

class MessagePushEditTest {

    /**
     * Opens the notice form with the given parameters, after recruiter has loaded the data and
     * picked the user.
     */
    private static Runner notice(String params) throws IOException {
        Runner runner = AppFileListTest.recruiter();
        runner.exec("open tsirm_messagepush " + params);
        return runner;
    }

    @Test
    void theNoticeGoesThroughTheTemplateIsRecordedAndStampsTheFiles() throws IOException {
        Runner runner = notice("appFileIdList=[9001,9002]");
        runner.exec("child tsirm_cfgmsgintegrate");
        // Setting the channel list with no value leaves no channel, so btnok only shows the tip.
        runner.exec("set msgchannellist");
        runner.exec("parent");
        assertEquals(List.of("tsirm_messagepush | tip: 请按要求填写“通知方式”。"), runner.exec("item btnok"));

        runner.exec("child tsirm_cfgmsgintegrate");
        // A channel id between commas is enough for the send to go through.
        runner.exec("set msgchannellist ,475773782250774528,");
        runner.exec("parent");
        assertTrue(runner.exec("item btnok").contains("tsirm_messagepush | success: 发送成功。"));
        // One mail per file, with the template's title and content filled in for that candidate
        // and position.
        assertEquals(List.of("Java开发工程师笔试邀请 陈一您好，请参加Java开发工程师的笔试。 {email=[chenyi@example.com]}",
            "Java开发工程师笔试邀请 林二您好，请参加Java开发工程师的笔试。 {email=[liner@example.com]}"),
            Store.rows("msg_message").stream().map(sent -> sent.getString("messagetitle") + " " + sent.getString("messagecontent")
                + " " + sent.get("params")).toList());
        assertEquals(List.of("张招聘通过邮件对候选人陈一发起了笔试邀约。", "张招聘通过邮件对候选人林二发起了笔试邀约。"),
            Store.rows("tsrbs_oprecord").stream().map(record -> record.getString("oprtext")).toList());
        DynamicObject stamped = Store.find("tsirm_appfile", 9002L);
        // The later file of the two is stamped with scene 1140 and a notice time.
        assertEquals(1140L, stamped.get("recentcfgmsgscene"));
        assertTrue(stamped.getDate("recentnotictime") != null);
    }

    @Test
    void filesOutOfProcessOrOutOfTheUsersChargeAreNotSentTo() throws IOException {
        // A single refused file gives a tip. A mix of three files opens bos_operationresult with
        // the counts 3, 1 and 2 and one message per refused file.
        assertEquals(List.of("tsirm_messagepush | tip: 黄三处于已结束状态，无法进行“发通知”。"), notice("appFileIdList=[9003]").exec("item btnok"));
        Runner some = notice("appFileIdList=[9001,9003,9005]");
        assertEquals(List.of("tsirm_messagepush | showForm bos_operationresult showType=Modal status=ADDNEW params={title=共3条数据，"
            + "可继续进行1条，失败2条。, errorMsgs=[AF-0003 ： 黄三处于已结束状态，无法进行“发通知”。, AF-0005 ： 马五处于已失效状态，无法进行“发通知”。], success=false}"),
            some.exec("item btnok"));
        assertTrue(some.exec("child bos_operationresult").get(0).startsWith("bos_operationresult | open bos_operationresult showType=Modal"));
        // With chanrgrange "1", file 9006 is outside the user's charge, so the whole send stops
        // with an error. The check after it shows that no test path here sent mail.
        assertEquals(List.of("tsirm_messagepush | error: 交付人权限发生变化，无法执行发通知。"),
            notice("appFileIdList=[9001,9006] chanrgrange=\"1\"").exec("item btnok"));
        assertTrue(Store.rows("msg_message").isEmpty());
    }

    @Test
    void closingAfterAChangeAsksFirst() throws IOException {
        Runner runner = notice("appFileIdList=[9001]");
        runner.exec("child tsirm_cfgmsgintegrate");
        runner.exec("set emailtheme 改过的主题");
        runner.exec("parent");
        // close is cancelled until the confirmation is answered, and the changed field of the
        // embedded form is named in the message.
        assertEquals(List.of("tsirm_messagepush | confirm OKCancel datachange: 检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。"
            + " | 单据头变动字段：邮件主题 {Yes=直接退出, Cancel=返回编辑}", "tsirm_messagepush | close cancelled"), runner.exec("close"));
        assertEquals("tsirm_messagepush | close", runner.exec("answer Yes").get(0));
    }
}
