/*
 * Opens the position application page of several adverts as user 20. It checks which buttons the
 * page hides, where the progress button leads, and how delivering is refused.
 */
package kd.tsc.tsirm.formplugin.web.advertising.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;

class ApplyPositionEditTest {

    private final Runner runner = new Runner();

    @BeforeEach
    void login() throws IOException {
        runner.exec("data a7/adverts.json");
        runner.exec("user 20");
    }

    @Test
    void aDeliveryInProcessShowsItsProgressInThePersonalCentre() throws IOException {
        List<String> open = runner.exec("open tsirm_applyposition pk=7001 status=VIEW");
        // For 7001 the last opening step hides the deliver button.
        assertEquals("tsirm_applyposition | setVisible false: bar_deliv", open.get(open.size() - 1));

        List<String> shown = runner.exec("item viewappprgs");
        // The progress button opens the personal centre on tabpageap1 with the advert id in its
        // params.
        assertTrue(shown.get(0).endsWith("showForm tsirm_personalcenter showType=MainNewTabPage status=ADDNEW params={advertId=7001, activetab=tabpageap1}"));
    }

    @Test
    void deliveringEndsAtTheLicenceOrAtAnOfflineAdvert() throws IOException {
        // For 7002 the third opening message hides the progress button while deliver stays
        // visible.
        assertEquals("tsirm_applyposition | setVisible false: viewappprgs", runner.exec("open tsirm_applyposition pk=7002 status=VIEW").get(2));
        // Delivering then fails with the account error message.
        assertEquals(List.of("tsirm_applyposition | error: 你的账号异常，无法执行该操作，请联系管理员“系统管理员”。"), runner.exec("item bar_deliv"));

        List<String> offline = runner.exec("open tsirm_applyposition pk=7004 status=VIEW");
        // Advert 7004 hides both buttons, in the third and fourth opening messages.
        assertEquals(List.of("tsirm_applyposition | setVisible false: viewappprgs", "tsirm_applyposition | setVisible false: bar_deliv"),
            offline.subList(2, 4));
        // Delivering anyway gives the position-offline tip.
        assertEquals("tsirm_applyposition | tip: 职位已下线。", runner.exec("item bar_deliv").get(0));
    }
}
