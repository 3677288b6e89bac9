/*
 * Tests the applicant home page tsirm_homepageapply. On opening it embeds the advert home page.
 * Each image opens the personal centre on a given tab, and both the search box and the button open
 * the public advert list.
 */
package kd.tsc.tsirm.formplugin.web.emp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;
import kd.tsc.tsirm.formplugin.web.appfile.list.AppFileListTest;

class HomePageApplyPluginTest {

    @Test
    void theImagesOpenThePersonalCentreTabsAndTheSearchOpensTheAdverts() throws IOException {
        Runner runner = AppFileListTest.recruiter();
        List<String> open = runner.exec("open tsirm_homepageapply");
        assertTrue(open.contains("tsirm_adverthomepage | open tsirm_adverthomepage billFormId=tsirm_advert_homepagenew "
            + "showType=InContainer status=ADDNEW target=flexpanelap31"), open.toString());

        // Pairs each image key with the tab it activates; two of the images lead to tab_resume.
        for (String[] image : new String[][] {{"imageap1", "tab_resume"}, {"imageap11", "tabpageap1"}, {"imageap12", "tab_resume"},
            {"imageap121", "tab_favoriteadvert"}}) {
            assertEquals(List.of("tsirm_homepageapply | showForm tsirm_personalcenter showType=MainNewTabPage status=ADDNEW "
                + "params={activetab=" + image[1] + "}"), runner.exec("click " + image[0]));
        }
        // The search text becomes firstOpenKey. buttonap gives the same line, so it reuses the
        // text already searched.
        String adverts = "tsirm_homepageapply | showForm bos_list billFormId=tsirm_openadvertnew showType=MainNewTabPage "
            + "status=ADDNEW params={firstOpenKey=Java}";
        assertEquals(List.of(adverts), runner.exec("search searchap Java"));
        assertEquals(List.of(adverts), runner.exec("click buttonap"));
    }
}
