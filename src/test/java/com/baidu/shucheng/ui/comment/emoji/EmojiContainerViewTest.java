/*
 * Robolectric test of the emoji panel bound to a text field and a toggle button. Tapping the
 * button shows the panel. Tapping the first emoji types its bracketed tag at the cursor, and only
 * that tag becomes an image; the unknown tag [nope] typed before it stays plain text.
 */
package com.baidu.shucheng.ui.comment.emoji;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiContainerViewTest {

    @Test
    public void tappedEmojiIsTypedAsItsImageAndUnknownTagsStayText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText input = new EditText(activity);
        ImageView button = new ImageView(activity);
        EmojiContainerView panel = new EmojiContainerView(activity);
        // Both bindings come before the clicks, since the panel's toggle and typing act on the
        // bound views.
        panel.bindEditText(input);
        panel.bindEmojiButton(button);

        button.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        input.setText("Good [nope] ");
        // The cursor is placed at the end, so the emoji is appended rather than inserted at the
        // start.
        input.setSelection(input.length());
        ((ViewGroup) panel.getChildAt(0)).getChildAt(0).performClick();

        assertEquals("Good [nope] [顶]", input.getText().toString());
        ImageSpan[] images = ((Spanned) input.getText()).getSpans(0, input.length(), ImageSpan.class);
        assertEquals(1, images.length);
        // The single span starts three characters before the end, covering exactly the
        // three-character tag just typed.
        assertEquals(input.length() - 3, ((Spanned) input.getText()).getSpanStart(images[0]));
    }
}
