/*
 * Opens the WeChat link handler with a view intent for a given link and checks where it forwards.
 * open() builds the handler, asserts it finished itself during set-up whatever the link, and
 * returns the page it started, or null. The rule's url() gives the book service address the
 * forwarded web address must start with.
 */
package com.baidu.shucheng91.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.baidu.shucheng.ui.common.CommWebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class WXURLActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private static Intent open(String link) {
        WXURLActivity activity = Robolectric.buildActivity(WXURLActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // The handler closes itself in every case, even when it starts nothing.
        assertTrue(activity.isFinishing());
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void searchLinkFromWeChatOpensTheSearchPage() {
        Intent page = open("pandareader:///web/help?href=1&bookid=1001");

        assertEquals(CommWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("search", page.getStringExtra("button_type"));
        String url = page.getStringExtra("url");
        // The web page gets the service address of the link's path with its href pair kept.
        assertTrue(url, url.startsWith(service.url("/web/help?href=1")));
        // The bookid pair of the link does not reach the web address.
        assertTrue(url, !url.contains("bookid=1001"));
    }

    @Test
    public void linkOfAnotherSchemeIsIgnored() {
        // An http link is not forwarded: nothing is started.
        assertNull(open("http://example.org/?href=1"));
    }
}
