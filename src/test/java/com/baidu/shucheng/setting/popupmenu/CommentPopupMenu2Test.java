/*
 * Opens online chapters through OpenedBooks and taps the chapter-end block that TextDraw reports
 * for the last page. The tests then check the comment dialog, the launches of sign-in and comment
 * input, and the likes stored by BookServiceRule's service. Comments are seeded into the service's
 * "comments" store before a chapter is opened, so the dialog can fetch them. In these tests end[0]
 * is the like area and end[1] the comment area. tearDown signs out and deletes the chapter files
 * ChapterLoader keeps for books 5193 and 5101, so each test loads chapters from the service again.
 */
package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.bookdetail.CommentInputActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import bookservice.BookServiceRule;

/** The block at the end of an online chapter's last page: its comments (CommentPopupMenu2) and its like. */
@RunWith(RobolectricTestRunner.class)
public class CommentPopupMenu2Test {
    /**
     * Chapter index 0 of book 5193; comments seeded with chapter id "1" are listed at this
     * chapter's end.
     */
    private static final String LINK = "ndaction:readonline(/book/read?bookid=5193&name=Fog%20Bell&chapterindex=0)";
    /** A book of the store (comments can be posted on it), at its first chapter. */
    private static final String STORE_BOOK = "ndaction:readonline(/book/read?bookid=5101&name=Signal%20Line&chapterindex=0)";

    @Rule
    public BookServiceRule service = new BookServiceRule();
    @Rule
    public OpenedBooks books = new OpenedBooks();

    @After
    public void tearDown() {
        books.close();
        // Signing out here keeps a test that signs in from leaving the next test signed in.
        AccountManager.setLoggedIn(false);
        ChapterLoader.getChapterFile("5193", "0").delete();
        ChapterLoader.getChapterFile("5193", "1").delete();
        ChapterLoader.getChapterFile("5193", "2").delete();
        ChapterLoader.getChapterFile("5101", "0").delete();
    }

    private JsonObject comment(String user, String content) {
        // Defaults to chapter id "1", the chapter that LINK opens.
        return comment("1", user, content);
    }

    private JsonObject comment(String chapterId, String user, String content) {
        JsonObject row = new JsonObject();
        row.addProperty("bookId", "5193");
        row.addProperty("chapterId", chapterId);
        row.addProperty("userId", user);
        row.addProperty("title", "Fog Bell");
        row.addProperty("content", content);
        row.addProperty("time", "2026-12-01 08:00:00");
        // The store returns the row it saved, including the "id" that a later test reads.
        return service.service().store().add("comments", row);
    }

    private static Intent lastStarted(TextViewerActivity reader) {
        Intent last = null;
        // Drains the queue of started activities and keeps the last one. It returns null if
        // nothing was started.
        for (Intent next; (next = shadowOf(reader).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    @Test
    public void theChapterEndsCommentsListTheChaptersCommentsWhereALikeAsksForSignIn() {
        // Signed out, so liking a comment must send the user to sign in.
        AccountManager.setLoggedIn(false);
        comment("u2", "The bell scene stays with me");
        comment("u3", "Fog as a character");
        TextViewerActivity reader = books.openLink(LINK, "keeper wrote").get();
        TextDraw page = ReaderTestBooks.findTextDraw(reader.getWindow().getDecorView());
        RectF[] end = page.getChapterEndBlock();
        // A last page with no chapter-end block would return null here.
        assertNotNull(end);

        ReaderTestBooks.touch(reader, page, end[1].centerX(), end[1].centerY(), 0);
        // Picks the showing CommentPopupMenu2 among all dialogs shown so far; get() throws if none
        // is showing.
        CommentPopupMenu2 menu = (CommentPopupMenu2) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof CommentPopupMenu2 && d.isShowing()).findFirst().get();
        RecyclerView list = menu.findViewById(R.id.comment_list_view);
        // the chapter's two comments and the loading row
        BookServiceRule.await(() -> list.getAdapter().getItemCount() == 3);
        // The list is measured and laid out by hand at 480 by 800, so the RecyclerView creates
        // child rows the test can click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        // The comment added last comes first in the list.
        assertEquals("Fog as a character", ((TextView) row.findViewById(R.id.comment_idea_content)).getText().toString());

        row.findViewById(R.id.comment_good_count).performClick();
        // Liking while signed out starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), lastStarted(reader).getComponent().getClassName());
        menu.findViewById(R.id.commont_write_to_replay_btn).performClick();
        // Even signed out, the write button leads to the comment input screen.
        assertEquals(CommentInputActivity.class.getName(), lastStarted(reader).getComponent().getClassName());
    }

    @Test
    public void aChapterWithoutCommentsOpensTheCommentInputForThatChapterAtOnceAndListsTheCommentPostedThere() {
        ActivityController<TextViewerActivity> opened = books.openLink(STORE_BOOK, "Readera's online chapter");
        TextViewerActivity reader = opened.get();
        TextDraw page = ReaderTestBooks.findTextDraw(reader.getWindow().getDecorView());
        RectF[] end = page.getChapterEndBlock();

        ReaderTestBooks.touch(reader, page, end[1].centerX(), end[1].centerY(), 0);
        // With no comments on the chapter, the tap opens the input screen directly and no comment
        // dialog is shown.
        Intent input = lastStarted(reader);
        assertEquals(CommentInputActivity.class.getName(), input.getComponent().getClassName());
        assertEquals("Chapter 1: The Signal", input.getStringExtra("chapterName"));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CommentPopupMenu2 && d.isShowing()));
        // keep hands the input activity to OpenedBooks so the rule tracks it.
        CommentInputActivity write = books.keep(Robolectric.buildActivity(CommentInputActivity.class, input).setup()).get();
        ((EditText) write.findViewById(R.id.et_comment_content)).setText("The relay never sleeps");
        write.findViewById(R.id.right_text_view).performClick();
        // The input activity finishes once the comment has been posted.
        BookServiceRule.await(write::isFinishing);

        // the chapter's end, opened again, lists the comment written there
        books.close(opened);
        reader = books.openLink(STORE_BOOK, "Readera's online chapter").get();
        page = ReaderTestBooks.findTextDraw(reader.getWindow().getDecorView());
        end = page.getChapterEndBlock();
        ReaderTestBooks.touch(reader, page, end[1].centerX(), end[1].centerY(), 0);
        RecyclerView list = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CommentPopupMenu2 && d.isShowing())
                .findFirst().get().findViewById(R.id.comment_list_view);
        // The one posted comment plus the loading row gives 2.
        BookServiceRule.await(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void theChapterEndsLikeAndACommentsLikeReachTheService() {
        // Signs in through the SMS-code flow and keeps the signed-in user's id for the like
        // lookups below.
        String user = SignIn.bySmsCode(service, "13800005193", true).getUserId();
        // Seeded under chapter id "3", which is the id that chapter index 2, opened next, uses in
        // its stored like.
        String commentId = comment("3", "u2", "Stars at last").get("id").getAsString();
        TextViewerActivity reader = books.openLink(LINK.replace("chapterindex=0", "chapterindex=2"), "stars came out").get();
        TextDraw page = ReaderTestBooks.findTextDraw(reader.getWindow().getDecorView());
        RectF[] end = page.getChapterEndBlock();

        ReaderTestBooks.touch(reader, page, end[0].centerX(), end[0].centerY(), 0);
        // Exactly one chapter_likes row must exist for this user, book and chapter with "on" set
        // to true.
        BookServiceRule.await(() -> service.service().store().filter("chapter_likes", l -> user.equals(l.get("userId").getAsString())
                && "5193".equals(l.get("bookId").getAsString()) && "3".equals(l.get("chapterId").getAsString())
                && l.get("on").getAsBoolean()).size() == 1);

        ReaderTestBooks.touch(reader, page, end[1].centerX(), end[1].centerY(), 0);
        CommentPopupMenu2 menu = (CommentPopupMenu2) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof CommentPopupMenu2 && d.isShowing()).findFirst().get();
        RecyclerView list = menu.findViewById(R.id.comment_list_view);
        // One comment plus the loading row gives 2.
        BookServiceRule.await(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The first row is the seeded comment, so its like must be stored under that comment's id.
        list.getChildAt(0).findViewById(R.id.comment_good_count).performClick();
        BookServiceRule.await(() -> service.service().store().filter("comment_likes", l -> commentId.equals(l.get("commentId").getAsString())
                && user.equals(l.get("userId").getAsString()) && l.get("on").getAsBoolean()).size() == 1);
    }
}
