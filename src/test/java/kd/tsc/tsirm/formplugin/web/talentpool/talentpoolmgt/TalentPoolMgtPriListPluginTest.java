/*
 * Drives the private talent pool management list as user 10 through a scripted Runner. Opening the
 * list refreshes the root node, choosing a node narrows the pool rows, and containing lower pools
 * adds child pools. Toolbar items run refresh, export and delete against Store. The second test
 * opens two pages and checks that a toolbar click on the first acts on that page's own selection.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.talentpoolmgt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.list.ListView;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;

class TalentPoolMgtPriListPluginTest {

    private static final String LIST = "tsirm_talentpoolmgt_pri | ";

    private Runner runner;

    @BeforeEach
    void open() throws IOException {
        runner = new Runner();
        runner.exec("data a5/pools.json");
        // The user is set before any test opens the list, because the list shows that user's
        // private pools.
        runner.exec("user 10");
    }

    private Set<Long> rows() throws IOException {
        return runner.exec("rows").stream().map(line -> Long.valueOf(line.substring(0, line.indexOf(':')))).collect(Collectors.toSet());
    }

    @Test
    void theListShowsTheUsersPrivatePoolsByNodeAndDeletesRefreshesAndExports() throws IOException {
        // The root shows the three pools 2003, 2004 and 2006.
        assertTrue(runner.exec("open tsirm_talentpoolmgt_pri").contains(LIST + "refreshNode 0: [-2]"));
        assertEquals(Set.of(2003L, 2004L, 2006L), rows());
        assertTrue(runner.exec("node 2003").contains(LIST + "refreshNode 2003: [2004]"));
        assertEquals(Set.of(2003L), rows());
        // 2006's longnumber is changed in Store before the refresh. With lower pools on, node 2003
        // still shows only itself and its child 2004.
        Store.find("tsirm_talentpool", 2006L).set("longnumber", "TP20030");
        runner.exec("set iscontainlower1 true");
        assertEquals(Set.of(2003L, 2004L), rows());
        // The F7 for recrutyp.name is filtered to enabled records only.
        assertEquals(List.of("filters: [enable = 1]"), runner.exec("f7 recrutyp.name"));
        assertTrue(runner.exec("item tblrefresh").contains(LIST + "operation refresh (refresh): success []"));
        assertTrue(runner.exec("item exportbylist").contains(LIST + "operation exportlistbyselectfields (donothing): success []"));

        runner.exec("node 2004");
        runner.exec("select 2004");
        // With node 2004 open and selected, delete removes it from Store. The export that follows
        // then stops at the disabled-or-deleted tip.
        runner.exec("item tbldel");
        assertNull(Store.find("tsirm_talentpool", 2004L));
        assertEquals(List.of(LIST + "tip: 人才库已禁用或者删除，不能执行此操作"), runner.exec("item exportbylist"));
        assertTrue(runner.exec("open tsirm_talentpoolsharer").contains("tsirm_talentpoolsharer | open tsirm_talentpoolsharer showType=Modal status=ADDNEW"));
    }

    @Test
    void eachPagesToolbarActsOnItsOwnPage() throws IOException {
        runner.exec("open tsirm_talentpoolmgt_pri");
        ListView first = (ListView) runner.current();
        // A second page is opened so that the first is no longer current. Selecting 2006 and
        // deleting on the first page removes only 2006, which shows the click used that page's own
        // selection.
        runner.exec("open tsirm_talentpoolmgt_pri");
        first.select(2006L);

        first.itemClick("tbldel");
        assertNull(Store.find("tsirm_talentpool", 2006L));
        assertNotNull(Store.find("tsirm_talentpool", 2003L));
    }
}
