/*
 * Robolectric test that CommWebViewActivity.start builds an intent which, once the activity is set
 * up, makes its web fragment load the book service's page at that path. The screen is tracked so
 * @After closes it and its receivers.
 */
package com.baidu.shucheng.ui.common;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.baidu.shucheng91.util.OpenedScreens;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class CommWebViewActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private final OpenedScreens screens = new OpenedScreens();

    /** The page's receivers (its refresh and share answers) would hear later tests. */
    @After
    public void close() {
        screens.closeAll();
    }

    @Test
    public void webPageScreenLoadsTheBookServicePage() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommWebViewActivity.start(caller, "/web/help");
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();

        // The controller is tracked before setup, so it is closed even if setup throws.
        CommWebViewActivity activity = screens.track(Robolectric.buildActivity(CommWebViewActivity.class, started)).setup().get();
        // The page load is posted, so the main looper is run before the loaded URL is read.
        ShadowLooper.idleMainLooper();

        String loaded = Shadows.shadowOf(activity.getWebFragment().getWebView()).getLastLoadedUrl();
        // Only the prefix is checked, so anything added after the service URL for the path does
        // not fail the test; the URL is also the failure message.
        assertTrue(loaded, loaded.startsWith(service.url("/web/help")));
    }
}
