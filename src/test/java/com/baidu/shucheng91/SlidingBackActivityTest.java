/*
 * Checks that the sliding layout of SlidingBackActivity closes the screen after a long swipe from
 * the left edge and keeps it open after a short one. swipe sends a down, twenty evenly spaced
 * moves and an up. It then runs computeScroll and the main looper frame by frame, so the settle
 * animation finishes before the assertions.
 */
package com.baidu.shucheng91;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.shucheng91.view.slideexpandable.SlidingFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SlidingBackActivityTest {

    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        for (int i = 1; i <= 20; i++) {
            // Step i of 20 lands at fromX plus i/20 of the distance; for 2 to 400, step 10 is at 2
            // + 398 * 10 / 20 = 201.
            float x = fromX + (toX - fromX) * i / 20;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, toX, 300, 0));
        // 100 rounds of 16 ms give 1.6 seconds of frames for the layout to scroll into place.
        for (int i = 0; i < 100; i++) {
            view.computeScroll();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void swipingFromTheLeftEdgePastAThirdClosesTheScreenAndAShortSwipeDoesNot() {
        SlidingBackActivity activity = Robolectric.buildActivity(SlidingBackActivity.class).setup().get();
        activity.setContentView(new View(activity));
        SlidingFrameLayout layout = activity.getSlidingLayout();
        // The layout is measured and laid out by hand at 480x800, so swipe distances have a real
        // width to compare against.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);

        // A swipe to 60 moves 58 px of 480, well under a third (160 px), so the screen stays.
        swipe(layout, 2, 60);
        assertFalse(activity.isFinishing());

        // A swipe to 400 moves 398 px, past 160 px, so the screen finishes.
        swipe(layout, 2, 400);
        assertTrue(activity.isFinishing());
    }
}
