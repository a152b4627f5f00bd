package com.nd.android.pandareader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.baidu.shucheng91.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class OpenURLActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void deepLinkOpensTheBookDetailRequest() throws Exception {
        Activity activity = Start.launch(Start.startIntent("your-wechat-app-id://bookId=1002&resType=5"));

        assertTrue(activity instanceof OpenURLActivity);
        assertTrue(activity.isFinishing());
        Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.shucheng.ui.common.CommWebViewActivity", page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url, url.startsWith(service.url("/api/book?restype=5&id=1002")));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Salt and Iron"));
        }
    }

    @Test
    public void linkOfAnotherTypeOpensNothing() throws Exception {
        Activity activity = Start.launch(Start.startIntent("your-wechat-app-id://bookId=1002&resType=7"));

        assertTrue(activity.isFinishing());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
