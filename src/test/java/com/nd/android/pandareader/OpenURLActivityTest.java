/*
 * Starts the app with link intents built by the Start helper and checks where each one leads. A
 * link with one resource type opens the book detail screen, which loads the book name from the
 * book service rule. A link with another type, or with an empty type, finishes the link screen
 * without starting anything.
 */
package com.nd.android.pandareader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.baidu.shucheng.ui.bookdetail.BookDetailActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class OpenURLActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /** The link's screen finishes at once and hands on: the start shows the book's detail. */
    @Test
    public void deepLinkOpensTheBooksDetail() throws Exception {
        // launchController returns the controller of the screen the link ends on, here the detail
        // screen, so the test can read its views and destroy it.
        ActivityController<? extends Activity> detail = Start.launchController(
                Start.startIntent("your-wechat-app-id://bookId=1002&resType=5"));

        assertTrue(detail.get() instanceof BookDetailActivity);
        TextView name = detail.get().findViewById(R.id.book_name);
        // The detail name arrives from the book service, so the test polls until the text is
        // non-empty.
        BookServiceRule.await(() -> name.getText().length() > 0);
        assertEquals("Salt and Iron", name.getText().toString());
        detail.pause().stop().destroy();
    }

    @Test
    public void linkOfAnotherTypeOpensNothing() throws Exception {
        // Here launch returns the link activity itself, which must be finishing and must have
        // started no further activity.
        Activity activity = Start.launch(Start.startIntent("your-wechat-app-id://bookId=1002&resType=7"));

        assertTrue(activity.isFinishing());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void linkWithAnEmptyTypeOpensNothing() throws Exception {
        // An empty type is treated like an unknown one: the link screen finishes and starts no
        // activity.
        ActivityController<? extends Activity> link = Start.launchController(
                Start.startIntent("your-wechat-app-id://bookId=1002&resType="));

        assertTrue(link.get().isFinishing());
        assertNull(Shadows.shadowOf(link.get()).getNextStartedActivity());
        link.pause().stop().destroy();
    }
}
