package com.baidu.shucheng.ui.common;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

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

    @Test
    public void webPageScreenLoadsTheBookServicePage() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommWebViewActivity.start(caller, "/web/help");
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();

        CommWebViewActivity activity = Robolectric.buildActivity(CommWebViewActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();

        String loaded = Shadows.shadowOf(activity.getWebFragment().getWebView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(service.url("/web/help")));
    }
}
