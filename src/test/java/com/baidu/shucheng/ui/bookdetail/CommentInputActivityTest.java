/*
 * Posts a chapter comment through CommentInputActivity and checks that the book service stored it
 * with the values the launcher passed; a second test checks that the send button follows whether
 * the content box is empty. open calls startWithChapter from a BaseActivity host, then builds the
 * screen from the intent Robolectric recorded, because started intents are recorded rather than
 * launched.
 */
package com.baidu.shucheng.ui.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.shucheng91.BaseActivity;
import com.google.gson.JsonObject;
import com.nd.android.pandareader.R;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentInputActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private CommentInputActivity open(int chapterId) {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Book "1002" and the chapter title are fixed; of the trailing numbers, the 4 is the value
        // later found in the stored row's star field.
        CommentInputActivity.startWithChapter(host, "1002", chapterId, "Chapter 1", 0, 4, 7);
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(CommentInputActivity.class, started).setup().get();
    }

    @Test
    public void postedCommentReachesTheBook() {
        CommentInputActivity activity = open(1);
        ((EditText) activity.findViewById(R.id.et_comment_title)).setText("Harbours");
        ((EditText) activity.findViewById(R.id.et_comment_content)).setText("  The salt trade reads true.  ");
        // Clicking right_text_view posts the comment; once the service has answered, the screen
        // finishes with RESULT_OK, which is what the next lines wait for and check.
        activity.findViewById(R.id.right_text_view).performClick();

        BookServiceRule.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<JsonObject> rows = service.service().store().filter("comments",
                c -> "The salt trade reads true.".equals(c.get("content").getAsString()));
        assertEquals(1, rows.size());
        assertEquals("1002", rows.get(0).get("bookId").getAsString());
        assertEquals("Harbours", rows.get(0).get("title").getAsString());
        assertEquals(4, rows.get(0).get("star").getAsInt());
        assertEquals(1, rows.get(0).get("chapterId").getAsInt());
    }

    @Test
    public void emptyCommentCannotBePosted() {
        CommentInputActivity activity = open(0);
        EditText content = activity.findViewById(R.id.et_comment_content);
        content.setText("text");
        assertTrue(activity.findViewById(R.id.right_text_view).isEnabled());
        // Clearing the content disables the button again, so the button's state is recomputed on
        // each edit rather than set once.
        content.setText("");
        assertFalse(activity.findViewById(R.id.right_text_view).isEnabled());
    }
}
