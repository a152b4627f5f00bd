/*
 * Checks that the personal zone's two link spans turn a tap into the right started activity:
 * ImageUrlSpan sends a pandareader navweb link to the web page screen, and SimpleUrlSpan sends a
 * tel link to the dialer. Each test taps the span on a bare TextView in a plain activity and reads
 * the next started intent.
 */
package com.baidu.shucheng91.zone.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UrlSpanTest {

    @Test
    public void aTappedPageLinkOpensTheWebPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The path parameter is percent-encoded in the link; the started url must hold it decoded.
        new ImageUrlSpan(activity, "pandareader://action/navweb?path=%2Fprofile%2Fcoupons").onClick(new TextView(activity));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.shucheng.ui.common.CommWebViewActivity", started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").contains("/profile/coupons"));
    }

    @Test
    public void aPhoneLinkOpensTheDialer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        text.setText("call 123");
        SimpleUrlSpan span = new SimpleUrlSpan(activity, "tel:123");
        // Characters 5 to 8 of "call 123" are the digits 123.
        span.setPosition(5, 8);
        span.onClick(text);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
    }
}
