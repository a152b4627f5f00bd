/*
 * Shows WeiboDialog on a plain host activity and checks that its WebView loaded the authorize
 * address. It then hands the page client a callback URL, as if the page had started loading it.
 * The shared callback records what the dialog reports into the test's fields: name and token on
 * success, a flag on cancel, the exception on error. The tencent case takes the token values from
 * the URL fragment and stores the open id in TencentPrefs; the sina case takes the error from the
 * query.
 */
package com.nd.android.pandareader.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.baidu.shucheng91.util.Views;
import com.nd.android.pandareader.share.auth.ShareAuthError;
import com.nd.android.pandareader.share.auth.ShareCallback;
import com.nd.android.pandareader.share.tencent.TencentPrefs;
import com.nd.android.pandareader.share.tencent.TencentToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The older sign-in dialog: its page's callback URL ends the sign-in (token saved) or reports the refusal. */
@RunWith(RobolectricTestRunner.class)
public class WeiboDialogTest {

    /**
     * Built and set up when the field is initialised, so each test instance gets a running host;
     * close tears it down.
     */
    private final ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
    private String name;
    private TencentToken token;
    private boolean cancelled;
    private Exception error;

    /**
     * The Bundle overload is left empty; the tests only check the success path that reports a name
     * and a token.
     */
    private final ShareCallback callback = new ShareCallback() {
        @Override
        public void onSuccess(Bundle values) {
        }

        @Override
        public void onSuccess(String userName, TencentToken tencentToken) {
            name = userName;
            token = tencentToken;
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }
    };

    @After
    public void close() {
        host.pause().stop().destroy();
    }

    /**
     * Shows the dialog, then idles so the page load is issued. It finds the WebView anywhere in
     * the dialog's window and checks it loaded the authorize address.
     */
    private WebView open(WeiboDialog dialog) {
        dialog.show();
        ShadowLooper.idleMainLooper();
        WebView web = Views.find(dialog.getWindow().getDecorView(), WebView.class);
        assertEquals("http://auth.example/authorize", shadowOf(web).getLastLoadedUrl());
        return web;
    }

    @Test
    public void tencentCallbackSavesTheTokenAndCloses() {
        // The tencent type takes an extra byte argument; the sina constructor below has none.
        WeiboDialog dialog = new WeiboDialog(host.get(), "http://auth.example/authorize", callback, WeiboType.tencent, (byte) 0);
        WebView web = open(dialog);
        // onPageStarted is called directly with the callback URL, so the dialog reacts to it with
        // no real page load.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://callback.example/#access_token=t0k&expires_in=3600"
                + "&openid=o1&openkey=k1&refresh_token=r1&state=s&name=reader41&nick=Reader", null);

        assertEquals("reader41", name);
        assertEquals("t0k", token.accessToken);
        // expires_in=3600 is parsed into a long.
        assertEquals(3600L, token.expiresIn);
        // openid=o1 is saved under OPEN_ID in the TencentPrefs file.
        assertEquals("o1", host.get().getSharedPreferences(TencentPrefs.PREFS, Context.MODE_PRIVATE).getString("OPEN_ID", null));
        // The dialog dismisses itself once the callback is handled.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sinaRefusalIsACancelAndOtherErrorsKeepTheirCode() {
        WeiboDialog dialog = new WeiboDialog(host.get(), "http://auth.example/authorize", callback, WeiboType.sina);
        WebView web = open(dialog);
        // error=access_denied is reported through onCancel, not onError.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://callback.example/?error=access_denied", null);
        assertTrue(cancelled);
        assertNull(error);
        assertFalse(dialog.isShowing());

        // A new dialog is needed because the first one dismissed itself.
        WeiboDialog again = new WeiboDialog(host.get(), "http://auth.example/authorize", callback, WeiboType.sina);
        web = open(again);
        // Any other error goes to onError as a ShareAuthError carrying the error_code number, for
        // example 21327 read back by getCode.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://callback.example/?error=expired&error_code=21327", null);
        assertEquals(21327, ((ShareAuthError) error).getCode());
    }
}
