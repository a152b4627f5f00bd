/*
 * Puts WebLoginFragment onto a LoginActivity and checks that its WebView loaded the URL it was
 * given. The test then sends the local broadcast that marks a finished web login. The screen must
 * then show the success toast with the platform name, set RESULT_OK and finish. closeScreen
 * destroys the login screen after the test.
 */
package com.baidu.shucheng.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.UrlBuilder;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The older web login page: it loads its page, and the "logged in" broadcast closes the login screen. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<LoginActivity> login;

    @After
    public void closeScreen() {
        login.pause().stop().destroy();
    }

    @Test
    public void thePageLoadsAndTheLoggedInBroadcastClosesTheLogin() {
        // The login screen is built from an empty Intent, since only the fragment added below is
        // tested.
        login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
        LoginActivity activity = login.get();
        // UrlBuilder.build makes the full URL from a path, and the same value is compared with the
        // WebView's last load.
        String url = UrlBuilder.build("/web/help");
        WebLoginFragment page = WebLoginFragment.newInstance(url, "Weibo");
        // commitNow makes the fragment's view exist before the next line looks up the WebView.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        WebView web = page.getView().findViewById(R.id.book_store_webview);
        assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());

        // The action and the "extra_platform" extra are what the screen listens for; the platform
        // becomes the name in the toast.
        Intent loggedIn = new Intent("com.nd.android.readerpanda.loginedClose").putExtra("extra_platform", "Weibo");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(loggedIn);
        // LocalBroadcastManager.sendBroadcast delivers through the main looper, so the receiver
        // only runs once the looper is idled.
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.login_success, "Weibo"), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
