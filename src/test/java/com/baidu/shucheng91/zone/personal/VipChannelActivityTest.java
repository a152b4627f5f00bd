/*
 * Checks the VIP channel page two ways: started through VipChannelHelper from a host activity,
 * with the page built from the intent the host started, and built with no intent data at all. The
 * first test lays out the decor view at a fixed size on each poll and searches its view tree with
 * shows for the expected book titles and header text, then taps the header button. ClickThrottle
 * is reset before every test, and every controller kept in screens is closed after it, newest
 * first.
 */
package com.baidu.shucheng91.zone.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.ui.member.PurchaseMemberActivity;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The VIP channel page: fetched through VipChannelHelper, its header and the VIP books it lists. */
@RunWith(RobolectricTestRunner.class)
public class VipChannelActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Controllers in build order, so the page is closed before the host that started it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void forgetEarlierTaps() {
        ClickThrottle.reset();
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string; a partial match
     * does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theChannelShowsTheVipHeaderAndListsTheVipBooks() {
        ActivityController<BaseActivity> host = Robolectric.buildActivity(BaseActivity.class).setup();
        screens.add(host);
        VipChannelHelper.getInstance().startVipChannel(host.get());
        // The helper fetches the channel before starting the page, so the test waits both for the
        // host to stop waiting and for a started intent; peek leaves the intent in place for the
        // next line.
        BookServiceRule.await(() -> !host.get().isWaiting() && shadowOf(host.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(VipChannelActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<VipChannelActivity> controller = Robolectric.buildActivity(VipChannelActivity.class, intent).setup();
        screens.add(controller);
        VipChannelActivity page = controller.get();
        View root = page.getWindow().getDecorView();
        // Measures and lays out on every poll, at 1080 by 4000 pixels, so rows bound after the
        // data arrives are laid out before the search.
        BookServiceRule.await(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
            return shows(root, "Quiet Orbit") && shows(root, "Clockwork Tide") && !page.isWaiting();
        });
        assertTrue(shows(root, "Become a VIP member"));
        // The title bar's right text reads the open_member string.
        assertEquals(page.getString(R.string.open_member), ((TextView) page.findViewById(R.id.right_text)).getText().toString());

        // The header's button opens the VIP purchase page.
        ClickThrottle.reset();
        page.findViewById(R.id.btn_container).performClick();
        Intent purchase = shadowOf(page).getNextStartedActivity();
        assertNotNull(purchase);
        assertEquals(PurchaseMemberActivity.class.getName(), purchase.getComponent().getClassName());
    }

    @Test
    public void withoutItsDataThePageClosesWithAMessage() {
        // It finishes in onCreate, so the framework goes on to onDestroy only.
        ActivityController<VipChannelActivity> controller = Robolectric.buildActivity(VipChannelActivity.class).create();
        // With no intent data the page finishes during create.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        // Checked after destroy; the toast was shown when the page found no data.
        assertEquals(controller.get().getString(R.string.data_exception), ShadowToast.getTextOfLatestToast());
    }
}
