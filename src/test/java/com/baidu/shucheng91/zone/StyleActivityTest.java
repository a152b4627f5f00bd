package com.baidu.shucheng91.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
    public void stylePageShowsItsTitleAndBooksAndARowOpensTheChapterList() {
        Intent intent = new Intent().putExtra("url", "/api/style/page?act=12&id=books");
        StyleActivity activity = Robolectric.buildActivity(StyleActivity.class, intent).setup().get();
        StyleLayout layout = activity.getStyleLayout();
        BookServiceRule.await(() -> layout.getNdStyleFormData() != null);
        ShadowLooper.idleMainLooper();

        assertEquals("Books", ((TextView) activity.findViewById(R.id.title_center_textview)).getText().toString());
        View row = findRowWithText(layout.getStyleListView(), "Salt and Iron");
        assertNotNull(row);
        row.performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ROChapterActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The clickable view (a list row) holding the text. */
    private static View findRowWithText(View view, String text) {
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
