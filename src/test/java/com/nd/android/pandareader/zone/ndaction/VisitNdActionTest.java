/*
 * Checks the visit link in two places. Inside ShowInfoBrowserActivity, opened on a service page,
 * the web view's client takes a visit link and loads its relative path from the service with mt,
 * mobilekey and sessionid appended. Sent through the dispatcher from the start activity with an
 * empty path, the link must start no ACTION_VIEW activity.
 */
package com.nd.android.pandareader.zone.ndaction;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class VisitNdActionTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void visitLinkOnAServicePageOpensTheServicePathInPlace() throws Exception {
        Intent intent = new Intent().putExtra("code_visit_url", service.url("/web/recharge"));
        ShowInfoBrowserActivity page = Robolectric.buildActivity(ShowInfoBrowserActivity.class, intent).setup().get();
        // The content frame's first child is the layout root, and the root's first child is taken
        // to be the page's WebView.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        WebView view = (WebView) root.getChildAt(0);
        // A true result means the client handled the link itself instead of letting the WebView
        // load it as a URL.
        assertTrue(Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "ndaction:visit(web/help?bookId=3)"));
        String loaded = Shadows.shadowOf(view).getLastLoadedUrl();
        // Only the part of the URL up to mobilekey= is compared, since the values after it are not
        // fixed; sessionid is only checked for being present.
        assertTrue(loaded, loaded.startsWith(service.url("/web/help?bookId=3&mt=4&mobilekey=")));
        assertTrue(loaded, loaded.contains("&sessionid="));

        // A visit link without a path opens nothing.
        Activity main = Start.launch(Start.startIntent(null));
        NdActionDispatcher.dispatch(main, "ndaction:visit()", "", null, null);
        // What the start opens (the shelf guide) may come in any order: look for a page view among them all.
        for (Intent started; (started = Shadows.shadowOf(main).getNextStartedActivity()) != null; ) {
            // Each started intent is drained and checked, so the order in which they were started
            // does not matter.
            assertNotEquals(Intent.ACTION_VIEW, started.getAction());
        }
    }
}
