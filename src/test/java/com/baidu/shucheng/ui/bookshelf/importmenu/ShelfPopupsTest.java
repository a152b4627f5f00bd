/*
 * Tests the sort and view-mode popups against a bare Activity. Its content is a header holding the
 * three sort-label ids, and a handler registered on BookshelfManager records the what of each
 * message it receives. A sort choice saves sort 1, unlocks sorting, closes the popup, and sends
 * 118 plus exactly one 109, which arrives last. Locking the order sends nothing. A view-mode
 * choice clears need-last-read and sends only 100. tearDown unregisters the handler.
 */
package com.baidu.shucheng.ui.bookshelf.importmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.ClickThrottle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShelfPopupsTest {
    private Activity activity;
    /**
     * Filled on the main looper, so it shows messages only after the looper has been idled.
     */
    private final List<Integer> messages = new ArrayList<>();

    @Before
    public void setUp() {
        ClickThrottle.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the shelf's header with its sort labels
        LinearLayout header = new LinearLayout(activity);
        // Gives the views with these ids something to find in the activity's layout.
        for (int id : new int[]{R.id.sort_tip, R.id.sort_hint, R.id.sort_selected}) {
            TextView label = new TextView(activity);
            label.setId(id);
            header.addView(label);
        }
        activity.setContentView(header);
        // Bound to the main looper, so messages reach the list only when that looper runs.
        BookshelfManager.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
    }

    @After
    public void tearDown() {
        // Cleared so the shared manager does not keep this test's handler and list for later
        // tests.
        BookshelfManager.getInstance().setHandler(null);
    }

    @Test
    public void aSortChoiceIsSavedAndTheShelfReloads() {
        ReaderSettings.setLockSort(true);
        SortPopup popup = new SortPopup(activity);
        popup.show();
        popup.getContentView().findViewById(R.id.menu_sort_by_time_latest).performClick();
        // Advances the clock 400 ms and runs everything due in that time, which delivers delayed
        // as well as immediate messages.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);

        assertFalse(popup.isShowing());
        assertEquals(1, ReaderSettings.getSort());
        // Lock was set at the start of the test, so picking a sort turns it off.
        assertFalse(ReaderSettings.isLockSort());
        // 118 at once (the popup's own dismiss listener sends it too), one delayed 109 last
        assertTrue(messages.contains(118));
        assertEquals(109, (int) messages.get(messages.size() - 1));
        // A count of 1 means the dismiss path and the click path together still produce a single
        // 109.
        assertEquals(1, messages.stream().filter(m -> m == 109).count());
    }

    @Test
    public void lockingTheOrderReloadsNothing() {
        ReaderSettings.setLockSort(false);
        SortPopup popup = new SortPopup(activity);
        popup.show();
        popup.getContentView().findViewById(R.id.menu_sort_lock_folder).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);

        assertTrue(ReaderSettings.isLockSort());
        // Even after 400 ms, no message was sent at all.
        assertTrue(messages.isEmpty());
    }

    @Test
    public void theViewModeChoiceIsSaved() {
        ReaderSettings.setNeedLastRead(true);
        ViewModePopup popup = new ViewModePopup(activity);
        popup.show();
        // This popup's content is reached through the latest popup window the application's shadow
        // recorded.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bookshelf_view_option_2nd).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(ReaderSettings.isNeedLastRead());
        // Exactly one message, 100.
        assertEquals(List.of(100), messages);
    }
}
