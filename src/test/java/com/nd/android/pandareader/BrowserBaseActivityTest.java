/*
 * Tests the base web activity through ZoneScreen, a minimal subclass that inflates the base layout
 * and hands the base its web view and content frame. The one test starts the screen with a zone
 * code and a visit URL and checks the labels. It then runs a search through a returned activity
 * result, opens the third-party bar, and closes it with the back button.
 */
package com.nd.android.pandareader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.shucheng.net.url.ServerConfig;
import com.baidu.shucheng91.common.view.WebGroup;
import com.baidu.shucheng91.util.ClickThrottle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The older web screens' base, through a screen built on it: zone title, search result page, third-party bar. */
@RunWith(RobolectricTestRunner.class)
public class BrowserBaseActivityTest {

    /** A web screen as the older ones are made: the base's frame layout and its web group's page. */
    public static class ZoneScreen extends BrowserBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The layout is set before super.onCreate, so the two factory methods below can find
            // the web group and the frame when the base calls them during creation.
            setContentView(R.layout.browser_base);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected WebGroup.InnerWebView createWebView() {
            // The web view is taken from the web group in the inflated layout instead of being
            // created.
            return ((WebGroup) findViewById(R.id.web_group)).getWebView();
        }

        @Override
        protected FrameLayout createContentFrame() {
            return findViewById(R.id.content_frame);
        }
    }

    private ActivityController<ZoneScreen> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void zoneScreenShowsItsTitleLoadsASearchAndClosesTheThirdPartBar() {
        // The zone code and the visit URL are the intent extras for this screen; the name label
        // checked below follows from this zone code.
        Intent start = new Intent().putExtra("code_state_zone", 3).putExtra("code_visit_url", "/zone/books");
        controller = Robolectric.buildActivity(ZoneScreen.class, start).setup();
        ZoneScreen screen = controller.get();
        assertEquals("Book zone", ((TextView) screen.findViewById(R.id.name_label)).getText().toString());
        assertEquals("Refresh", ((TextView) screen.findViewById(R.id.topBarTitle)).getText().toString());

        ClickThrottle.reset();
        screen.findViewById(R.id.webside_search).performClick();
        // The search button starts an activity for a result; handing back a result with a search
        // string makes the base load the search URL, built from the server base URL and the
        // keyword.
        Intent search = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(search, 1000, new Intent().putExtra("search_string", "sea"));
        assertEquals(ServerConfig.baseUrl + "/api/search/book?keyword=sea", shadowOf(screen.webView).getLastLoadedUrl());

        // Opening the third-party bar hides the web view; the back button then closes the bar and
        // shows the web view again, and the screen does not finish.
        screen.openThirdPartBar();
        assertEquals(View.GONE, screen.webView.getVisibility());
        assertTrue(screen.thirdPartBar.isOpened());
        ClickThrottle.reset();
        screen.findViewById(R.id.common_back).performClick();
        assertFalse(screen.thirdPartBar.isOpened());
        assertEquals(View.VISIBLE, screen.webView.getVisibility());
        assertFalse(screen.isFinishing());
    }
}
