/*
 * Opens ShareDialog2 for a book id against the test service. Book 1001 has share data, so the
 * dialog shows six targets, and the sixth copies a link containing the id to the clipboard. Book
 * 9999 has none, so an error toast appears and the dialog never shows.
 */
package com.baidu.shucheng91.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class ShareDialog2Test {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void bookSharePanelCopiesTheBooksLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialog2 dialog = new ShareDialog2(activity, null, "1001", false);
        dialog.openShareDialog();
        // The share data is fetched asynchronously, so the test waits for the dialog to show.
        BookServiceRule.await(dialog::isShowing);
        RecyclerView platforms = dialog.findViewById(R.id.share_view);
        platforms.measure(0, 0);
        // Measuring with spec 0 (unspecified) and laying out creates the view holders that
        // findViewHolderForAdapterPosition reads.
        platforms.layout(0, 0, 1080, 600);
        assertEquals(6, platforms.getAdapter().getItemCount());

        // the sixth target: copy the link
        ClickThrottle.reset();
        // Adapter position 5 is the sixth target.
        platforms.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.share_item_container).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The link is the assertion message, so a failure shows what was copied.
        assertTrue(link, link.contains("1001"));
        assertEquals(activity.getString(R.string.share_copy_link_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookWithoutShareDataIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialog2 dialog = new ShareDialog2(activity, null, "9999", false);
        dialog.openShareDialog();
        // Waits for any toast, then checks that it is the share error.
        BookServiceRule.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.error_share), ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());
    }
}
