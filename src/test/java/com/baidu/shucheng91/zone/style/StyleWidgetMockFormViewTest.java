/*
 * Opens the style screen on a widgets page served by the book service rule and waits for its form
 * data. It then searches the view tree for widget buttons by caption. findButton walks the tree
 * depth-first and asks hasText whether any TextView under a candidate button shows the exact
 * caption. Tapping the matched button must start the chapter list activity.
 */
package com.baidu.shucheng91.zone.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng91.zone.StyleActivity;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;
import com.baidu.shucheng91.zone.style.view.StyleLayout;
import com.baidu.shucheng91.zone.style.view.form.MockTabCooperateFormView;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StyleWidgetMockFormViewTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void widgetButtonsShowTheirCaptionsAndOneOpensTheChapterList() {
        Intent intent = new Intent().putExtra("url", "/api/style/page?act=12&id=widgets");
        StyleActivity activity = Robolectric.buildActivity(StyleActivity.class, intent).setup().get();
        StyleLayout layout = activity.getStyleLayout();
        // The layout reports non-null form data once the page is loaded; idling the looper then
        // applies queued view work before the search.
        BookServiceRule.await(() -> layout.getNdStyleFormData() != null);
        ShadowLooper.idleMainLooper();

        MockTabCooperateFormView lantern = findButton(layout, "The Lantern Road");
        assertNotNull(findButton(layout, "Clockwork Tide"));
        assertNotNull(lantern);
        lantern.performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ROChapterActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The widget button whose caption is the text. */
    private static MockTabCooperateFormView findButton(View view, String caption) {
        // A button matches when its caption appears anywhere in its subtree, and the first match
        // in depth-first order is returned.
        if (view instanceof MockTabCooperateFormView && hasText(view, caption)) {
            return (MockTabCooperateFormView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MockTabCooperateFormView found = findButton(group.getChildAt(i), caption);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * True for a TextView whose text equals the given string exactly; contentEquals compares a
     * styled CharSequence by its characters. Views that are neither TextViews nor groups yield
     * false.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
