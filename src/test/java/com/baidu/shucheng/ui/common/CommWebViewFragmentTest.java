/*
 * Hosts CommWebViewFragment in a bare BaseActivity and checks two things: the URL the web view
 * loads, which is the path built by UrlBuilder, and the toast shown when a local broadcast carries
 * this web view's token. The host controller is a field so that @After can tear it down.
 */
package com.baidu.shucheng.ui.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.UrlBuilder;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The older web page fragment (a test hosts it; the web screens host WebFragment): it loads its page
 * once visible, and a share answer addressed to its web view is told with a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class CommWebViewFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<BaseActivity> host;

    @After
    public void closeScreen() {
        // Tears down the host, which also removes the fragment and its broadcast receiver, so
        // later tests' broadcasts find no listener.
        host.pause().stop().destroy();
    }

    @Test
    public void thePageLoadsAndAShareAnswerIsTold() {
        host = Robolectric.buildActivity(BaseActivity.class).setup();
        Bundle arguments = new Bundle();
        arguments.putString("url", "/web/help");
        CommWebViewFragment page = CommWebViewFragment.newInstance(arguments);
        // The hint is set before the fragment is added, so the fragment is already visible when
        // its view is created.
        page.setUserVisibleHint(true);
        // commitNow runs the transaction at once, so the fragment's view exists on the next line.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        WebView web = page.getView().findViewById(R.id.book_store_webview);
        // The expected URL is built by the same UrlBuilder call from the same path.
        assertEquals(UrlBuilder.build("/web/help"), shadowOf(web).getLastLoadedUrl());

        // The token is the web view's hash code as a string; this is how the answer is addressed
        // to this one web view.
        Intent shared = new Intent("action_notify_cb_server").putExtra("key_token", String.valueOf(web.hashCode()));
        LocalBroadcastManager.getInstance(ApplicationInit.appContext).sendBroadcast(shared);
        // LocalBroadcastManager delivers through the main looper, so the looper is run before the
        // toast is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(host.get().getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }
}
