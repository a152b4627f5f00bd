/*
 * Checks TIPGameWebViewActivity. launch writes the page URL and title into an intent, and the
 * screen loads that URL into its web view when it is created. Resuming the screen sends the page a
 * DidBecomeActive notification through a javascript: URL. Back is passed to the page's onBack
 * function instead of finishing the screen, and a screen started with no URL finishes at once.
 */
package com.baidu.shucheng.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.baidu.shucheng91.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TIPGameWebViewActivityTest {

    @Test
    public void gamePageLoadsAndBackGoesToThePage() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        TIPGameWebViewActivity.launch(main, "http://127.0.0.1/web/game", "Games");
        // The intent that launch started is captured and reused, so the screen under test gets the
        // same extras that launch wrote.
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();

        // Only create() runs here, so the first checked URL is the page itself, before the resume
        // notification replaces it.
        ActivityController<TIPGameWebViewActivity> controller = Robolectric.buildActivity(TIPGameWebViewActivity.class, started).create();
        Activity activity = controller.get();
        // The web view is found under the id download_info_progress.
        WebView webView = activity.findViewById(R.id.download_info_progress);
        assertEquals("http://127.0.0.1/web/game", Shadows.shadowOf(webView).getLastLoadedUrl());
        // coming to the front tells the page
        controller.start().resume();
        assertEquals("javascript:notification(\"DidBecomeActive\")", Shadows.shadowOf(webView).getLastLoadedUrl());

        // Back loads javascript:onBack(), and the screen does not start finishing.
        activity.onBackPressed();

        assertEquals("javascript:onBack()", Shadows.shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void screenWithoutAPageCloses() {
        // This intent has no extras, so there is no page to load and the screen finishes during
        // setup.
        Activity activity = Robolectric.buildActivity(TIPGameWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TIPGameWebViewActivity.class)).setup().get();

        assertTrue(activity.isFinishing());
    }
}
