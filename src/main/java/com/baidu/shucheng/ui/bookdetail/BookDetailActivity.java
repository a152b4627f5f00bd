/*
 * Drives the book detail screen for both ordinary and epub books, building on the fields and hooks
 * of CommentBookDetailActivity. Detail data arrives through onExtraInfoBound, onDetailInfoBound
 * and onFirstBind, which set the price text, discount and member labels, the batch-buy and bottom
 * entries, and a limited-time countdown. Clicks go through onClick: buy opens a BaseBuyPayment
 * dialog, while for epub books the shelf, catalog and read buttons start downloads whose results
 * return through bookFileCallback or through downloadReceiver's local broadcasts. The
 * pendingAction field carries the requested follow-up from the click to those callbacks, which set
 * it back to -1 when they finish.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.computron.stat.Analytics;
import com.baidu.netprotocol.BookDetailBaseInfoBean;
import com.baidu.netprotocol.BookDiscount;
import com.baidu.netprotocol.BookHeroesBean;
import com.baidu.netprotocol.BookPrice;
import com.baidu.netprotocol.NdlFile;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.shucheng.ui.member.PurchaseMemberActivity;
import com.baidu.shucheng.modularize.common.BookTagBinder;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.reader.chapter.ChapterStateHelper;
import com.baidu.shucheng.ui.account.AccountDataChangeListener;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.UserInfoChangeListener;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.ui.bookshelf.db.BookFileRecord;
import com.baidu.shucheng.ui.download.DownloadStatusUtils;
import com.baidu.shucheng.ui.message.MessageDetailActivity;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.baidu.shucheng91.bookread.epub.EpubFileInfo;
import com.baidu.shucheng91.bookread.epub.download.BookFormatChecker;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.payment.BaseBuyPayment;
import com.baidu.shucheng91.payment.CheckBuyDialogController;
import com.baidu.shucheng91.share.ShareDialog2;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.novelzone.ChapterListLoader;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.util.ScreenUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements View.OnClickListener itself, so the share, buy, batch-buy and progress views wired in
 * initView all land in onClick. Ids that onClick does not handle go to the parent's onClick.
 */
public class BookDetailActivity extends CommentBookDetailActivity implements View.OnClickListener {

    private View shareButton;
    /**
     * Source type copied from the detail bean in onExtraInfoBound. Source 2 shows the collection
     * entry and author and skips the discount label; updateDiscountLabel shows its free texts only
     * for source 1.
     */
    private int bookFrom;
    /**
     * Partial epub address from the detail bean. startEpubDownload passes it to BookFormatChecker
     * when the catalog is opened and no full copy is on the shelf.
     */
    private String epubUrl;
    /**
     * Chooses between the epub flow (local download, shelf records, own price views) and the
     * ordinary flow that defers to the parent. It is set in onExtraInfoBound, so until the detail
     * is bound, clicks take the non-epub path.
     */
    private boolean epubBook = false;

    /**
     * Follow-up to run when an epub download ends: 1 adds to the shelf with a toast, 2 is a silent
     * download after purchase, 3 opens the reader, 4 opens via openEpub after the catalog click,
     * and -1 means none. openBookAfterDownload also treats 0 as "open the book". onDestroy reads
     * this value to decide whether downloadReceiver stays registered.
     */
    private int pendingAction = -1;
    /**
     * Read by the callback built in the constructor, which treats 1, 3 and 4 as add to shelf, open
     * and save, and sets it back to -1 after either outcome.
     */
    private int shelfAction = -1;

    /**
     * Current payment dialog. Each buy click releases the previous helper before creating a new
     * one, and onDestroy releases the last one.
     */
    private BaseBuyPayment purchaseHelper;
    /**
     * Created on the first share click and reused after that; onActivityResult forwards every
     * result to it.
     */
    private ShareDialog2 shareHelper;
    /**
     * True when the resolved price is zero. It is set in the limited-price branches of
     * onDetailInfoBound, or by updatePriceDisplay when an undiscounted epub price formats to 0.00.
     * It is passed to BaseBuyPayment, and it makes batch-buy clicks on ordinary books do nothing.
     */
    private boolean isFree = false;
    /**
     * Set by onDetailInfoBound when the book is already owned beyond buy_status 0/1, or fully
     * covered by membership. It stops the epub buy button, and nothing in this class sets it back
     * to false.
     */
    private boolean purchaseLocked = false;
    /**
     * Limited-time countdown. It pauses on purchase and in onPause, restarts in onResume while
     * buy_status is 0, and when it finishes it hides itself and rebinds the detail.
     */
    private CountDownView countDownView;

    BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {

        // Fires on the bought-book broadcast keyed by bookId (registered in initData). It marks
        // the cached detail as bought (buy_status 1) and pauses the countdown. For source 1 it
        // then hides the batch-buy entry; for source 2 it rebinds prices so they show the bought
        // state.
        @Override
        public void onReceive(Context context, Intent intent) {
            BookDetailBaseInfoBean bookDetailBaseInfoBean = bookDetail;
            boolean isChangeBookPrice = false;
            if (bookDetailBaseInfoBean != null) {
                //修改购买状态
                bookDetailBaseInfoBean.setBuy_status(1);
                if (bookDetail.getBook_from() == 1) {
                    isChangeBookPrice = true;
                }
            }
            if (countDownView != null) {
                countDownView.pause();
            }

            View buyView = findViewById(R.id.book_detail_batch_buy);

            if (isChangeBookPrice && buyView != null) {
                // When isEnable() is true the entry fades out, and fadeOutAndHide recomputes the
                // bottom container at the end of the animation. Otherwise the entry is hidden at
                // once, so the container has to be recomputed here.
                if (isEnable()) {
                    fadeOutAndHide(buyView);
                } else {
                    buyView.setVisibility(View.GONE);
                    refreshBottomVisibility();
                }
            } else {
                // Source 2 books keep their batch-buy entry. Rebinding with buy_status now 1 takes
                // onDetailInfoBound down its bought path instead.
                if (bookDetail != null && bookDetail.getBook_from() == 2) {
                    onDetailInfoBound(bookDetail);
                }
            }
        }
    };

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        // Handles epub download broadcasts for this bookId. Broadcasts flagged epub_is_full_file
        // are skipped. The others carry a state, the saved path and a progress value. States 1
        // (progress), 5 (stopped with a toast), 4 (ended quietly) and 3 (finished) are handled;
        // any other state is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                boolean isEpubFile = intent.getBooleanExtra("epub_is_full_file", false);
                if (isEpubFile) {
                    return;
                }
                int state = intent.getIntExtra("epub_download_info_state", -1);
                String path = intent.getStringExtra("epub_download_info_path");
                int progress = intent.getIntExtra("epub_download_info_progress", -1);
                switch (state) {
                    case 1:
                        // Incoming progress is divided by ten before display; for example 450
                        // shows as 45 on the bar and in the text.
                        showDownloadProgress(progress / 10);
                        break;
                    case 5:
                        bottomBar.setVisibility(View.VISIBLE);
                        hideProgressContainer();
                        hideWaiting();
                        ToastUtil.showMessage(getString(R.string.book_detail_download_stopped, bookName));
                        pendingAction = -1;
                        // While the screen is closing, the receiver unregisters itself, because
                        // onDestroy leaves it registered when pendingAction is anything other than
                        // -1, 1, 2 or 3 (for example 4 during a catalog download).
                        if (isFinishing()) {
                            LocalBroadcastManager.getInstance(BookDetailActivity.this).unregisterReceiver(this);
                        }
                        break;
                    case 4:
                        bottomBar.setVisibility(View.VISIBLE);
                        hideProgressContainer();
                        hideWaiting();
                        pendingAction = -1;
                        if (isFinishing()) {
                            LocalBroadcastManager.getInstance(BookDetailActivity.this).unregisterReceiver(this);
                        }
                        break;
                    case 3:
                        // Read before onDownloadFinished and the shelf update, so
                        // openBookAfterDownload learns whether the book was on the shelf before
                        // this download.
                        boolean bookInShelf = inBookShelf;
                        bottomBar.setVisibility(View.VISIBLE);
                        hideProgressContainer();
                        onDownloadFinished();
                        // Only a book not yet on the shelf gets a new shelf record, pointing at
                        // the broadcast's saved path. Shelved books keep their existing record.
                        if (!bookInShelf) {
                            BookshelfItem.Builder builder = new BookshelfItem.Builder(path);
                            builder.setBookName(bookName);
                            builder.setBookId(bookId);
                            builder.setEpub(true);
                            builder.setShowOnShelf(true);
                            BookshelfManager.addBook(builder.build());
                        }
                        // A live screen opens the result according to pendingAction. A finishing
                        // screen only unregisters the receiver, because no view can be shown.
                        if (!isFinishing()) {
                            openBookAfterDownload(path, bookInShelf);
                        } else {
                            LocalBroadcastManager.getInstance(BookDetailActivity.this).unregisterReceiver(this);
                        }
                        // Cleared only after openBookAfterDownload, which still needs the value to
                        // choose between opening the book and opening it through openEpub.
                        pendingAction = -1;
                        break;
                }
            }
        }
    };

    /**
     * Added to AccountManager in onExtraInfoBound for books whose source is not 2, and removed in
     * onDestroy. Its change handler is empty.
     */
    private AccountDataChangeListener userInfoListener = new UserInfoChangeListener() {

        @Override
        public void onUserInfoChange(UserInfoBean userInfo) {
        }
    };

    /**
     * Completion handler passed to bookShelfHelper.downloadBook for epub books. On success it
     * records the downloaded file on the shelf as an epub and refreshes the shelf state, then acts
     * on pendingAction. On failure it shows a toast that matches the action, and in both cases it
     * clears pendingAction and the waiting dialog.
     */
    private BookFileValidator.BookDownloadCallback bookFileCallback = new BookFileValidator
            .BookDownloadCallback() {

        @Override
        public void onSuccess(NdlFile ndlFile) {
            BookshelfItem.Builder builder = new BookshelfItem.Builder(ndlFile.getAbsolutePath());
            builder.setBookName(bookName);
            builder.setBookId(bookId);
            builder.setEpub(true);
            builder.setShowOnShelf(true);
            BookshelfManager.addBook(builder.build());
            refreshShelfState();

            // Case 1 shows a toast and falls into the shared tail below. Case 2 (download after
            // purchase) runs the tail with no toast. Case 3 opens the reader and returns early.
            // Any other value only resets the field, so the waiting dialog is not hidden on that
            // path.
            switch (pendingAction) {
                case 1:
                    ToastUtil.showShortToast(R.string.book_detail_add_shelf_toast);
                    break;
                case 2:
                    break;
                case 3:
                    hideWaiting();
                    String path = ndlFile.getAbsolutePath();
                    if (!TextUtils.isEmpty(path)) {
                        ReaderLauncher.open(BookDetailActivity.this, path, false, true, null);
                    }
                    pendingAction = -1;
                    return;
                default:
                    pendingAction = -1;
                    return;
            }
            hideWaiting();
            // The tail calls onDownloadFinished only outside read-only mode. It then clears
            // pendingAction so the next click starts from a clean state.
            if (!isReadOnlyMode()) {
                onDownloadFinished();
            }
            pendingAction = -1;
        }

        @Override
        public boolean isCancelable() {
            return BookFileValidator.BookDownloadCallback.super.isCancelable();
        }

        @Override
        public void onFail() {
            // Only shelf (1) and open (3) requests get a failure toast. A failed download after
            // purchase (2) fails without a message.
            switch (pendingAction) {
                case 1:
                    ToastUtil.showShortToast(R.string.book_detail_add_shelf_failed);
                    break;
                case 3:
                    ToastUtil.showToast(R.string.book_detail_open_failed);
                    break;
            }
            pendingAction = -1;
            hideWaiting();
        }

        @Override
        public void onStart() {
            // Downloads after purchase (pendingAction 2) run in the background with no waiting
            // dialog. All other requests show one until success or failure hides it.
            if (pendingAction != 2) {
                showWaiting(false, 0);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    public BookDetailActivity() {
        new BookFileValidator.BookDownloadCallback() {

            @Override
            public void onSuccess(NdlFile ndlFile) {
                BookshelfItem.Builder builder = new BookshelfItem.Builder(ndlFile.getAbsolutePath());
                builder.setBookName(bookName);
                builder.setBookId(bookId);
                builder.setAddToShelf(shelfAction == 1);
                builder.setEpub(true);
                builder.setShowOnShelf(true);
                BookshelfManager.addBook(builder.build());
                hideWaiting();
                // shelfAction 1 refreshes the shelf icon and shows a toast, 3 opens the reader
                // when the path is not empty, and 4 hands the path to bookShelfHelper.addToShelf.
                // setAddToShelf above is true only for action 1.
                switch (shelfAction) {
                    case 1:
                        refreshShelfState();
                        ToastUtil.showShortToast(R.string.book_detail_add_shelf_toast);
                        break;
                    case 3:
                        String path = ndlFile.getAbsolutePath();
                        if (!TextUtils.isEmpty(path)) {
                            ReaderLauncher.open(BookDetailActivity.this, path, false, true, null);
                        }
                        break;
                    case 4:
                        bookShelfHelper.addToShelf(bookId, bookName, ndlFile.getAbsolutePath(), true);
                        break;
                }
                shelfAction = -1;
            }

            @Override
            public boolean isCancelable() {
                return BookFileValidator.BookDownloadCallback.super.isCancelable();
            }

            @Override
            public void onFail() {
                switch (shelfAction) {
                    case 1:
                        ToastUtil.showShortToast(R.string.book_detail_add_shelf_failed);
                        break;
                    case 3:
                        ToastUtil.showToast(R.string.book_detail_open_failed);
                        break;
                    case 4:
                        ToastUtil.showToast(R.string.book_detail_save_failed);
                        break;
                }
                hideWaiting();
                shelfAction = -1;
            }

            @Override
            public void onStart() {
                showWaiting(false, 0);
            }

            @Override
            public void onCancel() {
            }
        };
    }

    /**
     * Switches the bottom area to download mode. The buttons become INVISIBLE, which keeps their
     * space, and the progress container and its parent become visible. The same value is used for
     * the bar and for the formatted percentage text.
     */
    private void showDownloadProgress(int progress) {
        bottomBar.setVisibility(View.INVISIBLE);
        ((View) progressContainer.getParent()).setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        progressText.setText(getString(R.string.book_detail_download_progress, progress));
    }

    /**
     * Shows the shared bottom container only while the member entry or the batch-buy entry is
     * visible. It is called after every change to either entry, so an empty container is never
     * left on screen.
     */
    private void refreshBottomVisibility() {
        View abbView = findViewById(R.id.book_detail_batch_buy);
        View vipEntryView = findViewById(R.id.rlt_bookdetail_bottom_layout);
        View vipBottomView = findViewById(R.id.book_detail_vip_bottom);
        if (vipEntryView.getVisibility() != View.VISIBLE && abbView.getVisibility() != View.VISIBLE) {
            vipBottomView.setVisibility(View.GONE);
        } else {
            vipBottomView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looked up in initView. The download receiver and the progress helpers use them, so initView
     * has to run before any download broadcast arrives.
     */
    private View bottomBar;
    private ProgressBar progressBar;
    private View progressContainer;
    private TextView progressText;

    /**
     * The filter action comes from CheckBuyDialogController.bookBoughtKey(bookId), so only
     * purchases of this book reach purchaseReceiver.
     */
    private void registerPurchaseReceiver() {
        IntentFilter filter = new IntentFilter(CheckBuyDialogController.bookBoughtKey(bookId));
        LocalBroadcastManager.getInstance(this).registerReceiver(purchaseReceiver, filter);
    }

    /**
     * Uses BookFormatChecker's per-book action, so only download broadcasts for this bookId reach
     * downloadReceiver.
     */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter(BookFormatChecker.getBroadcastAction(bookId));
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void reloadDetail() {
        super.reloadDetail();
    }

    /**
     * Both receivers listen on actions built from bookId, so they are registered only after the
     * parent's initData has run.
     */
    @Override
    protected void initData() {
        super.initData();
        registerPurchaseReceiver();
        registerDownloadReceiver();
    }

    /**
     * Hides only the container. Its parent, which showDownloadProgress made visible, keeps its
     * current visibility.
     */
    public void hideProgressContainer() {
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Shelf file path cached by getShelfFilePath. Once it is non-null it is never read from the
     * database again, even if the shelf record changes.
     */
    private String shelfFilePath;

    /**
     * Maps the saved reading history to a chapter id in three steps: history entry, then the
     * cached chapter at that index, then its id. Any missing step returns "0": no history, no
     * cached chapter at the index, or an empty id.
     */
    public String getChapterIdFromHistory() {
        HistoryData data = CacheLoader.getHistory(bookId);
        String chapterId = "0";
        if (data == null) {
            return "0";
        }
        String chapterIndex = String.valueOf(data.getChapterIndex());
        ZoneChapter zoneChapter = FavoriteHelper.getChapter(bookId, chapterIndex);
        if (zoneChapter == null) {
            return "0";
        }
        String chapter_id = zoneChapter.getChapterId();
        if (!TextUtils.isEmpty(chapter_id)) {
            chapterId = chapter_id;
        }
        return chapterId;
    }

    /**
     * A non-empty reader_chapterId extra in the launching intent takes priority. Otherwise the
     * history lookup is used, so the result is "0" only when both sources are empty.
     */
    public String getCurrentChapterId() {
        String chapterId = getIntent().getStringExtra("reader_chapterId");
        if (TextUtils.isEmpty(chapterId)) {
            chapterId = getChapterIdFromHistory();
        }
        return chapterId;
    }

    /**
     * Asks for format type "2" when the shelf database marks the book as epub, and for an empty
     * type otherwise.
     */
    @Override
    public String getRequestFormatType() {
        return BookShelfDao.isEpubFormat(bookId) ? "2" : "";
    }

    private FullShowListView heroesListView;

    /**
     * Copies the epub flag, source and epub address into fields first, because onClick and the
     * price code depend on them. The contact text uses the full name and falls back to the short
     * name when it is empty. Source 2 binds the collection entry and the author. Other sources
     * decide whether the buy button shows and start listening for account changes. The discount
     * percent is then stored in scrollOffset.
     */
    @Override
    protected void onExtraInfoBound(BookDetailBaseInfoBean infoBean) {
        epubBook = infoBean.isEpubBook();
        bookFrom = infoBean.getBook_from();
        epubUrl = infoBean.getEpub_url();
        String contactName = infoBean.getContact_full_name();
        String shortContactName = infoBean.getContact_name();
        if (TextUtils.isEmpty(contactName)) {
            contactName = shortContactName;
        }

        Utils.setFakeBold((TextView) findViewById(R.id.book_detail_contact_title));

        if (bookFrom == 2) {
            bindCatalogEntry(infoBean);
            //作者名
            String author = infoBean.getAuthor_name();
            if (!TextUtils.isEmpty(author)) {
                TextView authorText = (TextView) findViewById(R.id.gift_single_desc);
                authorText.setText(author);
            }
        } else {
            BookDetailBaseInfoBean.adInfo adInfo = infoBean.getAd_info();
            // && binds tighter than ||. The buy button is hidden when the discount percent is 0
            // and charging is off, or when an active ad exists. For example, an ad status of 1
            // hides it even with a 30 percent discount.
            if (infoBean.getDiscount_percent() == 0 && !HomeConfig.isChargeEnabled() || (adInfo != null && adInfo.getStatus() > 0)) {
                findViewById(R.id.book_detail_buy).setVisibility(View.GONE);
            } else {
                findViewById(R.id.book_detail_buy).setVisibility(View.VISIBLE);
            }
            AccountManager.getInstance().addListener(userInfoListener);
        }

        TextView contactView = (TextView) findViewById(R.id.book_detail_contact);
        Resources resources = getResources();
        contactView.setText(resources.getString(R.string.book_detail_contact, contactName));
        infoBean.isBenefit();
        //折扣
        scrollOffset = infoBean.getDiscount_percent();

        // scrollOffset now holds the discount percent, and onClick treats a non-zero value as a
        // paid book that needs login. The label is drawn only for sources other than 2.
        if (infoBean.getBook_from() != 2) {
            updateDiscountLabel(infoBean, resources, scrollOffset);
        }
    }

    /**
     * Wires the views this class adds on top of the parent layout and routes their clicks to
     * onClick. Teenage mode hides sharing. The heroes grid is laid out from the screen width, a 20
     * dp right padding and a maximum spacing dimension, with an adapter that starts from an empty
     * list.
     */
    @Override
    protected void initView() {
        super.initView();

        shareButton = findViewById(R.id.book_detail_share);
        bottomBar = findViewById(R.id.book_detail_bottom_bar);
        countDownView = (CountDownView) findViewById(R.id.book_detail_countdown);
        countDownView.setCallback(createCountdownListener());
        progressContainer = findViewById(R.id.book_detail_progress_layout);
        progressContainer.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.book_detail_progress);
        progressText = (TextView) findViewById(R.id.book_detail_progress_text);
        shareButton.setOnClickListener(this);
        findViewById(R.id.book_detail_buy).setOnClickListener(this);
        findViewById(R.id.book_detail_batch_buy).setOnClickListener(this);
        if (isTeenageMode()) {
            shareButton.setVisibility(View.GONE);
        }
        int width = ScreenUtils.getScreenWidth(this);
        int paddingRight = Utils.dpToPx(this, 20F);
        int maxSpaceWitdth = getResources().getDimensionPixelSize(R.dimen.book_detail_hero_max_space);
        hideExtraViews();
        heroesListView = (FullShowListView) findViewById(R.id.book_detail_heroes);
        Utils.setGridLayout(heroesListView, paddingRight, width, maxSpaceWitdth, 5);
        ArrayList<BookHeroesBean.UserInfo> data = new ArrayList<>();
        final HeroesAdapter adapter = new HeroesAdapter(this, data, asyncImageLoader);
        heroesListView.setAdapter(adapter);
        heroesListView.setOnItemClickListener(new FullShowListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                UserInfoBean currentUser = AccountManager.getInstance().getUserInfo();
                // Tapping one's own avatar does nothing. Each item view carries its user id under
                // R.id.tag, and that is compared with the logged-in user's id.
                if (currentUser != null && !TextUtils.isEmpty(currentUser.getUserID())
                        && currentUser.getUserID().equals(view.getTag(R.id.tag))) {
                    //receiver is myself
                    return;
                }
                // Messaging needs an account. A logged-in user opens a message page to the tapped
                // user, and anyone else is sent to the login screen.
                AccountManager.getInstance().check(BookDetailActivity.this, new AccountManager.LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        BookHeroesBean.UserInfo userInfo = adapter.getItem(position);
                        // A user id that does not parse as an int becomes -1, and then no message
                        // page opens.
                        int to_uid = Utils.parseIntOrDefault(userInfo.getUserId(), -1);
                        if (to_uid != -1) {
                            MessageDetailActivity.start(BookDetailActivity.this, to_uid, userInfo.getNick(), 199);
                        }
                    }

                    @Override
                    public void onLoginRequired(boolean cancel) {
                        LoginActivity.start(BookDetailActivity.this);
                    }
                });
            }
        });
    }

    /**
     * When the countdown finishes, its view hides and the stored detail is bound again. The
     * limited-price window has then passed, so prices fall back to their regular values.
     */
    private CountDownView.OnCountdownListener createCountdownListener() {
        return new CountDownView.OnCountdownListener() {

            @Override
            public void onCountdownFinished() {
                if (countDownView != null) {
                    countDownView.setVisibility(View.GONE);
                }
                //倒计时结束
                onDetailInfoBound(bookDetail);
            }
        };
    }

    /**
     * Every result goes to the share helper once it exists. Request code 101 also forces a
     * user-info refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareHelper != null) {
            shareHelper.handleActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 101) {
            AccountManager.getInstance().refreshUserInfo(true);
        }
    }

    /**
     * Clicks on the same view within 500 ms of each other are dropped, keyed by the view's hash
     * code.
     */
    @Override
    public void onClick(View v) {
        if (!Utils.checkViewClickInterval(v.hashCode(), 500)) {
            return;
        }
        switch (v.getId()) {
            case R.id.book_detail_buy: {
                if (!isEnable()) {
                    return;
                }
                // Epub buy clicks do nothing once purchaseLocked is set, meaning the book is owned
                // or covered by membership.
                if (epubBook && purchaseLocked) {
                    return;
                }
                // Ordinary books buy through bookShelfHelper.buyBook. Epub books skip this block
                // and open the BaseBuyPayment dialog further down.
                if (!epubBook) {
                    if (!NetworkUtils.isConnected()) {
                        ToastUtil.showToast(R.string.network_unavailable);
                        return;
                    }
                    // Login is needed only when scrollOffset, the discount percent, is non-zero; a
                    // book with 0 percent skips it.
                    if (scrollOffset != 0 && !ensureLoggedIn()) {
                        return;
                    }
                    // Buying is refused while the book is queued or downloading. Either a status
                    // text equal to the fixed label or the downloading flag counts.
                    if (!TextUtils.equals(DownloadStatusUtils.getStatusText(bookId), "\u6b63\u5728\u4e0b\u8f7d")
                            && !DownloadStatusUtils.isDownloading(bookId)) {
                        // A 0 percent discount with charging off shows an "unavailable" toast
                        // instead of buying. Both outcomes are reported as a buying action and an
                        // analytics click.
                        if (scrollOffset == 0 && !HomeConfig.isChargeEnabled()) {
                            ToastUtil.showToast(R.string.book_detail_buy_unavailable);
                        } else {
                            bookShelfHelper.buyBook(bookId, bookName, siteId, chargeType);
                        }
                        reportBookAction("buying");
                        Analytics.onEvent(this, "book_detail_buy_btn_click");
                        break;
                    }
                    //在下载排队
                    ToastUtil.showToast(R.string.book_detail_download_queued);
                    return;
                }
                // Any earlier dialog helper is released before a new one replaces it, so only one
                // is active at a time.
                if (purchaseHelper != null) {
                    purchaseHelper.release();
                }
                purchaseHelper = new BaseBuyPayment(BookDetailActivity.this, bookId, bookName, siteId, epubBook);
                purchaseHelper.setPageType(1);
                purchaseHelper.setFree(isFree);
                purchaseHelper.setCallback(new BaseBuyPayment.BuyCallback() {
                    @Override
                    public void onBuySuccess(String s) {
                        // A successful epub purchase starts a silent download (pendingAction 2),
                        // unless startBookDownload finds the book already downloading, downloaded
                        // or on the shelf.
                        if (epubBook) {
                            startBookDownload();
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onBuyFail(String s, int i) {
                    }

                    @Override
                    public void onBuyCancel(String s) {
                    }
                });
                purchaseHelper.show();
                StatHelper.onBuyClick(this, bookId, 2);
                break;
            }
            case R.id.book_detail_share://分享
                // Reuses the existing dialog helper across clicks, so only the first share click
                // creates one.
                if (shareHelper == null) {
                    shareHelper = new ShareDialog2(this, netRequest, bookId, true);
                }
                shareHelper.openShareDialog();
                break;
            case R.id.book_detail_batch_buy: {
                // Free ordinary books ignore the click. Free epub books still open the dialog with
                // setFree(true). For collection books, bindCatalogEntry replaces this view's
                // listener, so this case does not run for them.
                if (!epubBook && isFree) {
                    return;
                }
                if (purchaseHelper != null) {
                    purchaseHelper.release();
                }
                purchaseHelper = new BaseBuyPayment(BookDetailActivity.this, bookId, bookName, siteId, epubBook);
                purchaseHelper.setPageType(1);
                purchaseHelper.setFree(isFree);
                purchaseHelper.setCallback(new BaseBuyPayment.BuyCallback() {
                    // Refreshes the shelf state whenever the dialog finishes, whatever the
                    // outcome, as well as downloading on epub success.
                    @Override
                    public void onFinish() {
                        refreshShelfState();
                    }

                    @Override
                    public void onBuySuccess(String s) {
                        if (epubBook) {
                            startBookDownload();
                        }
                    }

                    @Override
                    public void onBuyFail(String s, int i) {
                    }

                    @Override
                    public void onBuyCancel(String s) {
                    }
                });
                purchaseHelper.show();
                StatHelper.onBuyClick(this, bookId, 2);
                break;
            }
            case R.id.rlt_bookdetail_bottom_layout:
                openVipPage();
                break;
            default:
                // Ordinary books hand every other view to the parent's handler.
                if (!epubBook) {
                    super.onClick(v);
                    break;
                }
                // Read once here. The shelf and catalog cases use it to block their actions while
                // an epub download is running.
                boolean isDownloading = BookFormatChecker.isDownloading(bookId);
                switch (v.getId()) {
                    case R.id.cartoon_detail_op_shelf://加入书架
                        if (isDownloading) {
                            ToastUtil.showToast(R.string.book_detail_epub_downloading);
                            return;
                        }
                        // A null tag on the shelf icon counts as "not yet added". pendingAction 1
                        // makes bookFileCallback show the added toast on success. An icon with a
                        // tag does nothing.
                        if (shelfIcon.getTag() == null) {
                            pendingAction = 1;
                            bookShelfHelper.downloadBook(bookId, Utils.toFileName(bookName), siteId, bookFileCallback, buildNdlFile());
                            reportBookAction("addShelfing");
                            Analytics.onEvent(this, "book_detail_add_shelf_btn_click");
                        }
                        break;
                    case R.id.cartoon_detail_catalog: {
                        // A shelved file whose epub info has type "little" counts as partial, so
                        // the catalog downloads again instead of opening it.
                        boolean isInShelf = isBookInShelf();
                        boolean isPartFile = false;
                        if (isInShelf) {
                            EpubFileInfo epubInfo = EpubFileInfo.load(getShelfFilePath());
                            if (epubInfo != null) {
                                isPartFile = "little".equals(epubInfo.getType());
                            }
                        }
                        if (isDownloading) {
                            ToastUtil.showToast(R.string.book_detail_epub_downloading);
                            return;
                        }
                        // A full copy on the shelf opens directly. Otherwise pendingAction 4 and
                        // the partial download run, and when downloadReceiver gets state 3 it
                        // opens the result through openEpub.
                        if (!isPartFile && isInShelf) {
                            bookShelfHelper.openEpub(this, bookId, getShelfFilePath(), false);
                            break;
                        }
                        pendingAction = 4;
                        showDownloadProgress(0);
                        startEpubDownload();
                        break;
                    }
                    case 2131296624:
                    case R.id.book_detail_progress_layout://继续阅读或继续下载
                        // A shelved book opens from its recorded path, and an empty path opens
                        // nothing. Otherwise it downloads with pendingAction 3, which opens the
                        // reader on success.
                        if (isBookInShelf()) {
                            String path = getShelfFilePath();
                            if (!TextUtils.isEmpty(path)) {
                                bookShelfHelper.openBook(this, path, false, false);
                            }
                        } else {
                            pendingAction = 3;
                            bookShelfHelper.downloadBook(bookId, Utils.toFileName(bookName), siteId, bookFileCallback, buildNdlFile());
                        }
                        reportBookAction("reading");
                        break;
                    case R.id.web_back:
                        finish();
                        break;
                    default:
                        super.onClick(v);
                        break;
                }
                break;
        }
    }

    /**
     * Needs both a vip tag and vip info from the bound detail. Tag 0 opens the member purchase
     * screen, tag 1 opens the free-zone URL, and any other tag does nothing.
     */
    private void openVipPage() {
        BookDetailBaseInfoBean vipInfo = bookDetail;
        int status = vipInfo == null ? -1 : vipInfo.getVip_tag();
        BookDetailBaseInfoBean.vipInfo info = vipInfo == null ? null : vipInfo.getVip_info();
        if (status < 0 || info == null) {
            return;
        }
        if (status == 0) {
            StatHelper.onVipBuyClick(this);
            startActivity(new Intent(this, PurchaseMemberActivity.class));
        } else if (status == 1) {
            ModuleRouter.open(this, bookDetail.getFreeZoneUrl());
            StatHelper.onEvent(this, "vipFreeGet", "bookDetail", "");
        }
    }

    /**
     * Does nothing while the book is downloading, once it is downloaded, or when it is on the
     * shelf. Otherwise it downloads with pendingAction 2, so success adds the file to the shelf
     * with no waiting dialog and no toast.
     */
    private void startBookDownload() {
        boolean isDownloading = BookFormatChecker.isDownloading(bookId);

        if (isDownloading) {
            return;
        }

        boolean isDownloaded = BookFormatChecker.isDownloaded(bookId);

        if (isDownloaded) {
            return;
        }
        boolean isInShelf = isBookInShelf();
        if (!isInShelf) {
            pendingAction = 2;
            bookShelfHelper.downloadBook(bookId, Utils.toFileName(bookName), siteId, bookFileCallback, buildNdlFile());
        }
    }

    /**
     * Starts the partial epub download. Status 3 from BookFormatChecker returns false without
     * touching the progress views. Any other status shows an empty progress bar and returns true.
     */
    private boolean startEpubDownload() {
        int status = BookFormatChecker.startDownload(this, bookId, bookName, epubUrl, "part");
        if (status != 3) {
            showDownloadProgress(0);
            return true;
        }
        return false;
    }

    @Override
    protected void onDownloadFinished() {
    }

    /**
     * Builds the epub metadata that downloadBook receives. It returns null for ordinary books or
     * before the detail is bound, and then downloadBook gets no metadata.
     */
    private NdlFile buildNdlFile() {
        NdlFile ndlFile = null;
        if (bookDetail != null && epubBook) {
            ndlFile = new NdlFile();
            ndlFile.setEpubType();
            ndlFile.setBookId(bookDetail.getBook_id());
            ndlFile.setBookName(bookDetail.getBook_name());
            ndlFile.setAuthor(bookDetail.getAuthor_name());

            ndlFile.setImgUrl(bookDetail.getCover_picture());
            ndlFile.setIntroduction(bookDetail.getBook_desc());
            ndlFile.setChapternum(bookDetail.getChapters());
            ndlFile.setEpub_part_url(bookDetail.getEpub_url());

            ndlFile.setContactname(bookDetail.getContact_name());
            ndlFile.setBookstatus(bookDetail.getBook_status());
        }
        return ndlFile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Releases the helpers and the purchase receiver. downloadReceiver is unregistered only when
     * pendingAction is -1, 1, 2 or 3. For any other value, such as 4 during a catalog download, it
     * stays registered so the final broadcast can arrive, and it unregisters itself once it sees
     * the activity finishing.
     */
    @Override
    protected void onDestroy() {
        if (asyncImageLoader != null) {
            asyncImageLoader.destroy();
        }
        if (purchaseHelper != null) {
            purchaseHelper.release();
        }
        if (shareHelper != null) {
            shareHelper.release();
        }
        if (purchaseReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(purchaseReceiver);
        }
        if (pendingAction == -1 || pendingAction == 2 || pendingAction == 1 || pendingAction == 3) {
            if (downloadReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
            }
        }
        AccountManager.getInstance().removeListener(userInfoListener);
        super.onDestroy();
    }

    /**
     * Pauses the countdown while the screen is in the background. onResume restarts it only for
     * unbought books.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (countDownView != null) {
            countDownView.pause();
        }
    }

    /**
     * Restarts the countdown only while buy_status is 0. The badge refresh runs on a background
     * thread after sleeping 500 ms, and refreshBuyButton moves the view update back to the UI
     * thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (countDownView != null && bookDetail != null && bookDetail.getBuy_status() == 0) {
            countDownView.restart();
        }
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(500);
                refreshBuyButton();
            }
        });
    }

    /**
     * Checks the downloaded state on the calling thread, then sets the badge on the UI thread:
     * buy_status 2 shows free, 3 shows member-free, and anything else shows downloaded or
     * download-all. Nothing happens if the badge view or the detail is missing.
     */
    private void refreshBuyButton() {
        final boolean all = isBookDownloaded();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (vipBadgeText != null && bookDetail != null) {
                    int buyStatus = bookDetail.getBuy_status();
                    if (buyStatus == 2) {
                        vipBadgeText.setText(R.string.book_detail_status_free);
                    } else if (buyStatus == 3) {
                        vipBadgeText.setText(R.string.book_detail_status_vip_free);
                    } else {
                        vipBadgeText.setText(all ? R.string.book_detail_downloaded : R.string.book_detail_download_all);
                    }
                    applyVipBadge();
                }
            }
        });
    }

    /**
     * Applies member rules to priceText, and the first match wins. Vip tag 1 with type 3 and
     * discount 0 shows the image description. An active ad with type below 2 hides it. Vip tag 1
     * with type 1 or 4 hides it. Type 3 with a discount other than 100, a status that is not
     * member-free, and either an ordinary book or discount 0 shows the description. In every other
     * case priceText stays as it is.
     */
    private void updateVipPriceLabel() {
        if (bookDetail != null) {
            int vipStatus = bookDetail.getVip_tag();
            BookDetailBaseInfoBean.vipInfo vipInfo = bookDetail.getVip_info();
            BookDetailBaseInfoBean.adInfo ad_info = bookDetail.getAd_info();
            if (vipStatus == 1 && vipInfo != null && vipInfo.getDiscount_type() == 3 && vipInfo.getDiscount() == 0) {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(vipInfo.getImg_desc());
                return;
            }
            if (vipInfo != null && ad_info != null && ad_info.getStatus() > 0 && vipInfo.getDiscount_type() < 2) {
                priceText.setVisibility(View.INVISIBLE);
                return;
            }
            if (vipStatus == 1 && vipInfo != null) {
                if (vipInfo.getDiscount_type() != 1 && vipInfo.getDiscount_type() != 4) {
                    if (bookDetail.getBuy_status() != 3 && vipInfo.getDiscount_type() == 3
                            && vipInfo.getDiscount() != 100 && (!epubBook || vipInfo.getDiscount() == 0)) {
                        priceText.setVisibility(View.VISIBLE);
                        priceText.setText(vipInfo.getImg_desc());
                    }
                } else {
                    priceText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Animates alpha from 1 to 0 over 500 ms. The end listener sets the view GONE and recomputes
     * the bottom container, so the container updates only after the fade ends.
     */
    private void fadeOutAndHide(final View target) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(target, "alpha", 1F, 0F);
        oa.setDuration(500);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                target.setVisibility(View.GONE);
                //刷新底部显示
                refreshBottomVisibility();
            }
        });
        oa.start();
    }

    /**
     * Draws the epub price row from two formatted prices. Unbought member cases are checked first:
     * type 4 shows the member-free icon, the original price struck out and a hidden priceText;
     * type 3 with discount 0 shows the discount icon, the struck price and the description. Every
     * other case goes by buy_status.
     */
    private void updateBuyPriceViews(String originalPrice, String afterDiscoutPrice) {
        ImageView discountIcon = (ImageView) findViewById(R.id.book_detail_discount_icon);
        TextView priceDesc = (TextView) findViewById(R.id.book_detail_price_desc);
        TextView priceNow = (TextView) findViewById(R.id.book_detail_price_now);
        int buyStatus = bookDetail.getBuy_status();
        // Resets the paint flags to anti-aliasing only, so a strike-through from an earlier bind
        // does not carry over into the bought or limit-free states.
        priceNow.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        int status = bookDetail.getVip_tag();
        BookDetailBaseInfoBean.vipInfo vipInfo = bookDetail.getVip_info();
        if (buyStatus == 0 && status == 1 && vipInfo != null) {
            if (vipInfo.getDiscount_type() == 4) {
                discountIcon.setVisibility(View.VISIBLE);
                discountIcon.setImageResource(R.drawable.book_detail_icon_vip_free);
                priceDesc.setVisibility(View.GONE);

                priceNow.setVisibility(View.VISIBLE);
                priceNow.setText(getString(R.string.price_amount, originalPrice));
                priceNow.setTextColor(getResources().getColor(R.color.file_added_text));
                priceNow.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                priceText.setVisibility(View.INVISIBLE);
                return;
            }
            if (vipInfo.getDiscount_type() == 3 && vipInfo.getDiscount() == 0) {
                priceDesc.setVisibility(View.GONE);
                discountIcon.setVisibility(View.VISIBLE);
                discountIcon.setImageResource(R.drawable.book_detail_icon_vip_discount);
                priceNow.setVisibility(View.VISIBLE);
                priceNow.setText(getString(R.string.price_amount, originalPrice));
                priceNow.setTextColor(getResources().getColor(R.color.file_added_text));
                priceNow.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                priceText.setVisibility(View.VISIBLE);
                priceText.setText(vipInfo.getImg_desc());
                return;
            }
        }
        // buy_status 1 shows the bought icon and text, 2 shows free, 3 shows member-free with the
        // original price struck out, and any other value compares the two prices.
        switch (buyStatus) {
            case 1:
                updatePriceLabel(originalPrice, afterDiscoutPrice);
                discountIcon.setVisibility(View.VISIBLE);
                discountIcon.setImageResource(R.drawable.book_detail_icon_bought);
                priceDesc.setVisibility(View.GONE);
                priceNow.setText(R.string.book_detail_bought);
                priceNow.setTextColor(getResources().getColor(com.baidu.shucheng91.R.color.white));
                break;
            case 2:
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(R.string.search_free_other);
                discountIcon.setVisibility(View.VISIBLE);
                discountIcon.setImageResource(R.drawable.book_detail_icon_vip_free);
                priceDesc.setVisibility(View.GONE);
                priceNow.setText(R.string.search_free_other);
                priceNow.setTextColor(getResources().getColor(com.baidu.shucheng91.R.color.white));
                updateVipPriceLabel();
                break;
            case 3:
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(R.string.search_free);
                discountIcon.setVisibility(View.VISIBLE);
                if (status == 1 && vipInfo != null && vipInfo.getDiscount_type() == 4) {
                    discountIcon.setImageResource(R.drawable.book_detail_icon_vip_free);
                } else {
                    discountIcon.setImageResource(R.drawable.book_detail_icon_vip_discount);
                }
                priceDesc.setVisibility(View.GONE);
                priceNow.setText(getString(R.string.price_amount, originalPrice));
                priceNow.setTextColor(getResources().getColor(com.baidu.shucheng91.R.color.white));
                priceNow.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                updateVipPriceLabel();
                break;
            default:
                // A non-empty discounted price that differs from the original shows both. For
                // example, 10.00 and 8.00 show 8.00 next to 10.00 struck out. Equal or missing
                // discount prices show the limit-free icon and the original price in white.
                if (!TextUtils.isEmpty(afterDiscoutPrice) && !TextUtils.equals(originalPrice, afterDiscoutPrice)) {//折扣
                    updatePriceLabel(originalPrice, afterDiscoutPrice);
                    discountIcon.setVisibility(View.GONE);
                    priceDesc.setVisibility(View.VISIBLE);
                    priceDesc.setText(getString(R.string.price_amount, afterDiscoutPrice));
                    priceNow.setText(getString(R.string.price_amount, originalPrice));
                    priceNow.setTextColor(getResources().getColor(R.color.file_added_text));
                    priceNow.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                } else {
                    discountIcon.setVisibility(View.VISIBLE);
                    discountIcon.setImageResource(R.drawable.book_detail_icon_limit_free);
                    priceDesc.setVisibility(View.GONE);
                    priceDesc.setText(getString(R.string.price_amount, afterDiscoutPrice));
                    priceNow.setText(getString(R.string.price_amount, originalPrice));
                    priceNow.setTextColor(getResources().getColor(com.baidu.shucheng91.R.color.white));
                }
                break;
        }
    }

    /**
     * Builds a discount label from two price strings. The given character is removed and each
     * string is parsed as a float, then turned into integer cents through BigDecimal of its string
     * form; "10.00" and "8.00" give 1000 and 800, which calcDiscount and formatDiscount turn into
     * the label. Equal strings return at once. A discounted value of 0 skips the label but still
     * runs updateVipPriceLabel. Parse failures are logged.
     */
    private void updatePriceLabel(String ahead, String text) {
        if (TextUtils.equals(ahead, text)) {
            return;
        }
        try {
            String originalText = ahead.replace("\uffe5", "");
            String discountedText = text.replace("\uffe5", "");
            float original = Float.parseFloat(originalText);
            float discounted = Float.parseFloat(discountedText);
            if (discounted != 0) {
                int discountedCents = new BigDecimal(String.valueOf(discounted)).multiply(new BigDecimal(String.valueOf(100))).intValue();
                int originalCents = new BigDecimal(String.valueOf(original)).multiply(new BigDecimal(String.valueOf(100))).intValue();

                String discountText = BookTagBinder.formatDiscount((float) BookTagBinder.calcDiscount(originalCents, discountedCents));
                if (!TextUtils.isEmpty(discountText)) {
                    if (bookDetail != null) {
                        int status = bookDetail.getVip_tag();
                        BookDetailBaseInfoBean.vipInfo vipInfo = bookDetail.getVip_info();
                        // Member discounts of type 3 with a discount other than 100 get a fixed
                        // prefix in front of the label.
                        if (status == 1 && vipInfo != null && vipInfo.getDiscount_type() == 3
                                && vipInfo.getDiscount() != 100) {
                            discountText = "\u4f1a\u5458" + discountText;
                        }
                    }
                    priceText.setText(discountText);
                    priceText.setVisibility(View.VISIBLE);
                } else {
                    priceText.setVisibility(View.GONE);
                }
            }
            updateVipPriceLabel();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Buy type "0" is reported as "all" and "1" as "random". Any other type is not reported.
     */
    private void trackBatchClick(int bcid, String buyType) {
        boolean therandom = "0".equals(buyType);//0为整集购买，1为随机购买
        if (therandom || "1".equals(buyType)) {
            StatHelper.onEventWithParams(this, "batchBookClick", "bookDetail", "link", getBookTypeLabel(bcid, therandom));
        }
    }

    /**
     * For source 1 books, when FavoriteHelper has no chapter list for the book, the list is loaded
     * on a background thread. The loaded array is used only for a debug log of the first chapter's
     * state, and any exception is logged.
     */
    @Override
    protected void onFirstBind(final BookDetailBaseInfoBean bookDetail) {
        if (bookDetail.getBook_from() == 1) {
            ThreadUtils.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!FavoriteHelper.hasChapterList(bookDetail.getBook_id())) {
                            ChapterListLoader indexTask = new ChapterListLoader();
                            ZoneChapter[] chapters = indexTask.load(bookDetail.getBook_id(), bookDetail.getBook_name());
                            if (chapters != null) {
                                Logger.debug("xxxxxx", "chapterState1 " + ChapterStateHelper.getState(chapters[0],
                                        ChapterStateHelper.State.NOT_BUY).getValue().toString());
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            });
        }
    }

    /**
     * Reports that a batch collection was viewed, using the same "0"/"1" buy-type mapping as the
     * click report. Other types send nothing.
     */
    private void trackViewBatch(int bcid, String buyType) {
        boolean therandom = "0".equals(buyType);//0为整集购买，1为随机购买
        if (therandom || "1".equals(buyType)) {
            StatHelper.onEventWithData(this, "viewBatchBook", null, getBookTypeLabel(bcid, therandom));
        }
    }

    /**
     * Uses only the first collection. It shows the batch-buy entry with that collection's tips and
     * replaces the entry's click listener, so the entry opens CombinationBookActivity with the
     * title and bcid instead of the payment dialog. updateBuyViewVisibility may hide it again
     * right away for member type 4.
     */
    private void bindCatalogEntry(BookDetailBaseInfoBean infoBean) {
        List<BookDetailBaseInfoBean.BookCollection> collections = infoBean.getBook_collection();
        if (collections == null || collections.isEmpty()) {
            return;
        }
        final BookDetailBaseInfoBean.BookCollection collection = collections.get(0);
        trackViewBatch(collection.getBcid(), collection.getBuy_type());
        View buyOrderView = findViewById(R.id.book_detail_batch_buy);
        buyOrderView.setVisibility(View.VISIBLE);
        refreshBottomVisibility();
        updateBuyViewVisibility();
        TextView desc = (TextView) findViewById(R.id.book_detail_batch_buy_desc);
        desc.setText(collection.getBuy_tips());
        buyOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the global 500 ms click interval instead of the per-view check in onClick,
                // because this listener replaces the activity's.
                if (!Utils.checkClickInterval(500)) {
                    return;
                }
                trackBatchClick(collection.getBcid(), collection.getBuy_type());
                v.getContext().startActivity(new Intent(v.getContext(), CombinationBookActivity.class)
                        .putExtra("title", collection.getTitle()).putExtra("bcid", collection.getBcid()));
            }
        });
    }

    /**
     * Builds the stat parameters. therandom being true maps to "all", so a buy type of "0" is
     * labelled "all".
     */
    private Map<String, Object> getBookTypeLabel(int bcid, boolean therandom) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("batch_book_id", bcid);
        map.put("sale_type", therandom ? "all" : "random");
        return map;
    }

    /**
     * Lazy lookup of the book's shelf record. A missing record leaves the cache null, so the next
     * call queries again.
     */
    private String getShelfFilePath() {
        if (shelfFilePath == null) {
            BookFileRecord record = BookShelfDao.getBookRecord(bookId);
            if (record != null) {
                shelfFilePath = record.getPath();
            }
        }
        return shelfFilePath;
    }

    /**
     * Refreshes the shelf icon, then follows pendingAction. 0 opens the book. 4 opens it through
     * openEpub, passing true as the last flag only when the book was not on the shelf before the
     * download. Any other value only refreshes.
     */
    private void openBookAfterDownload(String savePath, boolean alreadyInShelf) {
        refreshShelfState();
        switch (pendingAction) {
            case 0:
                bookShelfHelper.openBook(this, savePath, true, true);
                break;
            case 4:
                bookShelfHelper.openEpub(this, bookId, savePath, !alreadyInShelf);
                break;
        }
    }

    /**
     * Hides batch-buy for vip tag 1 with type 4, and shows it in every other case, including
     * before the detail is bound. The bottom container is recomputed either way.
     */
    private void updateBuyViewVisibility() {
        if (bookDetail != null) {
            int vipStatus = bookDetail.getVip_tag();
            BookDetailBaseInfoBean.vipInfo vipInfo = bookDetail.getVip_info();
            if (vipStatus == 1 && vipInfo != null && vipInfo.getDiscount_type() == 4) {
                findViewById(R.id.book_detail_batch_buy).setVisibility(View.GONE);
                refreshBottomVisibility();
                return;
            }
        }
        findViewById(R.id.book_detail_batch_buy).setVisibility(View.VISIBLE);
        refreshBottomVisibility();
    }

    /**
     * At 0 percent, source 1 books show the free text for buy_status 2 and the member-free text
     * for 3. A non-zero percent below 100 shows the formatted discount, or hides priceText when
     * formatting gives an empty string. At 100 or more, priceText is left as it is. The member
     * rules in updateVipPriceLabel run last and can override all of these.
     */
    private void updateDiscountLabel(BookDetailBaseInfoBean infoBean, Resources resources, int discountPercent) {
        if (discountPercent == 0) {
            boolean buySomething = bookFrom == 1;
            if (buySomething && infoBean.getBuy_status() == 2) {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(R.string.search_free_other);
            } else if (buySomething && infoBean.getBuy_status() == 3) {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(R.string.search_free);
            }
        } else if (discountPercent < 100) {
            String d = BookTagBinder.formatDiscount((float) discountPercent);
            if (!TextUtils.isEmpty(d)) {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(d);
            } else {
                priceText.setVisibility(View.INVISIBLE);
            }
        }
        updateVipPriceLabel();
    }

    /**
     * Price facts for the detail-shown stat: [0] a label, [1] the list or e-book price in cents,
     * [2] the actual price when it differs. Because this is a field, values from an earlier bind
     * remain unless a branch replaces them.
     */
    protected Object[] priceArgs;

    /**
     * Resolves the displayed price and related flags. Member discount types 1 and 3 become a
     * synthetic BookDiscount valid from now for five hours, so the discount checks below treat
     * them as active. It then sets the member and ad labels and purchaseLocked, and for unbought
     * or epub books it works through the limited-price window, the discounts and the fallbacks.
     * The finally block reports the show event on every path, including early returns.
     */
    @Override
    protected void onDetailInfoBound(BookDetailBaseInfoBean infoBean) {
        try {
            if (infoBean == null) {
                return;
            }
            try {
                // Server times are parsed in this pattern. The same formatter also writes the
                // synthetic discount's window.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Formats to three decimals rounding up, and callers then cut the last digit.
                // 1234/100f is a float just above or below 12.34, so UP gives 12.341 or 12.340,
                // and cutting either gives 12.34.
                DecimalFormat priceFormat = new DecimalFormat("0.000");
                priceFormat.setRoundingMode(RoundingMode.UP);
                int buyStatus = infoBean.getBuy_status();
                int vipStatus = infoBean.getVip_tag();
                BookDetailBaseInfoBean.vipInfo vipInfo = infoBean.getVip_info();
                if (vipStatus == 1 && vipInfo != null && (vipInfo.getDiscount_type() == 1
                        || vipInfo.getDiscount_type() == 3)) {
                    //设置会员折扣
                    BookDiscount vipDiscount = new BookDiscount();
                    vipDiscount.setDiscount(vipInfo.getDiscount());
                    vipDiscount.setDiscount_type(vipInfo.getDiscount_type());
                    long end_time = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(5);

                    vipDiscount.setEnd_time(dateFormat.format(end_time));
                    vipDiscount.setStart_time(dateFormat.format(System.currentTimeMillis()));
                    infoBean.setBook_discount(vipDiscount);
                }
                updateVipAdLabels(vipStatus, infoBean);

                // The grouping is (buy_status not 0 or 1) or (vip tag 1 with type 4, or type 3
                // with discount 0). For example, buy_status 2 locks, while buy_status 0 with type
                // 3 and discount 50 does not.
                if (buyStatus != 0 && buyStatus != 1 || vipStatus == 1 && vipInfo != null
                        && (vipInfo.getDiscount_type() == 4
                        || vipInfo.getDiscount_type() == 3 && vipInfo.getDiscount() == 0)) {
                    purchaseLocked = true;
                }
                // Ordinary books that are already bought or free stop here. Epub books carry on to
                // fill their price row in every status.
                if (buyStatus != 0 && !epubBook) {
                    return;
                }

                TextView originPriceText = (TextView) findViewById(R.id.book_detail_origin_price);
                View buyButton = findViewById(R.id.book_detail_batch_buy);

                BookPrice bookPrice = infoBean.getBook_price();
                // Stays true unless the limited-price window is active now. The fallback below
                // uses it to fade out batch-buy for ordinary books.
                boolean pastLimitDiscountPeriod = true;
                if (bookPrice != null) {
                    try {
                        int price = bookPrice.getPrice();
                        long now = System.currentTimeMillis();
                        // An empty start or end time becomes 0. An empty end time therefore makes
                        // the window never active, because now < 0 fails.
                        long start = !TextUtils.isEmpty(bookPrice.getStart_time()) ? dateFormat
                                .parse(bookPrice.getStart_time()).getTime() : 0;
                        long end = !TextUtils.isEmpty(bookPrice.getEnd_time()) ? dateFormat.parse(bookPrice.getEnd_time()).getTime() : 0;
                        if (now > start && now < end) {
                            pastLimitDiscountPeriod = false;
                            bookPrice.getType_desc();

                            if (bookPrice.isLimitDiscount()) {
                                // Only limited-discount prices drive the countdown. Other priced
                                // windows show their text without a timer.
                                startLimitCountdown(end);
                            }
                            String limitDiscountText;
                            // Limit-read prices show their time value. Other prices show a
                            // finished or serial text depending on isBookDone.
                            if (!bookPrice.isLimitRead()) {
                                if (infoBean.isBookDone()) {
                                    limitDiscountText = getString(R.string.book_detail_limit_free_finished);
                                } else {
                                    limitDiscountText = getString(R.string.book_detail_limit_free_serial);
                                }
                            } else {
                                limitDiscountText = getString(R.string.book_detail_limit_read, bookPrice.getType_time());
                            }
                            // A fresh array for this bind. [0] holds the limit text whichever
                            // branch fills the rest.
                            priceArgs = new Object[3];
                            if (!epubBook) {
                                updateBuyViewVisibility();
                            }
                            TextView limiText = (TextView) findViewById(R.id.book_detail_batch_buy_desc);
                            if (!epubBook) {
                                limiText.setText(limitDiscountText);
                            }
                            priceArgs[0] = limitDiscountText;
                            BookDiscount bookDiscount = infoBean.getBook_discount();

                            if (bookDiscount != null) { //折扣.
                                int discount = bookDiscount.getDiscount();
                                long discountStart = !TextUtils.isEmpty(bookDiscount.getStart_time()) ? dateFormat.parse(bookDiscount.getStart_time()).getTime() : 0;
                                long discountEnd = !TextUtils.isEmpty(bookDiscount.getEnd_time()) ? dateFormat.parse(bookDiscount.getEnd_time()).getTime() : 0;
                                // The discount applies only to a non-zero price, with a discount
                                // other than 100, inside its own window. For example, price 1000
                                // with discount 80 gives 800, and price 999 gives 799.2, which
                                // ceil turns into 800.
                                if (price != 0 && discount != 100 && now > discountStart && now < discountEnd) {
                                    BigDecimal d1 = new BigDecimal(String.valueOf(discount / 100f));
                                    BigDecimal d2 = new BigDecimal(String.valueOf(price));
                                    int mprice = (int) Math.ceil(d2.multiply(d1).floatValue());// 实际价格

                                    if (epubBook) {
                                        priceArgs[1] = (int) infoBean.getE_book_price();
                                    } else {
                                        priceArgs[1] = price;
                                    }
                                    priceArgs[2] = mprice;
                                    // Converts the rounded cents to two-decimal text the same way
                                    // formatPrice does; 800 becomes "8.00".
                                    String account = priceFormat.format(mprice / 100f);
                                    account = account.substring(0, account.length() - 1);
                                    boolean freeBook = price == 0;
                                    // A list price of 0 shows the free text, a discounted amount
                                    // that formats to "0.00" shows the member-free text, and
                                    // anything else shows the amount through the price format.
                                    String premoitonPrice = freeBook ? getString(R.string.search_free_other) : "0.00".equals(account) ? getString(R.string.search_free) : ApplicationInit
                                            .baseContext.getString(R.string.price_amount, account);

                                    if (!epubBook) {
                                        originPriceText.setText(premoitonPrice);
                                    }
                                    // A discount down to zero hides batch-buy, since there is
                                    // nothing to buy.
                                    if ("0.00".equals(account)) {
                                        buyButton.setVisibility(View.GONE);
                                        refreshBottomVisibility();
                                    }
                                    String eBookPriceText = formatPrice(infoBean.getE_book_price(), priceFormat);
                                    isFree = freeBook;
                                    updatePriceDisplay(eBookPriceText, account, freeBook);
                                    return;
                                }
                            }

                            // No active discount: the limited list price itself is formatted, and
                            // "0.00" hides batch-buy instead of setting the origin text.
                            String statPriceText = priceFormat.format(price / 100f);
                            statPriceText = statPriceText.substring(0, statPriceText.length() - 1);

                            if ("0.00".equals(statPriceText)) {
                                buyButton.setVisibility(View.GONE);
                                refreshBottomVisibility();
                            } else {
                                String prefix = ApplicationInit.baseContext.getString(R.string.price_amount, statPriceText);
                                if (!epubBook) {
                                    originPriceText.setText(prefix);
                                }
                            }
                            String eBookPricePostfix = formatPrice(infoBean.getE_book_price(), priceFormat);
                            if (!epubBook) {
                                priceArgs[1] = price;
                            } else {
                                int eBookPrice = (int) infoBean.getE_book_price();
                                // For epub books, a limited price equal to the e-book price fills
                                // only [1]. A different one records the e-book price in [1] and
                                // the limited price in [2].
                                if (price == eBookPrice) {
                                    priceArgs[1] = price;
                                } else {
                                    priceArgs[1] = eBookPrice;
                                    priceArgs[2] = price;
                                }
                            }
                            boolean freeBook = price == 0;
                            isFree = freeBook;
                            updatePriceDisplay(eBookPricePostfix, statPriceText, freeBook);
                            return;
                        }
                        // Outside the window, the epub discount path is tried. Ordinary books get
                        // false and fall through to the fallback below.
                        if (applyEpubDiscount(infoBean, dateFormat, priceFormat)) {
                            return;
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                } else if (applyEpubDiscount(infoBean, dateFormat, priceFormat)) {
                    return;
                }

                // 限时价格已失效或解析失败时，显示电子书原价
                View buyView = findViewById(R.id.book_detail_batch_buy);
                // Ordinary books whose limited window is not active fade out a batch-buy entry
                // that is still visible.
                if (pastLimitDiscountPeriod && !infoBean.isEpubBook() && buyView != null
                        && buyView.getVisibility() == View.VISIBLE) {
                    fadeOutAndHide(buyView);
                }
                // Keeps priceArgs when an earlier branch or bind filled it. Otherwise it stores a
                // generic label and the e-book price.
                if (priceArgs == null) {
                    priceArgs = new Object[3];
                    priceArgs[0] = getString(R.string.book_detail_price_label);
                    priceArgs[1] = (int) infoBean.getE_book_price();
                }
                String eBookPriceText = formatPrice(infoBean.getE_book_price(), priceFormat);
                updatePriceDisplay(eBookPriceText, null, false);
            } catch (Exception e) {
                Logger.error(e);
            }
        } finally {
            // Runs after early returns and caught exceptions too. A non-empty priceArgs, even one
            // left from an earlier bind, or an epub book counts as priced for the stat.
            boolean ble = priceArgs != null && priceArgs.length > 0;
            StatHelper.onBookDetailShow(this, bookId, bookName, epubBook || ble);
        }
    }

    /**
     * Starts only if the view reports the end time as still ahead. It pauses first so a running
     * countdown is replaced instead of running alongside.
     */
    private void startLimitCountdown(long end) {
        if (countDownView != null && countDownView.isBeforeEnd(end)) {
            countDownView.pause();
            countDownView.start(end);
        }
    }

    /**
     * Epub-only discount path. If the book discount is active (not 100, now inside its window), it
     * computes ceil(e-book price × discount / 100), draws it against the original and returns
     * true; for example 1500 at 70 gives 1050, shown as "10.50". Otherwise, or on a parse failure,
     * it draws the epub original price and returns false. priceArgs is filled only if it is still
     * null.
     */
    private boolean applyEpubDiscount(BookDetailBaseInfoBean infoBean, SimpleDateFormat dateFormat, DecimalFormat priceFormat) {
        BookDiscount bookDiscount = infoBean.getBook_discount();
        if (infoBean.isEpubBook() && bookDiscount != null) { //折扣.
            try {
                int discount = bookDiscount.getDiscount();
                String start1 = bookDiscount.getStart_time();
                String end1 = bookDiscount.getEnd_time();
                long now = System.currentTimeMillis();

                long start = !TextUtils.isEmpty(start1) ? dateFormat.parse(start1).getTime() : 0;
                long end = !TextUtils.isEmpty(end1) ? dateFormat.parse(end1).getTime() : 0;

                // A member discount turned into a synthetic BookDiscount always passes here,
                // because its window runs from now for five hours.
                if (discount != 100 && now > start && now < end) {
                    boolean isLimitedDiscount = bookDiscount.isLimitDiscount();

                    if (isLimitedDiscount) {
                        startLimitCountdown(end);
                    }
                    BigDecimal d1 = new BigDecimal(String.valueOf(discount / 100f));
                    BigDecimal d2 = new BigDecimal(String.valueOf(infoBean.getE_book_price()));
                    int mprice = (int) Math.ceil(d2.multiply(d1).floatValue());// 实际价格

                    String prefix = isLimitedDiscount ? getString(R.string.book_detail_limited_discount) : getString(R.string.book_detail_discount_prefix);
                    if (priceArgs == null) {
                        priceArgs = new Object[3];
                        priceArgs[0] = prefix;
                        priceArgs[1] = (int) infoBean.getE_book_price();
                        priceArgs[2] = mprice;
                    }
                    String account = priceFormat.format(mprice / 100f);
                    account = account.substring(0, account.length() - 1);
                    String eBookPriceText = formatPrice(infoBean.getE_book_price(), priceFormat);
                    priceFormat.format((int) infoBean.getE_book_price() / 100f);
                    updatePriceDisplay(eBookPriceText, account, false);
                    return true;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        // Reached on every non-discount outcome, including ordinary books, for which
        // showEpubOriginalPrice does nothing.
        showEpubOriginalPrice(infoBean, priceFormat, getString(R.string.book_detail_epub_price));
        return false;
    }

    /**
     * For epub books it overwrites priceArgs with only the label, leaving [1] and [2] null. It
     * passes the same formatted price as both original and discounted, so updateBuyPriceViews
     * treats it as undiscounted, and "0.00" marks the book free.
     */
    private void showEpubOriginalPrice(BookDetailBaseInfoBean infoBean, DecimalFormat priceFormat, String prefix) {
        if (infoBean.isEpubBook()) {
            priceArgs = new Object[3];
            priceArgs[0] = prefix;
            String account = priceFormat.format(infoBean.getE_book_price() / 100f);
            account = account.substring(0, account.length() - 1);
            String eBookPriceText = formatPrice(infoBean.getE_book_price(), priceFormat);
            updatePriceDisplay(eBookPriceText, account, false);
        }
    }

    /**
     * Cents to two-decimal text using the caller's three-decimal round-up format and dropping the
     * last digit; 1999 gives "19.990" and then "19.99".
     */
    private String formatPrice(float price, DecimalFormat priceFormat) {
        String originPrice = priceFormat.format(price / 100f);
        originPrice = originPrice.substring(0, originPrice.length() - 1);
        return originPrice;
    }

    /**
     * Acts only for epub books. It draws the price row once the detail is bound, and sets isFree
     * when there is no distinct discounted price and the original formats to "0.00".
     */
    protected void updatePriceDisplay(String originalPrice, String afterDisPrice, boolean isFree) {
        if (epubBook) {
            if (bookDetail != null) {
                updateBuyPriceViews(originalPrice, afterDisPrice);
            }
            if (!TextUtils.isEmpty(afterDisPrice) && !TextUtils.equals(originalPrice, afterDisPrice)) {
                TextUtils.isEmpty(originalPrice);
            } else if ("0.00".equals(originalPrice)) {
                this.isFree = true;
            }
        }
    }

    /**
     * Hides the member strip and the top tip first, then needs both vip and ad info to show
     * either. Type 5 keeps both hidden. For members, a vip description with type 1 or 4 shows the
     * strip, but an active ad with text and type below 2 (or type 2 with a non-zero discount)
     * replaces it with the top tip. For tag 0, the ad tip wins over the join strip.
     */
    private void updateVipAdLabels(int status, BookDetailBaseInfoBean infoBean) {
        BookDetailBaseInfoBean.vipInfo vipInfo = infoBean.getVip_info();
        BookDetailBaseInfoBean.adInfo ad_info = infoBean.getAd_info();
        bottomLayout.setVisibility(View.GONE);
        refreshBottomVisibility();
        topTipText.setVisibility(View.GONE);
        if (vipInfo != null && ad_info != null) {
            if (vipInfo.getDiscount_type() == 5) {
                return;
            }
            if (status > 0) {
                if (!TextUtils.isEmpty(vipInfo.getVip_desc())
                        && (vipInfo.getDiscount_type() == 1 || vipInfo.getDiscount_type() == 4)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    refreshBottomVisibility();
                    tinyCoverImageView.setVisibility(TextUtils.isEmpty(infoBean.getFreeZoneUrl()) ? View
                            .GONE : View.VISIBLE);
                    bookTitleText.setText(vipInfo.getVip_desc());
                    coverImageView.setImageResource(R.drawable.book_detail_vip_member);
                }
                if (ad_info.getStatus() > 0 && !TextUtils.isEmpty(ad_info.getDesc()) && (vipInfo.getDiscount_type() < 2
                        || vipInfo.getDiscount_type() == 2 && vipInfo.getDiscount() != 0)) {
                    bottomLayout.setVisibility(View.GONE);
                    refreshBottomVisibility();
                    topTipText.setVisibility(View.VISIBLE);
                    topTipText.setText(ad_info.getDesc());
                }
            } else if (status == 0) {
                if (ad_info.getStatus() > 0 && !TextUtils.isEmpty(ad_info.getDesc()) && (vipInfo.getDiscount_type() != 2
                        || vipInfo.getDiscount_type() == 2 && vipInfo.getDiscount() != 0)) {
                    topTipText.setVisibility(View.VISIBLE);
                    topTipText.setText(ad_info.getDesc());
                } else if (!TextUtils.isEmpty(vipInfo.getVip_desc())
                        && (vipInfo.getDiscount_type() == 1 || vipInfo.getDiscount_type() == 4)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    refreshBottomVisibility();
                    tinyCoverImageView.setVisibility(View.VISIBLE);
                    bookTitleText.setText(vipInfo.getVip_desc());
                    coverImageView.setImageResource(R.drawable.book_detail_vip_join);
                }
            }
            // When no rule showed the strip and the book has both a free-zone URL and a
            // description, the strip shows that description instead.
            if (bottomLayout.getVisibility() == View.GONE && !TextUtils.isEmpty(infoBean.getFreeZoneUrl()) && !TextUtils
                    .isEmpty(infoBean.getFreeZoneDesc())) {
                bottomLayout.setVisibility(View.VISIBLE);
                bookTitleText.setText(infoBean.getFreeZoneDesc());
            }
        }
    }

    /** Opens a book's detail page (bookType as openBookDetail takes it). */
    public static void start(Context context, String bookId, String siteId, int bookType) {
        openBookDetail(context, bookId, siteId, bookType);
    }
}
