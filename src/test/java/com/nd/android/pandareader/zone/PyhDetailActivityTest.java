/*
 * Opens the detail activity on a URL from the test book service and checks what the loaded page
 * fills in. The open helper builds the activity with that URL as its "url" extra and keeps the
 * controller for the @After teardown. The text helper reads a TextView's current text. One test
 * waits for the page to load, checks its texts and header card, then checks that share starts
 * ShareMenuActivity carrying the page title. The other checks that a failing page shows the retry
 * area and leaves share disabled.
 */
package com.nd.android.pandareader.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bookservice.BookServiceRule;

import com.baidu.shucheng91.share.ShareMenuActivity;
import com.baidu.shucheng91.share.weibo.ShareInfo;
import com.baidu.shucheng91.util.ClickThrottle;
import com.nd.android.pandareader.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PyhDetailActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<PyhDetailActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private PyhDetailActivity open(String path) {
        // setup runs the activity through its creation steps, so the page load has been started by
        // the time the activity is returned.
        controller = Robolectric.buildActivity(PyhDetailActivity.class, new Intent().putExtra("url", service.url(path))).setup();
        return controller.get();
    }

    private static String text(PyhDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailShowsItsTextAndHeaderCardAndSharesThePage() {
        final PyhDetailActivity activity = open("/api/style/page?act=7003&id=pyhdetail");
        final View share = activity.findViewById(R.id.right_view);
        // The page fills in asynchronously, so the wait ends only when all four conditions hold
        // together: share enabled, title and card title visible, and a cover drawable set.
        BookServiceRule.await(() -> share.isEnabled() && activity.findViewById(R.id.title).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.leftTitle).getVisibility() == View.VISIBLE
                && ((ImageView) activity.findViewById(R.id.left_book_cover)).getDrawable() != null);
        assertEquals("Club pick", text(activity, R.id.name_label));
        assertEquals("Quiet Orbit", text(activity, R.id.title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
        // the header card: the first list item with show type 1
        assertEquals("The Lantern Road", text(activity, R.id.leftTitle));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.left_book_cover).getVisibility());

        // ClickThrottle is reset so that earlier clicks leave no state that could affect the share
        // click below.
        ClickThrottle.reset();
        share.performClick();
        // Robolectric records started activities instead of launching them; the next one taken
        // here must be the share menu.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ShareMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Quiet Orbit", ((ShareInfo) next.getSerializableExtra("shareData")).getTitle());
    }

    @Test
    public void aPageThatFailsShowsTheRetryPageAndSharesNothing() {
        final PyhDetailActivity activity = open("/api/pyh/nodetail?act=7003");
        final View retry = activity.findViewById(R.id.reloadbtn);
        // The retry button's parent is checked rather than the button itself, since the parent is
        // the view whose visibility is expected to become VISIBLE.
        BookServiceRule.await(() -> ((View) retry.getParent()).getVisibility() == View.VISIBLE);
        assertEquals(false, activity.findViewById(R.id.right_view).isEnabled());
    }
}
