package com.baidu.shucheng.ui.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.shucheng91.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class BaseBookDetailActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<BookDetailActivity> controller;

    /** The screen leaves the account listeners it joined (later tests sign in). */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** The intent openBookDetail makes for a text book opens the book detail screen. */
    private BaseBookDetailActivity open(String bookId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BaseBookDetailActivity.openBookDetail(caller, bookId, null);
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(BookDetailActivity.class, started).setup();
        return controller.get();
    }

    @Test
    public void detailShowsTheBookFromTheBookService() {
        BaseBookDetailActivity activity = open("1001");
        TextView name = activity.findViewById(R.id.book_name);
        BookServiceRule.await(() -> name.getText().length() > 0);

        assertEquals("The Lantern Road", name.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_book_detail).getVisibility());
    }

    /** The comment preview shows the book's newest comments from /api/comment/list. */
    @Test
    public void detailPreviewsTheBooksComments() {
        BaseBookDetailActivity activity = open("1001");
        FullShowListView comments = activity.findViewById(R.id.ndl_comment_list);
        BookServiceRule.await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 3);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_head).getVisibility());
        assertEquals("The ferry chapter is my favourite.",
                ((CommentListBean.BookCommentListBean) comments.getAdapter().getItem(2)).getCm_content());
    }

    @Test
    public void bookOffTheShelfShowsTheOfflineMessage() {
        BaseBookDetailActivity activity = open("9999");
        TextView message = activity.findViewById(R.id.text);
        BookServiceRule.await(() -> message.isShown());

        assertEquals(activity.getString(R.string.book_detail_book_offline), message.getText().toString());
        assertTrue(activity.findViewById(R.id.lv_book_detail).getVisibility() != View.VISIBLE);
    }
}
