/*
 * Drags a RefreshGroup with synthetic touch events and checks that only a long pull fires the
 * header refresh listener and sets the refreshing state, which refreshComplete then clears.
 */
package com.baidu.shucheng91.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshGroupTest {

    /**
     * Sends a down event, ten evenly spaced moves 10 ms apart and an up event at 200 ms, all at x
     * = 10; going from 10 to 40, the moves land at 13, 16, and so on up to 40.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void pullPastTheHeaderRefreshesAndAShortPullDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshGroup group = new RefreshGroup(activity);
        group.addView(new View(activity));
        activity.setContentView(group);
        // A one-slot array lets the anonymous listener count its calls.
        final int[] refreshes = {0};
        group.setOnHeaderViewRefreshListener(new HeaderRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }
        });

        // A 30-pixel pull stays short of the header and must not refresh.
        drag(group, 10, 40);
        assertEquals(0, refreshes[0]);
        assertFalse(group.isRefreshing());

        // A 790-pixel pull goes past the header, so exactly one refresh is reported.
        drag(group, 10, 800);
        assertEquals(1, refreshes[0]);
        assertTrue(group.isRefreshing());

        group.refreshComplete();
        assertFalse(group.isRefreshing());
    }
}
