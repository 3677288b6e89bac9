/*
 * Checks the position bill form in two modes. A new bill opened with a snapshot id takes its
 * fields and attachments from that snapshot. A bill opened in view status shows composed text
 * fields and the attachments of the position page opened before it.
 */
package kd.tsc.tsirm.formplugin.web.position;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;

class PositionBillViewEditTest {

    private Runner runner;

    @BeforeEach
    void load() throws IOException {
        runner = new Runner();
        runner.exec("data a6/positions.json");
        runner.exec("user 10");
    }

    @Test
    void aNewBillIsPrefilledFromItsSnapshotWithTheSnapshotsAttachments() throws IOException {
        // The snapshot's attachment is bound with the snapshot form id and pk 9501, so it is read
        // from the snapshot and not from a position.
        List<String> out = runner.exec("open tsirm_positionbill status=ADDNEW positionsnap=9501");
        assertTrue(out.contains("tsirm_positionbill | bindData attachmentpanelap: [{id=3, formid=tsirm_positionsnaptpl, pkid=9501, attachkey=attachmentpanelap, uid=s1, name=snap.pdf}]"));
        // show prints each field's current value; the education and admin org fields come from the
        // snapshot as a base data row and a multi-select list.
        assertEquals(List.of("name = Java开发工程师", "recruitnum = 3", "education = {id=4001, name=本科}", "ageup = 35", "adminorgsdpt = [{fbasedataid=2(研发中心)}]"),
            runner.exec("show name recruitnum education ageup adminorgsdpt"));
    }

    @Test
    void aBillInViewStatusShowsTextsAndThePositionsAttachments() throws IOException {
        // The position page opened first with positionid=8001 is where the bill opened next takes
        // its attachments from.
        runner.exec("open tsirm_position_view pk=8001 status=VIEW positionid=8001");
        List<String> out = runner.exec("open tsirm_positionbill pk=9002 status=VIEW");
        assertTrue(out.contains("tsirm_positionbill | setVisible true: flexpanelap24, edu_text, age_text, workexp_text"));
        // The bound list holds 8001's attachments under the position form id, with team.png
        // included and uid u1 left out.
        assertTrue(out.stream().anyMatch(line -> line.startsWith("tsirm_positionbill | bindData attachmentpanelap: [{id=1, formid=tsirm_positiontpl, pkid=8001")
            && !line.contains("uid=u1") && line.contains("name=team.png")));
        // In view status the head count and ranges appear as texts, for example age_text 25-40岁,
        // with a no-limit text for work experience.
        assertEquals(List.of("status = A", "recruitnum_text = 5人", "edu_text = 本科", "age_text = 25-40岁", "workexp_text = 不限"),
            runner.exec("show status recruitnum_text edu_text age_text workexp_text"));
    }
}
