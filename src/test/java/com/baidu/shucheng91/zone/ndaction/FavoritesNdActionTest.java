/*
 * Checks that the history, bookmark, gethistory and gosns links start the favorites screen or the
 * community web page with the expected extras. run dispatches a link from a plain activity and
 * takes the next intent that activity started. Because taking the intent removes it, consecutive
 * calls each see only their own.
 */
package com.baidu.shucheng91.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.baidu.shucheng.net.url.ServerConfig;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FavoritesNdActionTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Returns null when the link started nothing.
     */
    private static Intent run(Activity page, String link) {
        NdActionDispatcher.dispatch(page, link, "", null, null);
        return Shadows.shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void historyAndBookmarkLinksOpenTheFavoritesScreenOnTheirPage() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Intent history = run(page, "ndaction:history()");
        assertEquals("com.baidu.shucheng91.favorite.FavoritesActivity", history.getComponent().getClassName());
        // show_view picks the favorites page: 0 for history and 1 for bookmarks. The default of -1
        // would show up a missing extra.
        assertEquals(0, history.getIntExtra("show_view", -1));
        // A plain history link passes no count.
        assertFalse(history.hasExtra("favorites_amount"));

        assertEquals(1, run(page, "ndaction:bookmark()").getIntExtra("show_view", -1));

        Intent recent = run(page, "ndaction:gethistory(history_amount=12)");
        assertEquals(0, recent.getIntExtra("show_view", -1));
        // The history_amount parameter is passed on as favorites_amount.
        assertEquals(12, recent.getIntExtra("favorites_amount", -1));
        // a count that is no number counts as 0
        assertEquals(0, run(page, "ndaction:gethistory(history_amount=many)").getIntExtra("favorites_amount", -1));
    }

    @Test
    public void communityLinkOpensItsPageUnderTheService() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Intent web = run(page, "ndaction:gosns(/web/sns?bookid=1001)");
        assertEquals("com.baidu.shucheng.ui.common.CommWebViewActivity", web.getComponent().getClassName());
        // The relative path is resolved against ServerConfig.baseUrl. startsWith allows for
        // anything appended after the path.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith(ServerConfig.baseUrl + "/web/sns?bookid=1001"));
        assertEquals("search", web.getStringExtra("button_type"));
    }
}
