/*
 * Exercises OldBaseBookDetailActivity in two ways. One test opens it for book 1001, waits for the
 * name, cover and shelf picture to load from the book service, then adds the book to the shelf.
 * The other shows that an intent without "bookId" closes the screen with an error toast. The
 * controller is kept in a field so close can tear down whichever screen the test built.
 */
package com.baidu.shucheng.ui.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng91.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import bookservice.BookServiceRule;

/** The older detail screen (nothing starts it in the app: the test does, with the extras it reads). */
@RunWith(RobolectricTestRunner.class)
public class OldBaseBookDetailActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<OldBaseBookDetailActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void detailShowsTheBookAndAddsItToTheShelf() {
        controller = Robolectric.buildActivity(OldBaseBookDetailActivity.class,
                new Intent().putExtra("bookId", "1001")).create().start().postCreate(null);
        OldBaseBookDetailActivity activity = controller.get();
        ImageButton shelf = activity.findViewById(R.id.shelf_btn);
        // The shelf check that onResume starts ends by setting the button's picture anew.
        Drawable unchecked = shelf.getDrawable();
        controller.resume().visible();
        TextView name = activity.findViewById(R.id.book_detail_activity_book_name);
        ImageView cover = activity.findViewById(R.id.cover);
        // The drawable is compared by reference, so any new picture object counts, whatever it
        // shows.
        BookServiceRule.await(() -> name.getText().length() > 0 && cover.getDrawable() != null
                && shelf.getDrawable() != unchecked);

        assertEquals("The Lantern Road", name.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listView).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.author)).getText().length() > 0);

        shelf.performClick();
        // SHELF_TAG on the button marks the book as added; the toast is read only after the tag
        // appears.
        BookServiceRule.await(() -> OldBaseBookDetailActivity.SHELF_TAG.equals(shelf.getTag()));
        assertEquals(activity.getString(R.string.book_detail_add_shelf_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noBookIdClosesTheScreen() {
        // setup runs the whole lifecycle; the screen finishes during it because the intent carries
        // no bookId.
        controller = Robolectric.buildActivity(OldBaseBookDetailActivity.class, new Intent()).setup();

        assertTrue(controller.get().isFinishing());
        assertEquals(controller.get().getString(R.string.book_detail_error), ShadowToast.getTextOfLatestToast());
    }
}
