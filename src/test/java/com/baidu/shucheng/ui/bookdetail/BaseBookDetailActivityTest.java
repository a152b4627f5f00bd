/*
 * Covers the book detail screen against the book service the rule provides: loading, comments,
 * prices, offline books, reading, buying, sharing, scrolling, network loss and an early purchase
 * broadcast. open starts the screen the way the app does. It calls openBookDetail on a caller
 * activity, asserts that the intent targets BookDetailActivity, and sets the screen up with that
 * intent; the controller is kept so close can destroy it. openFromStart first launches the app
 * through Start and waits for the home navigation config, then opens the detail and waits for the
 * book name. Most checks wait on views that the service's answer fills, because the detail, the
 * comments and the prices arrive asynchronously. close also signs out and deletes the shelf record
 * and the book file that reading leaves behind.
 */
package com.baidu.shucheng.ui.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.member.PurchaseMemberActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.home.HomeConfigHelper;
import com.baidu.shucheng91.payment.CheckBuyDialogController;
import com.baidu.shucheng91.share.ShareDialog2;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.wxapi.WXEntryActivity;
import com.baidu.shucheng91.zone.personal.GiftAssetsDialog;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class BaseBookDetailActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Kept as a field so close can destroy whichever screen the test opened, including the one
     * built only as far as create.
     */
    private ActivityController<BookDetailActivity> controller;

    /** The screen leaves the account listeners it joined (later tests sign in). */
    @After
    public void close() {
        // Destroying the screen makes it leave the account listeners, and later tests sign in
        // again.
        controller.pause().stop().destroy();
        AccountManager.setLoggedIn(false);
        // the shelf entry that reading wrote
        File entry = new File(StorageUtils.getBooksDir(), "Winter Garden.ndl");
        // The shelf record is removed by the file's absolute path before the file itself is
        // deleted.
        BookShelfDao.removeRecord(entry.getAbsolutePath());
        entry.delete();
    }

    /** The intent openBookDetail makes for a text book opens the book detail screen. */
    private BaseBookDetailActivity open(String bookId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The null third argument goes to openBookDetail unchanged.
        BaseBookDetailActivity.openBookDetail(caller, bookId, null);
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();
        // The assert shows that a text book's intent leads to BookDetailActivity and to no other
        // detail screen.
        assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(BookDetailActivity.class, started).setup();
        return controller.get();
    }

    @Test
    public void detailShowsTheBookFromTheBookService() {
        BaseBookDetailActivity activity = open("1001");
        TextView name = activity.findViewById(R.id.book_name);
        // The name stays empty until the service's detail answer arrives, so non-empty text means
        // the detail has loaded.
        BookServiceRule.await(() -> name.getText().length() > 0);

        assertEquals("The Lantern Road", name.getText().toString());
        assertEquals("Copyright: Wayfarer House", ((TextView) activity.findViewById(R.id.book_detail_contact)).getText().toString());
        // The detail list only becomes visible once a detail has loaded; the offline test below
        // checks the opposite.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_book_detail).getVisibility());
    }

    /** The comment preview shows the book's newest comments from /api/comment/list. */
    @Test
    public void detailPreviewsTheBooksComments() {
        BaseBookDetailActivity activity = open("1001");
        FullShowListView comments = activity.findViewById(R.id.ndl_comment_list);
        // The adapter only exists once the comment answer comes in, and the wait expects exactly
        // three comments for book 1001.
        BookServiceRule.await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 3);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_head).getVisibility());
        // Index 2 is the third comment in the adapter's order.
        assertEquals("The ferry chapter is my favourite.",
                ((CommentListBean.BookCommentListBean) comments.getAdapter().getItem(2)).getCm_content());
    }

    /** A book VIP members read at a discount offers membership: its banner opens the VIP purchase. */
    @Test
    public void vipDiscountBannerOpensTheMembershipPurchase() {
        BaseBookDetailActivity activity = open("1006");
        View banner = activity.findViewById(R.id.rlt_bookdetail_bottom_layout);
        // isShown needs the banner and all its parents to be visible, so it is only true once the
        // book's VIP discount has been applied.
        BookServiceRule.await(() -> banner.isShown());
        banner.performClick();
        assertEquals(PurchaseMemberActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A store EPUB on sale: its price struck through beside the discounted one. */
    @Test
    public void aStoreEpubOnSaleShowsItsDiscountedPrice() {
        BaseBookDetailActivity activity = open("5161");
        TextView discounted = activity.findViewById(R.id.book_detail_price_desc);
        // The discounted price view only shows when the book is on sale.
        BookServiceRule.await(() -> discounted.isShown());

        // The discounted view holds "2.40 coins", and the current-price view holds "3.00 coins".
        assertEquals("2.40 coins", discounted.getText().toString());
        assertEquals("3.00 coins", ((TextView) activity.findViewById(R.id.book_detail_price_now)).getText().toString());
    }

    @Test
    public void bookOffTheShelfShowsTheOfflineMessage() {
        // Book 9999 is expected to come back from the service as off the shelf.
        BaseBookDetailActivity activity = open("9999");
        TextView message = activity.findViewById(R.id.text);
        BookServiceRule.await(() -> message.isShown());

        assertEquals(activity.getString(R.string.book_detail_book_offline), message.getText().toString());
        // The detail list stays hidden and the message view takes its place.
        assertTrue(activity.findViewById(R.id.lv_book_detail).getVisibility() != View.VISIBLE);
    }

    /** The detail as a store card opens it, after the launcher started the app and its home configuration came. */
    private BaseBookDetailActivity openFromStart(String bookId) throws Exception {
        Start.launch(Start.startIntent(null));
        // The detail depends on the home configuration, so the test waits until the navigation
        // configs have arrived.
        BookServiceRule.await(() -> !HomeConfigHelper.getNavConfigs().isEmpty());
        BaseBookDetailActivity activity = open(bookId);
        TextView name = activity.findViewById(R.id.book_name);
        BookServiceRule.await(() -> name.getText().length() > 0);
        // The clicks that follow come right after setup, so the throttle is cleared to let the
        // first one through.
        ClickThrottle.reset();
        return activity;
    }

    /** A free book not on the shelf, signed out: Read puts it on the shelf and the reader shows its chapter online. */
    @Test
    public void readButtonOpensTheBookInTheReader() throws Exception {
        BaseBookDetailActivity activity = openFromStart("1005");
        activity.findViewById(R.id.iv_bookdetail_read).performClick();
        // An array holds the intent because the lambda cannot assign to a local variable.
        Intent[] started = new Intent[1];
        // Each check pops one started intent, so any intents started before the reader's are taken
        // and dropped until one for TextViewerActivity arrives.
        BookServiceRule.await(() -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().endsWith(".TextViewerActivity"));
        ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class, started[0]).setup();
        try {
            // The page text appears only once the chapter has loaded online and been drawn into
            // the page bitmap.
            BookServiceRule.await(() -> {
                TextDraw page = ReaderTestBooks.findTextDraw(reader.get().getWindow().getDecorView());
                return page != null && page.getCurrentShowingPageBitmap() != null
                        && page.getCurrentShowingPageBitmap().getText().contains("The first frost killed her roses");
            });
        } finally {
            // The finally block ends the reader even if the wait fails, so it cannot leak into
            // later tests.
            reader.pause().stop().destroy();
        }
    }

    /** A free book (price 0 at the book service): its detail's price says Free and its badge free to read. */
    @Test
    public void aFreeBooksDetailSaysFreeToRead() throws Exception {
        BaseBookDetailActivity activity = openFromStart("1002");
        // Book 1002's price is 0 at the service, so the price label and the badge both say it is
        // free.
        assertEquals("Free", ((TextView) activity.findViewById(R.id.book_buy_price)).getText().toString());
        assertEquals("Free to read", ((TextView) activity.findViewById(R.id.book_vip_badge)).getText().toString());
    }

    /** A new reader without coins taps Buy: the buy dialog offers a recharge and nothing is bought. */
    @Test
    public void buyButtonOffersTheBuyDialog() throws Exception {
        // The new account has no coins, which is what makes the dialog offer a recharge.
        String userId = SignIn.bySmsCode(service, "13800000441", true).getUserId();
        BaseBookDetailActivity activity = openFromStart("1001");
        View buy = activity.findViewById(R.id.book_detail_buy);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        // The dialog comes after the service answers, so the wait needs it showing and holding its
        // buy button.
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.buy_button) != null);
        Button button = ShadowDialog.getLatestDialog().findViewById(R.id.buy_button);
        // The button text is printed if the check fails.
        assertTrue(button.getText().toString(), button.getText().toString().startsWith("Recharge"));
        // No purchase row exists for the user, so nothing was bought.
        assertTrue(service.service().store().where("purchases", "userId", userId).isEmpty());
    }

    /** The book's first share, sent by WeChat, gives the reader a gift: its window shows it and the service keeps it. */
    @Test
    public void aFirstShareByWeChatShowsAndKeepsItsGift() throws Exception {
        String userId = SignIn.bySmsCode(service, "13800000562", true).getUserId();
        BaseBookDetailActivity activity = openFromStart("1001");
        // setWXAppInstalled(true) makes the share dialog treat WeChat as installed.
        WXAPIFactory.setWXAppInstalled(true); // the test's own call: WeChat is installed
        activity.findViewById(R.id.book_detail_share).performClick();
        // The waiting sign must be down too, so the dialog's platforms are in place before they
        // are read.
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog2
                && ShadowDialog.getLatestDialog().isShowing() && !activity.isWaiting());
        RecyclerView platforms = ShadowDialog.getLatestDialog().findViewById(R.id.share_view);
        // The dialog's list holds six share platforms.
        assertEquals(6, platforms.getAdapter().getItemCount());

        ClickThrottle.reset();
        // Position 0 is the platform whose click sends the WeChat request, which the next wait
        // checks.
        platforms.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.share_item_container).performClick();
        BookServiceRule.await(() -> WXAPIFactory.getLastRequest() instanceof SendMessageToWX.Req);
        // WXAPIFactory.answer makes the reply intent with code 0, and WXEntryActivity handles it
        // as WeChat's answer to the share.
        ActivityController<WXEntryActivity> weChat = Robolectric.buildActivity(WXEntryActivity.class,
                WXAPIFactory.answer(activity, 0, null)).setup();
        // The installed flag is put back so later tests see WeChat as not installed.
        WXAPIFactory.setWXAppInstalled(false);
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() instanceof GiftAssetsDialog);
        TextView gift = ShadowDialog.getLatestDialog().findViewById(R.id.gift_single_title);
        assertEquals("5 gold coins", gift.getText().toString());
        // The service's welfare_assets row for the user holds 5 coins, the same number the gift
        // window shows.
        assertEquals(5, service.service().store().find("welfare_assets", "userId", userId).get("coin").getAsInt());
        weChat.pause().stop().destroy();
    }

    /** The comments, the copyright line and the Buy/Share row come below the header, scrolled to. */
    @Test
    public void blocksBelowTheHeaderShowWhenScrolledTo() {
        BaseBookDetailActivity activity = open("1001");
        FullShowListView comments = activity.findViewById(R.id.ndl_comment_list);
        ListView list = activity.findViewById(R.id.lv_book_detail);
        // the comments and the detail (which shows the list) are answered apart: both have come
        BookServiceRule.await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 3 && list.isShown());
        // These three blocks lie below the header, so none of them is on screen before scrolling.
        View[] blocks = {activity.findViewById(R.id.comment_head), activity.findViewById(R.id.book_detail_contact),
                activity.findViewById(R.id.book_detail_share)};
        for (View block : blocks) {
            assertFalse(block.isShown());
        }

        // Selecting the last item scrolls the list to its end, and idling the looper lets the new
        // layout happen.
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        for (View block : blocks) {
            assertTrue(block.isShown());
        }
    }

    /** Offline, the support button only says so: the detail screen stays open. */
    @Test
    public void supportWhileOfflineKeepsTheDetailOpen() {
        BaseBookDetailActivity activity = open("1001");
        TextView name = activity.findViewById(R.id.book_name);
        BookServiceRule.await(() -> name.getText().length() > 0);
        // Going offline is done by clearing the active network on the shadow ConnectivityManager.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the click.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network means the screen sees no connection.
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        try {
            ClickThrottle.reset();
            activity.findViewById(R.id.book_detail_support).performClick();
        } finally {
            // The network is restored in finally, even if the click throws, so later tests stay
            // online.
            Shadows.shadowOf(network).setActiveNetworkInfo(online);
        }

        // The only sign of the failure is the network error toast.
        assertEquals(activity.getString(R.string.book_detail_network_error_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** The book's bought broadcast comes while its detail is still loading: the screen stays and then shows the book. */
    @Test
    public void aPurchaseBeforeTheDetailCameKeepsTheScreen() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BaseBookDetailActivity.openBookDetail(caller, "1001", null);
        // The screen is only created, not started, so its detail has not arrived yet when the
        // broadcast comes.
        controller = Robolectric.buildActivity(BookDetailActivity.class, Shadows.shadowOf(caller).getNextStartedActivity()).create();
        BaseBookDetailActivity activity = controller.get();
        TextView name = activity.findViewById(R.id.book_name);
        // An empty name confirms the detail has not loaded.
        assertEquals("", name.getText().toString());
        // sendBroadcastSync delivers the broadcast right away, during the created state, for the
        // key bookBoughtKey makes from the book id.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent(CheckBuyDialogController.bookBoughtKey("1001")));
        // The rest of the lifecycle runs only after the broadcast, and the screen must still load
        // the book and stay open.
        controller.start().postCreate(null).resume().visible();
        BookServiceRule.await(() -> name.getText().length() > 0);

        assertEquals("The Lantern Road", name.getText().toString());
        assertFalse(activity.isFinishing());
    }
}
