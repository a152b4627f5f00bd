/*
 * Subscribes book 1002 through PushSubscriber, then opens BookNotifyManagerActivity with its
 * start() helper and checks that the book is listed with a "Subscribed" button. A tap on that
 * button unsubscribes, and its label turns back to "Subscribe". The RecyclerView is found by type
 * inside login_container. The list is measured and laid out by hand on each poll so that rows
 * filled from the service become children.
 */
package com.baidu.shucheng91.setting.push.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.push.PushSubscriber;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The update notices list the reader's subscribed books from the service; a tap unsubscribes. */
@RunWith(RobolectricTestRunner.class)
public class BookNotifyManagerActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Kept so that close() can end the screen; it stays null if the test fails before building it.
     */
    private ActivityController<BookNotifyManagerActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AccountManager.setLoggedIn(false);
    }

    @Test
    public void aSubscribedBookIsListedAndItsButtonUnsubscribes() {
        SignIn.bySmsCode(service, "13900001010", true);
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but must record the result.
        boolean[] subscribed = new boolean[1];
        PushSubscriber.subscribe(true, new PushSubscriber.PushCallback() {
            @Override
            public void onSuccess(boolean sub) {
                subscribed[0] = sub;
            }

            @Override
            public void onError() {
            }
        }, "1002");
        BookServiceRule.await(() -> subscribed[0]);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BookNotifyManagerActivity.start(caller);
        // start() only records the intent on the caller; the screen is built from it.
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        controller = Robolectric.buildActivity(BookNotifyManagerActivity.class, intent).setup();
        BookNotifyManagerActivity activity = controller.get();
        RecyclerView list = find(activity.findViewById(R.id.login_container), RecyclerView.class);
        assertNotNull(list);
        // Rows arrive after the service answers, so each poll lays the list out again before
        // reading its first child.
        BookServiceRule.await(() -> {
            layout(list);
            return list.getChildCount() > 0 && "Subscribed".contentEquals(subButton(list).getText());
        });
        // The first row shows book 1002's title as the service returns it.
        assertEquals("Salt and Iron", ((TextView) list.getChildAt(0).findViewById(R.id.book_notify_name)).getText().toString());

        subButton(list).performClick();
        BookServiceRule.await(() -> {
            layout(list);
            // Waits for the request to end as well as for the label, so the check does not pass
            // during loading.
            return !activity.isWaiting() && "Subscribe".contentEquals(subButton(list).getText());
        });
    }

    /**
     * The subscribe button of the first row; that row must exist.
     */
    private static TextView subButton(RecyclerView list) {
        return list.getChildAt(0).findViewById(R.id.book_notify_sub);
    }

    /**
     * An exact 1080 width and at most 1800 height, then placed in that box.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, 1800);
    }

    /**
     * Depth-first search that checks the view itself first, then its children in order, and
     * returns the first match or null.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
