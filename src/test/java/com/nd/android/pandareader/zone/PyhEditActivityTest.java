/*
 * Checks the channel order editor. The activity gets its channels as the "edit_list" extra and
 * shows them in a drag list. Its done button saves each channel's new one-based position through
 * ChannelPrefs and finishes with RESULT_OK. The channel helper builds items titled "Channel " plus
 * the id. The touch helper sends one MotionEvent at the list's horizontal centre, so a drag plays
 * out as down, two moves and up. The test measures and lays the list out itself at 480 by 800 so
 * its rows have sizes to read. Without an extra, back finishes the activity and saves nothing.
 */
package com.nd.android.pandareader.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng91.util.ClickThrottle;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.zone.channel.ChannelItem;
import com.nd.android.pandareader.zone.channel.ChannelPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PyhEditActivityTest {

    private ActivityController<PyhEditActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static ChannelItem channel(String id) {
        // Only the id and a title are set: the id keys the saved position, and the title is what
        // the rows show.
        ChannelItem item = new ChannelItem();
        item.setId(id);
        ChannelPrefs.setTitle(item, "Channel " + id);
        return item;
    }

    private static void touch(View view, int action, float y) {
        // Down time and event time are both taken from uptimeMillis, so every synthetic event
        // looks like a fresh gesture at the current time.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        // MotionEvent.obtain takes events from a pool, so each one is recycled after it has been
        // dispatched.
        event.recycle();
    }

    @Test
    public void aDraggedChannelTakesItsNewPlaceAndDoneSavesTheOrder() {
        ArrayList<ChannelItem> channels = new ArrayList<>();
        channels.add(channel("p1"));
        channels.add(channel("p2"));
        channels.add(channel("p3"));
        controller = Robolectric.buildActivity(PyhEditActivity.class,
                new Intent().putExtra("edit_list", channels)).setup().visible();
        PyhEditActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.draglistview);
        // Exact measure specs give the list a fixed size; layout then creates and positions one
        // child per channel, which the child count of 3 relies on.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getChildCount());
        assertEquals("Channel p1", ((TextView) list.getChildAt(0).findViewById(R.id.titleEdit)).getText().toString());

        // the first row is dragged down onto the third
        float rowHeight = list.getChildAt(0).getHeight();
        // Touch points are row centres. With rows of height h, down at h/2 lands in row 0. The
        // moves pass row 1's centre at 1.5h and reach row 2's centre at 2.5h, where the finger
        // lifts.
        touch(list, MotionEvent.ACTION_DOWN, rowHeight / 2);
        touch(list, MotionEvent.ACTION_MOVE, rowHeight * 1.5f);
        touch(list, MotionEvent.ACTION_MOVE, rowHeight * 2.5f);
        touch(list, MotionEvent.ACTION_UP, rowHeight * 2.5f);
        // Idling the main looper runs work posted by the drop before the list is laid out again
        // and its rows are read.
        ShadowLooper.idleMainLooper();
        list.layout(0, 0, 480, 800);
        assertEquals("Channel p2", ((TextView) list.getChildAt(0).findViewById(R.id.titleEdit)).getText().toString());
        assertEquals("Channel p1", ((TextView) list.getChildAt(2).findViewById(R.id.titleEdit)).getText().toString());

        ClickThrottle.reset();
        activity.findViewById(R.id.right_view).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        Map positions = ChannelPrefs.loadPositions(activity);
        // After the drop the order is p2, p3, p1, so the one-based positions are p2 at 1, p3 at 2
        // and p1 at 3.
        assertEquals(3, positions.get("p1"));
        assertEquals(1, positions.get("p2"));
        assertEquals(2, positions.get("p3"));
    }

    @Test
    public void withoutAListBackSavesNothingAndCloses() {
        controller = Robolectric.buildActivity(PyhEditActivity.class).setup();
        PyhEditActivity activity = controller.get();
        // With no "edit_list" extra the list gets no adapter, so the editor has nothing to order.
        assertEquals(null, ((ListView) activity.findViewById(R.id.draglistview)).getAdapter());
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // The empty positions map shows that back saved nothing.
        assertTrue(ChannelPrefs.loadPositions(activity).isEmpty());
    }
}
