/*
 * Robolectric tests that drive the comic detail screen against the book service that
 * BookServiceRule supplies. Each test opens a comic through the static openBookDetail entry with
 * type 2 and waits until the detail stops waiting on its answer. It then taps a button and checks
 * the activity, dialog, shelf record or stored row that follows. The controller field, the shelf
 * database, the signed-in account and the service's store are shared across steps. Tests restore
 * them in finally blocks, or by signing out, so a later test starts from the same state.
 */
package com.baidu.shucheng91.bookread.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.bookdetail.CommentInputActivity;
import com.baidu.shucheng.ui.bookdetail.FullShowListView;
import com.baidu.shucheng.ui.bookdetail.HeroesAdapter;
import com.baidu.shucheng.ui.bookdetail.supportbook.SupportBookActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.widget.dialog.CustomDialog;
import com.baidu.shucheng91.payment.BaseBuyPayment;
import com.baidu.shucheng91.share.ShareDialog2;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.util.Views;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CartoonDetailActivityTest {

    /**
     * The rule gives each test the service the app talks to. Its static await polls a condition
     * until it holds, and service().store() exposes the service's rows for setup and checks.
     */
    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Set by open() and torn down by close(). Every test here calls open() at least once, so
     * close() always has a controller to finish.
     */
    private ActivityController<CartoonDetailActivity> controller;

    @After
    public void close() {
        // Drives the detail through the rest of its lifecycle so no live activity carries over
        // into the next test.
        controller.pause().stop().destroy();
    }

    /** openBookDetail for a comic (type 2) opens the comic detail; it waits for the detail's answer. */
    private CartoonDetailActivity open(String bookId) {
        // A bare Activity is only the caller. Robolectric records the intent that openBookDetail
        // starts from it instead of launching that intent.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BaseBookDetailActivity.openBookDetail(caller, bookId, null, 2);
        // getNextStartedActivity pops the recorded intent. Building the detail from that same
        // intent passes on every extra that openBookDetail put into it, and the assertion above it
        // checks that type 2 picked the comic detail.
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();
        assertEquals(CartoonDetailActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs the detail through create, start, resume and visible, which sends its
        // detail request.
        controller = Robolectric.buildActivity(CartoonDetailActivity.class, started).setup();
        CartoonDetailActivity activity = controller.get();
        // Without this wait, the assertions made by the callers would read the layout's
        // placeholder texts instead of the fixture's values.
        BookServiceRule.await(() -> !activity.isWaiting());
        return activity;
    }

    @Test
    public void aComicShowsItsDetailAndItsHeroList() {
        CartoonDetailActivity activity = open("2001");
        assertEquals("Paper Kites", ((TextView) activity.findViewById(R.id.search_book_name)).getText().toString());
        assertEquals("Ines Varga", ((TextView) activity.findViewById(R.id.gift_single_desc)).getText().toString());
        assertEquals("Copyright: Kiteline Comics", ((TextView) activity.findViewById(R.id.book_detail_contact)).getText().toString());
        // The expected text is the app's own format string filled with 3, so the check holds in
        // any locale. For comic 2001 the line reads as ongoing with 3 chapters.
        assertEquals(activity.getString(R.string.cartoon_detail_chapters_ongoing, 3),
                ((TextView) activity.findViewById(R.id.cartoon_detail_size)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cartoon_detail_list).getVisibility());
        assertEquals("Free", ((TextView) activity.findViewById(R.id.search_book_free)).getText().toString());

        FullShowListView heroes = activity.findViewById(R.id.book_detail_heroes);
        assertTrue(heroes.getAdapter() instanceof HeroesAdapter);
        // The hero list already has its HeroesAdapter even though it stays hidden for this comic.
        assertEquals(View.GONE, heroes.getVisibility());
    }

    @Test
    public void theReadButtonOpensTheComicReader() {
        CartoonDetailActivity activity = open("2001");
        // Resets the click throttle so that this tap is handled even though it comes right after
        // an earlier one.
        ClickThrottle.reset();
        activity.findViewById(R.id.cartoon_detail_read).performClick();
        // A one-element array lets the lambda keep the intent it polled, because a lambda can only
        // capture effectively final locals.
        Intent[] reader = new Intent[1];
        // Each getNextStartedActivity call removes the intent it returns, so the first non-null
        // result must be stored here. A second call would not return the same intent again.
        BookServiceRule.await(() -> (reader[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null
                && !activity.isWaiting());
        assertEquals(CartoonActivity.class.getName(), reader[0].getComponent().getClassName());
        assertEquals("2001", reader[0].getStringExtra("bookId"));
        assertEquals("Paper Kites", reader[0].getStringExtra("bookName"));
        // Comic 2001's first chapter has 3 pages in the fixture.
        readerShows(reader[0], 3);
    }

    /** The reader started by the intent opens the comic at its first chapter (pages between the chapter's head and its button). */
    private static void readerShows(Intent reader, int pages) {
        // The reader is built straight from the intent that the detail started, with its bookId
        // and bookName extras.
        ActivityController<CartoonActivity> comic = Robolectric.buildActivity(CartoonActivity.class, reader).setup();
        RecyclerView list = comic.get().findViewById(R.id.cartoon_chapter_view);
        // The reader's list holds one head item, the pages and one button item. For 3 pages the
        // await stops at 5 items.
        BookServiceRule.await(() -> list.getAdapter().getItemCount() == 1 + pages + 1);
        // This controller is not the controller field, so close() would not finish it; it is torn
        // down here.
        comic.pause().stop().destroy();
    }

    /** The catalogue button: the comic's chapters as the book service lists them (ROChapterActivity through readuserdo). */
    @Test
    public void theCatalogueButtonListsTheComicsChapters() {
        CartoonDetailActivity activity = open("2001");
        ClickThrottle.reset();
        // The catalogue screen is expected to be ROChapterActivity, started with the intent that
        // the detail builds for this comic.
        activity.findViewById(R.id.cartoon_detail_catalog).performClick();
        Intent[] list = new Intent[1];
        BookServiceRule.await(() -> (list[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null
                && !activity.isWaiting());
        assertEquals(ROChapterActivity.class.getName(), list[0].getComponent().getClassName());
        ActivityController<ROChapterActivity> catalogue = Robolectric.buildActivity(ROChapterActivity.class, list[0]).setup();
        // isReady turns true once the catalogue has its chapter list from the service.
        BookServiceRule.await(catalogue.get()::isReady);
        // Views.find returns a ListView found in the window's view tree, which here is the
        // catalogue's chapter list.
        ListView chapters = Views.find(catalogue.get().getWindow().getDecorView(), ListView.class);
        // The 3 rows agree with the chapter count shown on 2001's detail.
        assertEquals(3, chapters.getAdapter().getCount());
        assertEquals("Chapter 1: The First Kite", chapters.getAdapter().getItem(0));
        catalogue.pause().stop().destroy();
    }

    /** The shelf button puts the comic on the shelf (its .ndc entry); the read button of a shelved comic opens that entry in the comic reader. */
    @Test
    public void aComicPutOnTheShelfFromItsDetailOpensFromItsShelfEntry() {
        CartoonDetailActivity activity = open("2004");
        ClickThrottle.reset();
        activity.findViewById(R.id.cartoon_detail_op_shelf).performClick();
        // Shelving runs in the background. The record appears only once it has finished, and the
        // waiting flag must clear before the next tap.
        BookServiceRule.await(() -> BookShelfDao.getBookRecord("2004") != null && !activity.isWaiting());
        // The record's path is the file that the shelving created. It is read outside the try
        // block so the finally block can always remove it.
        String entry = BookShelfDao.getBookRecord("2004").getPath();
        try {
            assertTrue(entry.endsWith(".ndc"));
            ClickThrottle.reset();
            activity.findViewById(R.id.cartoon_detail_read).performClick();
            // The intent is read without a wait, because the test expects a shelved comic's read
            // tap to start the reader before performClick returns.
            Intent reader = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(CartoonActivity.class.getName(), reader.getComponent().getClassName());
            assertEquals("2004", reader.getStringExtra("bookId"));
            assertEquals("Moth Detective", reader.getStringExtra("bookName"));
            // Comic 2004's first chapter has 2 pages, so the reader's list settles at 1 + 2 + 1 =
            // 4 items.
            readerShows(reader, 2);
        } finally {
            // The shelf database and the file outlive this test. Removing both keeps later tests
            // from finding comic 2004 already shelved.
            BookShelfDao.removeRecord(entry);
            new java.io.File(entry).delete();
        }
    }

    @Test
    public void aComicOffTheShelfShowsItsMessage() {
        CartoonDetailActivity activity = open("2999");
        TextView message = activity.findViewById(R.id.text);
        // The off-shelf message is shown only after the service's answer for 2999 arrives, so the
        // test polls for it instead of checking right after open().
        BookServiceRule.await(message::isShown);
        assertEquals(activity.getString(R.string.cartoon_detail_off_shelf), message.getText().toString());
    }

    /** The shelf and read buttons stay below the off-shelf message, whose comic has no detail: a tap does nothing. */
    @Test
    public void theShelfAndReadButtonsOfAnOffShelfComicDoNothing() {
        CartoonDetailActivity activity = open("2999");
        TextView message = activity.findViewById(R.id.text);
        BookServiceRule.await(message::isShown);
        ClickThrottle.reset();
        // Both taps go to views that sit under the message. With no detail loaded, neither starts
        // an activity or writes a shelf record.
        activity.findViewById(R.id.cartoon_detail_op_shelf).performClick();
        activity.findViewById(R.id.cartoon_detail_read).performClick();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertNull(BookShelfDao.getBookRecord("2999"));
    }

    @Test
    public void theShareButtonOpensTheComicsSharePanel() {
        CartoonDetailActivity activity = open("2001");
        ClickThrottle.reset();
        activity.findViewById(R.id.book_detail_share).performClick();
        // The share panel may open only after a request, so the test polls for the latest dialog
        // to be a showing ShareDialog2 and for the detail to stop waiting.
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog2
                && ShadowDialog.getLatestDialog().isShowing() && !activity.isWaiting());
        RecyclerView platforms = ShadowDialog.getLatestDialog().findViewById(R.id.share_view);
        // The panel's recycler lists six share targets.
        assertEquals(6, platforms.getAdapter().getItemCount());
    }

    /** The comment button: the empty list's, or the one beside the comments shown. */
    private static View commentButton(CartoonDetailActivity activity) {
        // When the comic has no comments, the write button of the empty list exists. Otherwise the
        // title beside the list counts only while it is visible. The method returns null while
        // neither applies, which the callers' awaits poll on.
        View empty = activity.findViewById(R.id.cartoon_detail_comment_write);
        View write = activity.findViewById(R.id.book_detail_contact_title);
        return empty != null ? empty : write != null && write.getVisibility() == View.VISIBLE ? write : null;
    }

    @Test
    public void aSignedInReaderCommentsOnTheComicFromItsDetail() {
        CartoonDetailActivity activity = open("2001");
        // The comment area is filled only after the comments load, so the test waits until one of
        // the two buttons is available.
        BookServiceRule.await(() -> commentButton(activity) != null);
        // signed out: the comment button asks for the sign-in first
        AccountManager.setLoggedIn(false);
        ClickThrottle.reset();
        commentButton(activity).performClick();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Signs in through the service's SMS-code flow for this test's own phone number.
        SignIn.bySmsCode(service, "13800000131", true);
        // a sign-in that changes the VIP flag (an earlier test's profile) reloads the detail: run it, wait for its end
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        BookServiceRule.await(() -> !activity.isWaiting() && commentButton(activity) != null);
        ClickThrottle.reset();
        commentButton(activity).performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentInputActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CommentInputActivity> input = Robolectric.buildActivity(CommentInputActivity.class, started).setup();
        ((EditText) input.get().findViewById(R.id.et_comment_content)).setText("The kites fly well.");
        input.get().findViewById(R.id.right_text_view).performClick();
        // The input screen finishes after the service accepts the comment.
        BookServiceRule.await(input.get()::isFinishing);
        input.pause().stop().destroy();
        // Exactly one stored row matches both this book and this text.
        assertEquals(1, service.service().store().filter("comments", c -> "2001".equals(c.get("bookId").getAsString())
                && "The kites fly well.".equals(c.get("content").getAsString())).size());
        // Signs out again so the next test does not start signed in.
        AccountManager.setLoggedIn(false);

        // the detail opened again lists it first among the comic's latest comments
        controller.pause().stop().destroy();
        CartoonDetailActivity again = open("2001");
        FullShowListView comments = again.findViewById(R.id.cartoon_detail_comments);
        BookServiceRule.await(() -> comments.getAdapter().getCount() > 0);
        // The list's first item is expected to be the comment just posted, read back through
        // CommentListBean's content getter.
        assertEquals("The kites fly well.",
                ((CommentListBean.BookCommentListBean) comments.getAdapter().getItem(0)).getCm_content());
    }

    /** Comic 2003 is free for VIP members; the user (the test's own) becomes VIP at the service, and reads it. */
    @Test
    public void aVipFreeComicShowsItsOfferAndTurnsFreeWhenTheReaderBecomesVip() {
        // Signing in before open() makes the detail load the buy state for this user, who is not
        // yet VIP.
        SignIn.bySmsCode(service, "13800000133", true);
        CartoonDetailActivity activity = open("2003");
        // the buy state is read a moment after the detail; the read button names it
        TextView buy = activity.findViewById(R.id.cartoon_detail_read);
        // The buy state arrives after the detail. While the user is not VIP, the read button shows
        // the download-all label.
        BookServiceRule.await(() -> activity.getString(R.string.book_detail_download_all).contentEquals(buy.getText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.book_detail_buy).getVisibility());
        TextView offer = activity.findViewById(R.id.search_book_free);
        assertEquals(View.VISIBLE, offer.getVisibility());
        assertEquals("Free for VIP", offer.getText().toString());

        // Sets the stored user's vip flag and refreshes the account. The detail has to notice the
        // change on its own, which the await checks by the read button switching to the VIP-free
        // label.
        service.service().store().find("users", "phone", "13800000133").addProperty("vip", true);
        AccountManager.getInstance().refresh(true);
        BookServiceRule.await(() -> activity.getString(R.string.book_detail_status_vip_free).contentEquals(buy.getText())
                && !activity.isWaiting());
        // the VIP reader reads it
        ClickThrottle.reset();
        buy.performClick();
        // For a VIP-free comic, a tap on the button shelves the comic and starts the reader. The
        // test waits for the shelf record first, so the started intent is already there when it is
        // read.
        BookServiceRule.await(() -> BookShelfDao.getBookRecord("2003") != null && !activity.isWaiting());
        String entry = BookShelfDao.getBookRecord("2003").getPath();
        try {
            // Comic 2003's first chapter has 2 pages.
            readerShows(Shadows.shadowOf(activity).getNextStartedActivity(), 2);
        } finally {
            BookShelfDao.removeRecord(entry);
            new java.io.File(entry).delete();
            // Signs out in the finally block so the next test starts signed out even if an
            // assertion fails.
            AccountManager.setLoggedIn(false);
        }
    }

    /**
     * A purchase elsewhere sends the book's bought broadcast (CheckBuyDialogController's sender, as
     * BaseBuyPayment does after a buy); back on the detail, its button no longer names the VIP-free read.
     */
    @Test
    public void aPurchaseElsewhereShowsOnTheDetailWhenTheReaderComesBack() {
        SignIn.bySmsCode(service, "13800000135", true);
        service.service().store().find("users", "phone", "13800000135").addProperty("vip", true);
        AccountManager.getInstance().refresh(true);
        // refresh(true) updates the account after the store change. The detail is opened only once
        // the account reports VIP, so it first shows the VIP-free label.
        BookServiceRule.await(() -> AccountManager.getInstance().getUserInfo().isVip());
        CartoonDetailActivity activity = open("2003");
        TextView buy = activity.findViewById(R.id.cartoon_detail_read);
        BookServiceRule.await(() -> activity.getString(R.string.book_detail_status_vip_free).contentEquals(buy.getText()));

        // Pausing the detail makes the purchase happen while it is in the background.
        controller.pause();
        Activity purchase = Robolectric.buildActivity(Activity.class).setup().get();
        // A BaseBuyPayment on another activity sends the bought broadcast for 2003 without any
        // real purchase.
        new BaseBuyPayment(purchase, "2003", "Rooftop Orchestra", null, false).sendBookBoughtBroadcast("2003");
        controller.resume();
        // After resuming, the read button is expected to show the download-all label instead of
        // the VIP-free one.
        BookServiceRule.await(() -> activity.getString(R.string.book_detail_download_all).contentEquals(buy.getText()));
        AccountManager.setLoggedIn(false);
    }

    @Test
    public void theSupportButtonOpensTheSupportScreenWhoseThanksShowTheOffer() {
        CartoonDetailActivity activity = open("2001");
        ClickThrottle.reset();
        activity.findViewById(R.id.cartoon_detail_op_support).performClick();
        // The support screen is started for a result, so its intent and request code are read from
        // the for-result record.
        org.robolectric.shadows.ShadowActivity.IntentForResult support = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SupportBookActivity.class.getName(), support.intent.getComponent().getClassName());
        // The detail uses request code 1000 for this screen.
        assertEquals(1000, support.requestCode);
        // the support screen answers OK: the detail shows its offer dialog
        Shadows.shadowOf(activity).receiveResult(support.intent, Activity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        // Dismisses the dialog so that it is not still showing when the detail is torn down.
        ShadowDialog.getLatestDialog().dismiss();
    }
}
