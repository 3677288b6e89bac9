/*
 * Checks that opening the advert operation guide form fills both guide text fields from the page
 * itself.
 */
package kd.tsc.tsirm.formplugin.web.advertising;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;

class AdvertOperguideEditTest {

    @Test
    void openingFillsBothGuideTexts() throws IOException {
        Runner runner = new Runner();
        runner.exec("open tsirm_advertoperguide");

        // The first text is long, so only its start is compared; the second is compared whole.
        assertTrue(runner.current().getModel().getValue("adverttext1").toString().startsWith("“线下发布”广告的停用、启用操作"));
        assertEquals("广告启用将发起审批，审批通过后将自动发布至所选渠道。", runner.current().getModel().getValue("adverttext2"));
    }
}
