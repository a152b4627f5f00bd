/*
 * Hosts WebFragment in a FragmentActivity and runs it against the local book service that
 * BookServiceRule provides. One test checks that a relative url argument loads from that service
 * as a real HTML page, and that back is not consumed when there is no history. The other checks
 * that share-result broadcasts call the page back only when their key_token equals the web view's
 * hashCode. OpenedScreens tracks each activity so that @After can close it.
 */
package com.baidu.shucheng.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.shucheng.ui.view.webview.BaseWebView;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.OpenedScreens;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private final OpenedScreens screens = new OpenedScreens();

    /** The pages' refresh and share receivers would hear later tests' broadcasts. */
    @After
    public void close() {
        screens.closeAll();
    }

    /**
     * The fragment reads its page from the "url" argument. commitNow attaches it at once, and
     * after the user-visible hint is set the main looper is drained, so work posted to the main
     * thread has run before the fragment is returned.
     */
    private WebFragment show(String url) {
        FragmentActivity activity = screens.track(Robolectric.buildActivity(FragmentActivity.class)).setup().get();
        Bundle args = new Bundle();
        args.putString("url", url);
        WebFragment fragment = WebFragment.newInstance(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    @Test
    public void pageLoadsFromTheBookService() throws Exception {
        WebFragment fragment = show("/web/help");

        String loaded = Shadows.shadowOf(fragment.getWebView()).getLastLoadedUrl();
        // startsWith is used because the loaded URL can carry more than the service's own URL for
        // the path; the URL is shown if the check fails.
        assertTrue(loaded, loaded.startsWith(service.url("/web/help")));
        // A real HTTP request to the rule's server confirms that the loaded URL answers 200 with
        // an HTML body.
        HttpURLConnection connection = (HttpURLConnection) new URL(loaded).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // With the \A delimiter, Scanner returns the whole stream as a single token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<html"));
        }
        // nothing to go back to: the screen handles back itself
        assertFalse(fragment.handleBackPress());
    }

    @Test
    public void shareResultCallsThePageBackOnlyForItsOwnToken() {
        BaseWebView webView = show("/web/help").getWebView();
        // The op key contains & to show that it reaches the JavaScript callback unchanged.
        Intent result = new Intent("action_notify_cb_server")
                .putExtra("key_cb_native", true).putExtra("key_handle_id", "h1").putExtra("key_cb_op_key", "op&platform=2");

        // A copy carrying a foreign token leaves the original intent without one, and the page
        // gets no javascript: call.
        LocalBroadcastManager.getInstance(ApplicationInit.baseContext).sendBroadcast(new Intent(result).putExtra("key_token", "other"));
        ShadowLooper.idleMainLooper();
        assertFalse(Shadows.shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));

        LocalBroadcastManager.getInstance(ApplicationInit.baseContext)
                .sendBroadcast(result.putExtra("key_token", String.valueOf(webView.hashCode())));
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:$.WX.nativeCallback({\"handleId\":\"h1\", \"cbOpkey\":\"op&platform=2\"})",
                Shadows.shadowOf(webView).getLastLoadedUrl());
    }
}
