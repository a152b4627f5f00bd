/*
 * Exercises the WebViewClient that WebViewHelper.init installs on a BaseWebView. The link test
 * checks that ndaction, sms and alipays URLs become started intents, while an http page stays in
 * the web view. The page-event test checks that loading and error are shown in turn and that
 * tapping the error view reloads. setUp launches the app's Start screen and builds new views
 * before each test, then reads the installed client back through the shadow.
 */
package com.baidu.shucheng.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.shucheng.ui.view.webview.BaseWebView;
import com.baidu.shucheng91.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WebViewHelperTest {

    private Activity activity;
    private BaseWebView webView;
    private View loading;
    private View error;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        activity = Start.launch(Start.startIntent(null));
        webView = new BaseWebView(activity);
        loading = new View(activity);
        error = new View(activity);
        // The TextView and null fill the helper's other slots, which these tests do not check.
        new WebViewHelper(webView, new TextView(activity), null, loading, error).init();
        client = Shadows.shadowOf(webView).getWebViewClient();
    }

    @Test
    public void pageLinksGoToTheDispatcherOrTheSystem() {
        // callphone(10086) becomes an intent whose data is tel:10086.
        assertTrue(client.shouldOverrideUrlLoading(webView, "ndaction:callphone(10086)"));
        assertEquals("tel:10086", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());

        // The sms number becomes smsto:10086, and the query's body is URL-decoded into the
        // sms_body extra, so a%20b arrives as "a b".
        assertTrue(client.shouldOverrideUrlLoading(webView, "sms:10086?body=a%20b"));
        Intent sms = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("a b", sms.getStringExtra("sms_body"));

        // The alipays scheme is handed to an intent aimed at a fixed app package.
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?appId=1"));
        assertEquals("com.eg.android.AlipayGphone", Shadows.shadowOf(activity).getNextStartedActivity().getPackage());

        // an ordinary page is left to the web view
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/web/help"));
    }

    @Test
    public void failedPageShowsTheErrorViewAndItsTapReloads() {
        // The start of a page load shows the loading view.
        client.onPageStarted(webView, "http://127.0.0.1/web/none", null);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // An error (code -2) followed by the finish hides loading and shows the error view instead
        // of the page.
        client.onReceivedError(webView, -2, "host lookup", "http://127.0.0.1/web/none");
        client.onPageFinished(webView, "http://127.0.0.1/web/none");

        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
        // The reload count is read before the tap, so the check is relative to any reloads made
        // earlier.
        int reloads = Shadows.shadowOf(webView).getReloadInvocations();
        error.performClick();
        assertEquals(reloads + 1, Shadows.shadowOf(webView).getReloadInvocations());
    }
}
