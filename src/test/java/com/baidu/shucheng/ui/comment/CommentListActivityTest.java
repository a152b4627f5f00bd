/*
 * Robolectric tests of the comment screens, reached as a reader goes: start screen, Store tab,
 * book card, book detail, and then either all comments or one comment's screen. The helpers lay
 * views out at fixed sizes so rows exist and report being shown. tap climbs to a clickable
 * ancestor and clears the click throttle. follow turns the last started intent into a built,
 * visible activity, tracked for closing. Each test checks both the screens and the JSON rows in
 * the BookServiceRule's store, in the comments, comment_likes and comment_reports tables. A test
 * signs in through SignIn, and the account is signed out after it.
 */
package com.baidu.shucheng.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.bookdetail.BookDetailActivity;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.OpenedScreens;
import com.baidu.shucheng91.util.Views;
import com.google.gson.JsonObject;
import com.nd.android.pandareader.R;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private final OpenedScreens screens = new OpenedScreens();

    /**
     * Closes the screens, so their comment listeners do not hear later tests' changes: a screen left
     * open reloads on them, and its loading dialog, added to an earlier test's window manager,
     * throws "has already been added to the window manager" on the second reload.
     */
    @After
    public void closeAndSignOut() {
        screens.closeAll();
        AccountManager.setLoggedIn(false);
    }

    /** As a reader goes: the launcher's start screen, its Store tab, then the book's card (its detail). */
    private BookDetailActivity openDetail(String bookTitle) throws Exception {
        // Clears the queue of started activities after the launch, so that follow, which reads the
        // next started intent, gets the detail screen's intent and not one from the launch.
        Activity main = Start.launch(Start.startIntent(null));
        View screen = main.getWindow().getDecorView();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(shown(screen, main.getString(R.string.store_tab)));
        View[] card = new View[1];
        // The lambda stores its find in the one-element array, because it cannot assign a local;
        // await retries until the Store tab has shown the card.
        BookServiceRule.await(() -> (card[0] = shown(screen, bookTitle)) != null);
        tap(card[0]);
        return follow(main, BookDetailActivity.class);
    }

    /** The book's detail, then its "All comments" (shown when the book has more comments than the preview). */
    private CommentListActivity openAllComments(String bookTitle) throws Exception {
        // The "All comments" view is waited for, because it only shows once the detail knows that
        // there are more comments than the preview holds.
        BookDetailActivity detail = openDetail(bookTitle);
        TextView all = detail.findViewById(R.id.tv_comment_count);
        BookServiceRule.await(() -> all.isShown());
        tap(all);
        return follow(detail, CommentListActivity.class);
    }

    /** The book's detail, then its comment 5 in the detail's comment preview (the comment's screen, the detail below it). */
    private CommentListActivity openComment(String bookTitle) throws Exception {
        BookDetailActivity detail = openDetail(bookTitle);
        // the book's comment 5 (other tests' newer comments may come first)
        View[] comment = new View[1];
        // Matches by the start of the comment's text rather than by position, because newer
        // comments from other tests can come before it.
        BookServiceRule.await(() -> (comment[0] = Views.find(detail.getWindow().getDecorView(), TextView.class,
                v -> v.isShown() && v.getText().toString().startsWith("The salt ledger scene"))) != null);
        tap(comment[0]);
        return follow(detail, CommentListActivity.class);
    }

    /** Opens the screen that the caller started last, as the system would, and keeps it for closing. */
    private <T extends Activity> T follow(Activity caller, Class<T> type) {
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // visible() attaches the views to a window, which the isShown checks in the helpers rely
        // on.
        return screens.track(Robolectric.buildActivity(type, started).setup().visible()).get();
    }

    private static void tap(View view) {
        // Climbs to the nearest clickable ancestor, since a text inside a card does not take
        // clicks itself; if no ancestor is clickable, the loop ends in an exception.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        com.baidu.shucheng91.util.ClickThrottle.reset();
        view.performClick();
    }

    /** The shown text view with this text in the laid-out screen, or null. */
    private static View shown(View screen, String text) {
        // A tall, exact layout makes lists create and place their rows far down the screen, so
        // texts there can be found and report being shown.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 6000);
        return Views.find(screen, TextView.class, v -> v.isShown() && text.contentEquals(v.getText()));
    }

    private static RecyclerView list(CommentListActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /** The row at an adapter position, laid out. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only finds bound rows, so the list is laid out first; a
        // position still past the 4000-pixel height has no holder and throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the service's stored rows of one table that pass the test.
     */
    private List<JsonObject> rows(String table, java.util.function.Predicate<JsonObject> test) {
        return service.service().store().filter(table, test);
    }

    @Test
    public void replyIsSentAndShownButAnEmptyOneIsRefused() throws Exception {
        // The stored reply below is expected to carry this reader's user id, u1.
        SignIn.bySmsCode(service, "13800000001");
        CommentListActivity activity = openComment("Salt and Iron");
        BookServiceRule.await(() -> activity.findViewById(R.id.layout_input).getVisibility() == View.VISIBLE);
        EditText input = activity.findViewById(R.id.et_content);

        // Text of spaces only counts as empty: a toast refuses it and nothing is sent.
        input.setText("   ");
        activity.findViewById(R.id.tv_send).performClick();
        assertEquals(activity.getString(R.string.input_not_null), ShadowToast.getTextOfLatestToast());

        input.setText("The tally marks, too.");
        // Moves the main looper's clock on by a second, so work posted within that time runs
        // before the second send.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(R.id.tv_send).performClick();
        // The send is asynchronous, so the test waits until the store holds the reply before
        // reading it.
        BookServiceRule.await(() -> !rows("comments", c -> "The tally marks, too.".equals(c.get("content").getAsString())).isEmpty());
        JsonObject reply = rows("comments", c -> "The tally marks, too.".equals(c.get("content").getAsString())).get(0);
        assertEquals("5", reply.get("replyTo").getAsString());
        assertEquals("u1", reply.get("userId").getAsString());
        RecyclerView list = list(activity);
        // Count is header plus every live reply to comment 5 plus footer; the first check, more
        // than 3, needs at least two replies. With three live replies, for example, 1 + 3 + 1 = 5
        // rows.
        BookServiceRule.await(() -> list.getAdapter().getItemCount() > 3 && list.getAdapter().getItemCount()
                == 1 + rows("comments", c -> c.has("replyTo") && "5".equals(c.get("replyTo").getAsString()) && !c.has("deleted")).size() + 1);
    }

    /** A reply by a reader who has no picture shows the reader's name on its row. */
    @Test
    public void replyOfAReaderWithoutAPictureShowsTheName() throws Exception {
        SignIn.bySmsCode(service, "13800000019", true);
        CommentListActivity activity = openComment("Salt and Iron");
        BookServiceRule.await(() -> activity.findViewById(R.id.layout_input).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.et_content)).setText("Quietly agreed.");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(R.id.tv_send).performClick();
        RecyclerView list = list(activity);
        View[] reply = new View[1];
        BookServiceRule.await(() -> {
            // Scans positions 1 to count minus 2, which skips the header and footer; each row is
            // laid out and bound before its text is read.
            for (int i = 1; i < list.getAdapter().getItemCount() - 1 && reply[0] == null; i++) {
                View row = row(list, i);
                if ("Quietly agreed.".contentEquals(((TextView) row.findViewById(R.id.tv_content)).getText())) {
                    reply[0] = row;
                }
            }
            return reply[0] != null;
        });
        assertEquals("Reader 0019", ((TextView) reply[0].findViewById(R.id.tv_nick)).getText().toString());
    }

    /**
     * A book's "All comments" (most liked first, emoji shown), a like there stored and shown by the
     * reloaded list; the comment's screen opened from its row reports it, and deletes one's own reply.
     */
    @Test
    public void allCommentsLikeIsShownAfterTheReloadAndTheCommentIsReportedAndOwnReplyDeleted() throws Exception {
        SignIn.bySmsCode(service, "13800000001");
        // header, the book's comments (a page of up to 10, some an earlier test may have written) and footer
        int shown = 1 + Math.min(10, rows("comments", c -> "1003".equals(c.get("bookId").getAsString())
                && !c.has("replyTo") && !c.has("deleted")).size()) + 1;
        CommentListActivity comments = openAllComments("Quiet Orbit");
        RecyclerView all = list(comments);
        // isWaiting false means the screen's load has ended, so the count will not change under
        // the next checks.
        BookServiceRule.await(() -> all.getAdapter().getItemCount() == shown && !comments.isWaiting());
        assertEquals("Quiet Orbit", ((TextView) comments.findViewById(R.id.tv_title)).getText().toString());
        TextView content = row(all, 1).findViewById(R.id.tv_content);
        // The bracketed emoji tag stays in the text, while a single ImageSpan draws it as a
        // picture.
        assertEquals("The station log chapter [顶]", content.getText().toString());
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);

        View favor = row(all, 1).findViewById(R.id.layout_favor);
        // The row's tag is its bound comment bean; a reload binds a new bean, so the later check
        // compares objects, not their contents.
        Object before = favor.getTag();
        com.baidu.shucheng91.util.ClickThrottle.reset();
        favor.performClick();
        // The like is stored as a row for comment 7 and user u1 with on set to true.
        BookServiceRule.await(() -> !rows("comment_likes", l -> "7".equals(l.get("commentId").getAsString())
                && "u1".equals(l.get("userId").getAsString()) && l.get("on").getAsBoolean()).isEmpty());
        // the list hears the change and reloads: its row holds the service's comment, liked once more
        BookServiceRule.await(() -> !comments.isWaiting() && all.getAdapter().getItemCount() == shown
                && row(all, 1).findViewById(R.id.layout_favor).getTag() != before);
        CommentListBean.BookCommentListBean liked = (CommentListBean.BookCommentListBean) row(all, 1)
                .findViewById(R.id.layout_favor).getTag();
        assertEquals("7", liked.getCm_id());
        assertEquals(true, liked.is_click_good());
        assertEquals("6", ((TextView) row(all, 1).findViewById(R.id.tv_favor_count)).getText().toString());

        // Tapping the comment's row opens that comment's own screen over the list.
        tap(row(all, 1));
        CommentListActivity activity = follow(comments, CommentListActivity.class);
        RecyclerView list = list(activity);
        BookServiceRule.await(() -> list.getAdapter().getItemCount() > 1 && !activity.isWaiting());
        // The operation button opens a popup whose top action is report; report opens a dialog of
        // reasons, and the first one is chosen.
        activity.findViewById(R.id.layout_operation).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView report = popup.getContentView().findViewById(R.id.tv_popup_action_top);
        assertEquals(activity.getString(R.string.comment_action_report), report.getText().toString());
        report.performClick();
        ListView reasons = Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        reasons.performItemClick(null, 0, 0);
        // The first reason is stored as "Spam or advertising".
        BookServiceRule.await(() -> !rows("comment_reports", r -> "7".equals(r.get("commentId").getAsString())
                && "Spam or advertising".equals(r.get("reason").getAsString())).isEmpty());
        // the comment's screen and the list below it hear the answer and reload
        BookServiceRule.await(() -> activity.getString(R.string.inform_success).equals(ShadowToast.getTextOfLatestToast())
                && !activity.isWaiting() && !comments.isWaiting() && all.getAdapter().getItemCount() == shown);

        // A reply by u1 to comment 7 is written straight into the store, and onCommentChanged is
        // called as a change listener would be, so the screen reloads with it.
        JsonObject mine = new JsonObject();
        mine.addProperty("bookId", "1003");
        mine.addProperty("userId", "u1");
        mine.addProperty("content", "Mine to delete");
        mine.addProperty("replyTo", "7");
        service.service().store().add("comments", mine);
        activity.onCommentChanged("1003", null);
        BookServiceRule.await(() -> list.getAdapter().getItemCount() == 1 + rows("comments", c -> c.has("replyTo")
                && "7".equals(c.get("replyTo").getAsString()) && !c.has("deleted")).size() + 1);
        // The footer is the last row, so the newest reply sits just above it; with a header, three
        // replies and a footer, count is 5 and last is 3.
        int last = list.getAdapter().getItemCount() - 2;
        com.baidu.shucheng91.util.ClickThrottle.reset();
        row(list, last).findViewById(R.id.iv_more).performClick();
        TextView delete = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tv_popup_action);
        assertEquals(activity.getString(R.string.comment_action_delete), delete.getText().toString());
        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialogBuilder) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the store marks the very object added above as deleted.
        BookServiceRule.await(() -> mine.has("deleted"));
        // the screen hears the answer and reloads without the deleted reply before it is closed
        BookServiceRule.await(() -> !activity.isWaiting() && list.getAdapter().getItemCount() == 1 + rows("comments",
                c -> c.has("replyTo") && "7".equals(c.get("replyTo").getAsString()) && !c.has("deleted")).size() + 1);
    }

    @Test
    public void quotedPassageOpensItsChapterInTheReader() throws Exception {
        // No sign-in: opening the passage needs no account.
        CommentListActivity activity = openComment("Salt and Iron");
        RecyclerView list = list(activity);
        BookServiceRule.await(() -> list.getAdapter().getItemCount() > 2);
        // Row 0 is the comment's header, which carries the quoted passage.
        TextView idea = row(list, 0).findViewById(R.id.tv_idea);
        assertEquals("Two towns, one ledger.", idea.getText().toString());
        idea.performClick();
        Intent[] reader = new Intent[1];
        BookServiceRule.await(() -> (reader[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ReaderLauncher.READER_ACTIVITY, reader[0].getComponent().getClassName());
        assertEquals("1002", reader[0].getStringExtra("book_id"));
        // chapterIndex falls back to -1 when the extra is missing, so a missing extra fails the
        // check.
        assertEquals(1, reader[0].getIntExtra("chapterIndex", -1));
        assertEquals("3", reader[0].getStringExtra("paragraph"));
    }
}
