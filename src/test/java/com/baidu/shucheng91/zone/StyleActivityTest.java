/*
 * Opens a style page for a URL path on the book service, waits for its form data, and checks the
 * title and a book row. The row is found by walking the list for a clickable group that shows the
 * book's name, then tapped with a real down and up touch sent through the activity, so the whole
 * touch path runs. Only one activity, the chapter list, may be started by that tap.
 * findRowWithText relies on collectTexts for the texts each clickable group shows.
 */
package com.baidu.shucheng91.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;
import com.baidu.shucheng91.zone.style.view.StyleLayout;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StyleActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void stylePageShowsItsTitleAndBooksAndATappedRowOpensTheChapterListOnce() {
        Intent intent = new Intent().putExtra("url", "/api/style/page?act=12&id=books");
        StyleActivity activity = Robolectric.buildActivity(StyleActivity.class, intent).setup().get();
        StyleLayout layout = activity.getStyleLayout();
        BookServiceRule.await(() -> layout.getNdStyleFormData() != null);
        // Runs the layout work the main looper holds before the views are read.
        ShadowLooper.idleMainLooper();

        assertEquals("Books", ((TextView) activity.findViewById(R.id.title_center_textview)).getText().toString());
        View row = findRowWithText(layout.getStyleListView(), "Salt and Iron");
        assertNotNull(row);
        // a finger's tap (down, up) on the row, through the screen
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // A point inside the row: a quarter of its width in and halfway down; for a row at (0,
        // 100) that is 400 wide and 80 high, that is (100, 140).
        float x = at[0] + row.getWidth() / 4f;
        float y = at[1] + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 50 ms after it went down, well under the long-press timeout, so the
        // touch reads as a tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ROChapterActivity.class.getName(), started.getComponent().getClassName());
        // A second start would mean the tap opened the chapter list twice.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    /** The clickable view (a list row) holding the text. */
    private static View findRowWithText(View view, String text) {
        // Children are searched before the group itself, so the innermost clickable group holding
        // the text wins; only groups are returned, never a lone TextView.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findRowWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
            if (view.hasOnClickListeners()) {
                List<String> texts = new ArrayList<>();
                collectTexts(view, texts);
                if (texts.contains(text)) {
                    return view;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> out) {
        // Only texts on screen count, so a hidden TextView holding the name does not make a match.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
