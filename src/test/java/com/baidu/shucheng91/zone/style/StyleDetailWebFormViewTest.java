/*
 * Opens the style screen on a detail page served by the book service rule and waits for the book
 * title view to appear. It then checks the title and the collect caption, taps share, and inspects
 * the intent that opens the share menu.
 */
package com.baidu.shucheng91.zone.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.share.ShareMenuActivity;
import com.baidu.shucheng91.share.weibo.ShareInfo;
import com.baidu.shucheng91.zone.StyleActivity;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StyleDetailWebFormViewTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void aBookDetailFormShowsTheBookAndItsShareButtonOpensTheShareMenu() {
        Intent intent = new Intent().putExtra("url", "/api/style/page?act=12&id=detail");
        StyleActivity activity = Robolectric.buildActivity(StyleActivity.class, intent).setup().get();
        // Page data arrives asynchronously from the book service, so the test polls until the book
        // view exists; reading it earlier would call getText on a null view.
        BookServiceRule.await(() -> activity.findViewById(R.id.book) != null);
        assertEquals("The Lantern Road", ((TextView) activity.findViewById(R.id.book)).getText().toString());
        assertEquals(activity.getString(R.string.add_collect),
                ((TextView) activity.findViewById(R.id.style_book_item_collect)).getText().toString());

        activity.findViewById(R.id.style_book_item_share).performClick();
        Intent share = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareMenuActivity.class.getName(), share.getComponent().getClassName());
        // The share menu receives its content as a serializable extra, and both the title and the
        // body text must carry the book name.
        ShareInfo data = (ShareInfo) share.getSerializableExtra("shareData");
        assertEquals("The Lantern Road", data.getTitle());
        assertTrue(data.getContent().contains("The Lantern Road"));
    }
}
