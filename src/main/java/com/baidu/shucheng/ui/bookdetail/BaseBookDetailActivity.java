/*
 * Drives a book detail screen: onCreate reads the book id (from the intent extra or the data URI),
 * initView builds a list whose header and footer hold all the content, and initData starts a
 * background detail request whose callback binds each header section and fires the subclass hooks.
 * Shelf state is kept in step from three sources: a delayed shelf database check on every resume,
 * a local broadcast naming this book, and the download callback used by the read and shelf
 * buttons. A scroll listener uses screen positions captured after binding to slide and recolor the
 * book name into the title bar and to fade the bar in. setTitleBarActive freezes that effect while
 * a failure page or loading state is shown.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.animation.ArgbEvaluator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netprotocol.BookDetailBaseInfoBean;
import com.baidu.netprotocol.NdlFile;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.account.AccountDataChangeListener;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.UserInfoChangeListener;
import com.baidu.shucheng.ui.bookdetail.module.HeaderBinder;
import com.baidu.shucheng.ui.bookdetail.module.InfoBinder;
import com.baidu.shucheng.ui.bookdetail.supportbook.SupportBookActivity;
import com.baidu.shucheng.ui.bookshelf.BookshelfHelper;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng.ui.common.ViewStateController;
import com.baidu.shucheng.ui.teenagemode.TeenageModeManager;
import com.baidu.shucheng.ui.view.textview.EllipsizeTextView;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng.util.ThrottledClickListener;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.bookread.download.BookFileValidator.BookDownloadCallback;
import com.baidu.shucheng91.bookread.ndb.view.anim.AnimationEndListener;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.DialogUtils;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.ImmersiveHelper;
import com.baidu.shucheng91.util.ListUtils;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.wx.pagerlib.TabView;
import com.third.compat.cmread.CMReadCompat;
import com.third.compat.cmread.chapter.ChapterLoaderCompat;

import cn.computron.stat.Analytics;

import com.baidu.shucheng91.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base screen for a book's detail page. It loads the detail in the background, binds it into a
 * list header, and keeps the shelf button in step with the shelf. The title bar fades in as the
 * header scrolls. Subclasses hook in through onExtraInfoBound, onDetailInfoBound, onFirstBind,
 * onDownloadFinished, getRequestFormatType, addDetailHeader and isReadOnlyMode.
 */
public class BaseBookDetailActivity extends SlidingBackActivity implements View.OnClickListener {

    /**
     * Produces the floating book name's color, from white at no scroll to primaryColor once the
     * name reaches the title bar.
     */
    private ArgbEvaluator colorEvaluator;
    private View backButton;
    /**
     * Runs the read, download and catalog actions. It is created in onCreate before initView,
     * because the click handlers wired there call it.
     */
    protected BookReadLauncher bookShelfHelper;
    protected NetRequest netRequest = new NetRequest();

    private TextView titleText;

    private View titleBar;
    private TabView titleTab;
    private TabView catalogTab;
    private TabView supportTab;
    private TabView shelfTab;
    protected ImageView coverImageView;
    protected ImageView tinyCoverImageView;
    protected ImageView bookStatusIcon;
    private TextView bookNameText;
    protected TextView bookTitleText;
    protected TextView topTipText;
    protected TextView authorText;
    protected TextView originText;
    protected TextView bookTypeText;
    protected TextView updateTimeText;
    protected TextView bookSizeText;
    private CustomizeBgRelativeLayout backgroundLayout;
    private TextView bookTagText;
    protected TextView priceText;
    protected ImageView shelfIcon;
    protected TextView shelfText;
    protected TextView vipBadgeText;
    protected RelativeLayout vipBadgeLayout;
    private TextView chapterCountText;
    private EllipsizeTextView descriptionText;
    private View dividerView;
    protected RelativeLayout bottomLayout;

    private View sameNameView;
    private View headerView;
    private View recommendView;
    protected FullShowListView similarBooksList;

    /**
     * bookId starts as the id from the intent and is replaced by the server's book_id once the
     * detail arrives. siteId keeps the value passed in, and the two are combined through
     * CMReadCompat.processBookId for shelf and stats keys.
     */
    protected String bookId;
    protected String siteId;
    /**
     * Filled from the detail's charge type. It is passed, with siteId, to
     * CMReadCompat.processOtherParams whenever the book is opened in the reader.
     */
    protected String chargeType;
    protected BookDetailBaseInfoBean bookDetail;
    protected String bookName;
    /**
     * Loads the cover, the topic image and the similar-book images. It is released in onDestroy.
     */
    protected ImageLoader asyncImageLoader = new ImageLoader();
    /**
     * Created only when bookId is non-empty, which is why showLoading, showLoadFailed and
     * showNetworkError all check it for null.
     */
    private ViewStateController loadingView;
    private ListView listView;
    /**
     * Screen position of the title text, captured in a post after the detail binds. This array and
     * bookNameLocation stay all zero until measured, and updateTitleVisibility does nothing while
     * any coordinate is zero.
     */
    private int[] titleLocation = new int[2];

    private int[] bookNameLocation = new int[2];
    /**
     * Volatile because request callbacks set it. It becomes true after any response, success or
     * error, and the retry listener clears it. onStart uses it to decide whether to show the
     * waiting dialog, and the scroll fade only switches the status bar mode once it is set.
     */
    private volatile boolean detailLoaded = false;
    /**
     * While true, the title bar is pinned in one state and onScroll ignores list scrolling.
     */
    private boolean titleBarActive;
    protected boolean inBookShelf = false;
    protected int scrollOffset;
    /**
     * True when book_from is 1 or 2; it is forwarded to the support screen.
     */
    private boolean isBookFromSite;
    /**
     * Last known VIP flag; userInfoListener compares it with incoming account data to decide
     * whether to reload.
     */
    private boolean isVip;
    private int primaryColor;
    /**
     * Screen y of the background layout, measured after the first layout pass; it stays 0 if the
     * measured y is not positive.
     */
    int topOffset;

    /**
     * Makes onFirstBind run once per activity instance, even when the detail is fetched again
     * after a retry or a VIP change.
     */
    private boolean firstBindFlag = true;
    /**
     * Sends a stats event keyed by the processed id (book plus site) and the book name. This class
     * sends "reading" and "addShelfing".
     */
    protected void reportBookAction(String action) {
        String id = CMReadCompat.processBookId(bookId, siteId);
        Map<String, Object> map = new HashMap<>();
        map.put("book_id", id);
        map.put("book_name", bookName);
        StatHelper.onEvent(this, action, "bookDetail", null, map);
    }

    /**
     * Sets the field at once but updates the views through runOnUiThread, because callers include
     * the shelf broadcast receiver and the download callback. The "inBookShelf" tag set here is
     * what onClick checks to avoid starting a second download.
     */
    protected void markInBookShelf() {
        inBookShelf = true;
        if (shelfTab != null) {
            shelfTab.reset();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shelfIcon != null) {
                    shelfIcon.setImageResource(R.drawable.iw_book_detail_shelf);
                    shelfIcon.setTag("inBookShelf");
                    shelfText.setText(R.string.book_detail_already_shelf);
                    shelfText.setTextColor(getResources().getColor(R.color.un));
                }
                if (shelfTab != null) {
                    shelfTab.invalidate();
                }
            }
        });
    }

    /** Shows whether the book is on the shelf now. */
    protected void refreshShelfState() {
        // Unlike onResume, this ignores notRealAddShelf and trusts the shelf database alone.
        if (isBookInShelf()) {
            markInBookShelf();
        } else {
            markNotInBookShelf();
        }
    }

    /**
     * Returns the current login state. When logged out, it also opens the login screen and returns
     * false, so the caller should stop its action.
     */
    protected boolean ensureLoggedIn() {
        boolean loggedIn = SessionManager.isLoggedIn();
        if (!loggedIn) {
            LoginActivity.start(this);
        }
        return loggedIn;
    }

    /**
     * The retry listener, initData and account changes all reload through here.
     */
    protected void reloadDetail() {
        requestBookDetail();
    }

    protected void hideExtraViews() {
        findViewById(R.id.rlt_pay_top).setVisibility(View.GONE);
        findViewById(R.id.ll_vipcharge).setVisibility(View.GONE);
    }

    /**
     * Must run after initView: markInBookShelf touches shelfIcon and shelfText, and the status
     * controller wraps rlt_main. With an empty bookId, no controller is made and no request is
     * sent.
     */
    protected void initData() {
        if (isBookInShelf()) {
            markInBookShelf();
        }
        UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo != null) {
            isVip = userInfo.isVip();
        }
        primaryColor = getResources().getColor(R.color.qi);
        colorEvaluator = new ArgbEvaluator();
        if (!TextUtils.isEmpty(bookId)) {
            loadingView = new ViewStateController(this, findViewById(R.id.rlt_main),
                    new ViewStateController.RetryListener() {
                        @Override
                        public void onRetry() {
                            // Clearing the flag makes onStart and the status-bar logic treat the
                            // page as loading again before the new request.
                            detailLoaded = false;
                            reloadDetail();
                        }
                    });
            loadingView.setMessageText(R.string.book_detail_loading_fail);

            reloadDetail();
        }

    }

    protected boolean isReadOnlyMode() {
        return false;
    }

    protected boolean isBookInShelf() {
        return BookShelfDao.isInShelf(CMReadCompat.processBookId(bookId, siteId));
    }

    /**
     * Counts as downloaded when the download helper's downloading map holds a non-empty entry for
     * the raw bookId. Any exception from the lookup yields false.
     */
    protected boolean isBookDownloaded() {

        boolean isBookDownloaded = false;
        try {
            isBookDownloaded = !TextUtils.isEmpty((CharSequence) BookshelfManager.getInstance().getDownloadHelper()
                    .getDownloadingMap().get(bookId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isBookDownloaded;
    }

    protected boolean isTeenageMode() {
        return TeenageModeManager.getInstance().isTeenageModeOpen();
    }

    /**
     * Unlike markInBookShelf, this changes the views on the calling thread, so it must be called
     * on the UI thread. Clearing the tag makes the next shelf tap start a download again.
     */
    protected void markNotInBookShelf() {
        inBookShelf = false;
        if (shelfTab != null) {
            shelfTab.reset();
        }
        if (shelfIcon != null) {
            shelfIcon.setImageResource(R.drawable.iw_book_detail_unshelf);
            shelfIcon.setTag(null);
            shelfText.setText(R.string.book_detail_add_shelf);
            shelfText.setTextColor(getResources().getColor(R.color.up));
        }
        if (shelfTab != null) {
            shelfTab.invalidate();
        }
    }

    /**
     * Restyles the badge as the free-book badge only when vip_tag is 1 and the VIP info has
     * discount type 4. All three views and bookDetail must be non-null; any other combination
     * leaves the text that updateBuyStatus set.
     */
    protected void applyVipBadge() {

        if (vipBadgeText != null && bookDetail != null && vipBadgeLayout != null) {
            if (bookDetail.getVip_tag() == 1 && bookDetail.getVip_info() != null
                    && bookDetail.getVip_info().getDiscount_type() == 4) {
                vipBadgeLayout.setBackgroundResource(R.drawable.free_book_badge_bg);
                vipBadgeText.setTextColor(getResources().getColor(R.color.white));
                vipBadgeText.setText("");
                findViewById(R.id.iv_vip_badge).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The detail content lives entirely in the list header: it is inflated, extended by
     * addDetailHeader, and then filled by the header and info binders. The list itself gets an
     * adapter over an empty list, so apart from the header and footer it has no rows.
     */
    protected void initView() {
        LayoutInflater inflater = getLayoutInflater();
        headerView = inflater.inflate(R.layout.layout_book_detail_header, null);
        LinearLayout contentLayout = headerView.findViewById(R.id.book_detail_content);
        // Subclasses insert their extra header content here, before the binders run over the whole
        // header.
        addDetailHeader(contentLayout);

        HeaderBinder headerBinder = new HeaderBinder(this);
        headerBinder.bind((ViewGroup) headerView);
        InfoBinder infoBinder = new InfoBinder(this);
        infoBinder.bind((ViewGroup) headerView);

        View footerView = inflater.inflate(R.layout.layout_book_detail_footer, null);
        listView = (ListView) findViewById(R.id.lv_book_detail);
        // The header and footer are added before setAdapter, the order older ListView versions
        // require.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setAdapter(new ListDataAdapter<String>(this, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }

        });

        titleBar = findViewById(R.id.title_bar);
        titleBar.setVisibility(View.VISIBLE);
        // This white ColorDrawable is the drawable whose alpha updateHeaderAlpha and
        // setTitleBarActive later change.
        titleBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        titleText = (TextView) findViewById(R.id.title);

        titleText.setSoundEffectsEnabled(false);
        // Tapping the title shows the current bookId in a toast. A throttled listener wraps the
        // toast, and its interval is set to 200.
        ThrottledClickListener titleTextLongClick = new ThrottledClickListener(15, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.showToastText("BookId:" + bookId);
            }
        });
        titleTextLongClick.setInterval(200);
        titleText.setOnClickListener(titleTextLongClick);

        Utils.styleText(titleText);

        titleTab = (TabView) findViewById(R.id.book_detail_titlebar_tab);
        catalogTab = (TabView) findViewById(R.id.book_detail_catalog_tab);
        supportTab = (TabView) findViewById(R.id.book_detail_sup_tab);
        shelfTab = (TabView) findViewById(R.id.book_detail_shelf_tab);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        coverImageView = (ImageView) findViewById(R.id.book_cover);

        backgroundLayout = (CustomizeBgRelativeLayout) findViewById(R.id.book_detail_background);
        // Posting defers the measurement until after layout, so getLocationOnScreen returns the
        // laid-out position.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                backgroundLayout.getLocationOnScreen(location);
                if (location[1] > 0) {
                    topOffset = location[1];
                }
            }
        });
        updateTopViewForFixedHeight(titleBar, backgroundLayout);

        similarBooksList = (FullShowListView) findViewById(R.id.sll_recommend);

        setupSimilarList(similarBooksList);

        // Teenage mode hides the similar-book list here. fetchBookDetail also drops that data
        // before binding.
        if (isTeenageMode()) {
            similarBooksList.setVisibility(View.GONE);
        }

        bookNameText = (TextView) findViewById(R.id.book_name);

        Utils.styleText(bookNameText);

        authorText = (TextView) findViewById(R.id.book_author);
        originText = (TextView) findViewById(R.id.book_origin);
        bookTypeText = (TextView) findViewById(R.id.book_type);
        updateTimeText = (TextView) findViewById(R.id.book_update_time);
        bookSizeText = (TextView) findViewById(R.id.book_size);
        descriptionText = (EllipsizeTextView) findViewById(R.id.book_desc);
        descriptionText.setShowUpIcon(false);
        priceText = (TextView) findViewById(R.id.book_buy_price);
        dividerView = findViewById(R.id.book_detail_divider);

        vipBadgeText = (TextView) findViewById(R.id.book_vip_badge);
        vipBadgeLayout = (RelativeLayout) findViewById(R.id.book_vip_badge_layout);

        Utils.styleText(vipBadgeText);

        shelfIcon = (ImageView) findViewById(R.id.book_shelf);
        shelfText = (TextView) findViewById(R.id.book_shelf_text);

        // The read, support, badge and shelf buttons share onClick. The catalog and author views
        // get their listeners later, when the detail is bound.
        findViewById(R.id.iv_bookdetail_read).setOnClickListener(this);
        findViewById(R.id.book_detail_support).setOnClickListener(this);
        vipBadgeLayout.setOnClickListener(this);
        findViewById(R.id.book_detail_shelf).setOnClickListener(this);
        listView.setOnScrollListener(scrollListener);

        bookTitleText = (TextView) findViewById(R.id.tv_bookdetail_bottom_name);
        bottomLayout = (RelativeLayout) findViewById(R.id.rlt_bookdetail_bottom_layout);
        tinyCoverImageView = (ImageView) findViewById(R.id.iv_book_cover_tiny);
        bookStatusIcon = (ImageView) findViewById(R.id.book_status);
        bottomLayout.setOnClickListener(this);
        topTipText = (TextView) findViewById(R.id.tv_top_tip);
        bookTagText = (TextView) findViewById(R.id.tv_book_tag);

    }

    /**
     * Ignores null user info and switches to the UI thread. It reloads the detail only when the
     * VIP flag actually flips; for example, a user who becomes VIP gets a fresh detail request,
     * while other profile changes do nothing.
     */
    private AccountDataChangeListener userInfoListener = new UserInfoChangeListener() {
        @Override
        public void onUserInfoChange(final UserInfoBean userInfo) {
            if (userInfo == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isVip != userInfo.isVip()) {
                        isVip = userInfo.isVip();
                        reloadDetail();
                    }
                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code passed to SupportBookActivity.startForResult, so only a
        // successful return from the support screen shows the rating dialog.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            showRatingDialog();
        }
    }

    /**
     * Set to 3 when the read button must download a book that is not on the shelf, and to 1 for
     * the shelf button. addShelfCallback branches on the value 3 to decide between opening the
     * reader and just reporting the add.
     */
    private volatile int addShelfMode;

    /**
     * Returns at once if the activity is finishing. Both dialog buttons only dismiss the dialog.
     */
    private void showRatingDialog() {
        if (isFinishing()) {
            return;
        }
        final View contentView = View.inflate(this, R.layout.rating_dialog_layout, null);
        final CustomDialog dialog = new CustomDialog(this) {
            @Override
            public View getCustomView() {
                return contentView;
            }
        };
        dialog.show();
        contentView.findViewById(R.id.book_rating_submit).setOnClickListener(view -> {
            dialog.dismiss();
        });
        contentView.findViewById(R.id.book_rating_cancel).setOnClickListener(view -> {
            dialog.dismiss();
        });
    }

    @Override
    public void onClick(View view) {
        // The whole switch runs inside try, so an exception from any launcher is logged instead of
        // escaping the click.
        try {
            switch (view.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.book_vip_badge_layout:
                case R.id.iv_bookdetail_read:
                    // One-shot path for screens opened with notRealAddShelf: the first read tap
                    // opens the online reader directly, with no download and no shelf entry, and
                    // clears the flag.
                    if (notRealAddShelf) {
                        notRealAddShelf = false;
                        String bookId = CMReadCompat.processBookId(BaseBookDetailActivity.this.bookId,
                                BaseBookDetailActivity.this.siteId);
                        String other = CMReadCompat.processOtherParams(BaseBookDetailActivity.this.siteId,
                                BaseBookDetailActivity.this.chargeType);
                        ReaderLauncher.openOnlineBook(this, bookId, Utils.normalizeBookName(bookName),
                                siteId, "", other, false, false, true);
                    } else if (shelfIcon.getTag() != null || isBookInShelf()) {
                        final String bookId = CMReadCompat.processBookId(BaseBookDetailActivity.this.bookId,
                                BaseBookDetailActivity.this.siteId);
                        final String other = CMReadCompat.processOtherParams(BaseBookDetailActivity.this.siteId,
                                BaseBookDetailActivity.this.chargeType);
                        bookShelfHelper.readBook(bookId, Utils.normalizeBookName(bookName),
                                siteId, "", other, true, this);

                    } else {
                        // Otherwise the book is downloaded first with mode 3.
                        // addShelfCallback.onSuccess then adds it to the shelf and opens the
                        // reader.
                        addShelfMode = 3;
                        bookShelfHelper.downloadBook(bookId, Utils.normalizeBookName(bookName), siteId,
                                addShelfCallback, buildNdlFile());

                    }
                    reportBookAction("reading");
                    return;
                case R.id.book_detail_shelf:
                    // With notRealAddShelf, the shelf tap marks the book as on the shelf and adds
                    // it through BookshelfHelper without a download. Clearing the flag makes later
                    // taps take the normal path.
                    if (notRealAddShelf) {
                        notRealAddShelf = false;
                        markInBookShelf();
                        ToastUtil.showToastRes(R.string.book_detail_add_shelf_toast);
                        if (bookDetail != null) {
                            BookshelfHelper.addBook(bookDetail.getBook_id(), bookDetail.getBook_name());
                        }
                        reportBookAction("addShelfing");
                        Analytics.onEvent(this, "book_detail_add_shelf_btn_click");
                        return;
                    }

                    // A null tag means the book is not yet marked on the shelf, so repeat taps
                    // after a successful add do nothing. addShelfPending lets onDestroy report a
                    // download that never finished.
                    if (shelfIcon.getTag() == null) {
                        addShelfMode = 0x1;
                        addShelfPending = true;
                        bookShelfHelper.downloadBook(bookId, Utils.normalizeBookName(bookName), siteId,
                                addShelfCallback, buildNdlFile());
                        reportBookAction("addShelfing");
                        Analytics.onEvent(this, "book_detail_add_shelf_btn_click");
                    }
                    return;
                case R.id.book_detail_catalog:
                    bookShelfHelper.openCatalog(bookId, bookName, siteId, chargeType, false, false);
                    Analytics.onEvent(this, "book_detail_catalog_btn_click");
                    return;
                case R.id.book_detail_support:
                    // Teenage mode blocks the support screen with a toast, and the screen also
                    // needs a network connection.
                    if (isTeenageMode()) {
                        ToastUtil.showText("青少年模式不可支持作品");
                        return;
                    }
                    // With no network only the error toast shows instead of the support screen.
                    if (!isDownloadEnabled()) {
                        return;
                    }
                    SupportBookActivity.startForResult(this, bookId, bookName, isBookFromSite, 1000);
                    break;
                case R.id.book_author:
                case R.id.sll_book_author_more: {
                    // bindAuthor stores the full "more books" URL as the tag. Only a String tag
                    // opens the web page, so an author view without more books does nothing.
                    Object kbURL = view.getTag();
                    if (kbURL instanceof String) {
                        CommWebViewActivity.open(BaseBookDetailActivity.this, kbURL.toString());
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.printError(e);
        }
    }

    /**
     * Checks connectivity only, showing the network error toast when offline.
     */
    private boolean isDownloadEnabled() {
        if (!NetworkUtils.isConnected()) {
            ToastUtil.showText(ApplicationInit.baseContext
                    .getString(R.string.book_detail_network_error_toast));
            return false;
        }
        return true;
    }

    /**
     * Copies the loaded detail into the download descriptor so the new shelf entry has its name,
     * author, cover and chapter data. Returns null if the detail has not arrived yet, for example
     * when the read button is tapped before the response.
     */
    private NdlFile buildNdlFile() {
        NdlFile ndlFile = null;
        if (this.bookDetail != null) {
            ndlFile = new NdlFile();
            ndlFile.setBookId(this.bookDetail.getBook_id());
            ndlFile.setBookName(this.bookDetail.getBook_name());
            ndlFile.setAuthor(this.bookDetail.getAuthor_name());
            ndlFile.setImgUrl(this.bookDetail.getCover_picture());
            ndlFile.setIntroduction(this.bookDetail.getBook_desc());
            ndlFile.setUpdatetime(this.bookDetail.getLast_update_time());
            ndlFile.setChapternum(this.bookDetail.getChapters());
            ndlFile.setContactname(this.bookDetail.getContact_name());
            ndlFile.setBookstatus(this.bookDetail.getBook_status());
        }
        return ndlFile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup runs before super.onCreate so it is applied before the window content is
        // created.
        Utils.setupWindow(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        if (isTeenageMode()) {
            findViewById(R.id.rl_main_root_layout).setBackgroundColor(getResources().getColor
                    (R.color.color_f3f4f5));
        }
        setBackGroundColor(Color.TRANSPARENT);
        DialogUtils.attachTo(this);
        Intent intent = getIntent();
        if (null != intent) {
            bookId = intent.getStringExtra("bookId");
            // The intent extra wins. If it is empty, the "bookId" query parameter of the intent's
            // data URI is used instead.
            if (TextUtils.isEmpty(bookId)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    if (TextUtils.isEmpty(bookId)) {
                        bookId = uri.getQueryParameter("bookId");
                    }
                }
            }
            siteId = intent.getStringExtra("siteId");
            // Without a book id the screen shows a toast, finishes and returns before building
            // views, adding listeners or registering the receiver.
            if (TextUtils.isEmpty(bookId)) {
                ToastUtil.showRes(R.string.book_detail_not_exist);
                finish();
                return;
            }
            notRealAddShelf = intent.getBooleanExtra("notRealAddShelf", false);
        }
        bookShelfHelper = new BookReadLauncher(this);
        // Views must exist before initData, which marks the shelf state and starts the first
        // request. The account listener and shelf receiver are added afterwards.
        initView();
        initData();
        AccountManager.getInstance().addListener(userInfoListener);
        // Listens for the local shelf-added broadcast. bookShelfReceiver filters it by the bookId
        // extra, and it is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("com.nd.android.pandareader.actionAddedBookshelf");
        LocalBroadcastManager.getInstance(this).registerReceiver(bookShelfReceiver, filter);
        Analytics.onEvent(this, String.format("book_detail_pageStart_%s", bookId));
    }

    @Override
    protected void onDestroy() {
        if (asyncImageLoader != null) {
            asyncImageLoader.release();
        }
        // A shelf download that neither finished nor failed (addShelfPending still set) and was
        // not cancelled is reported as failed when the screen closes.
        if (addShelfPending && !downloadCancelled) {
            ToastUtil.showRes(R.string.download_fail);
        }
        AccountManager.getInstance().removeListener(userInfoListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bookShelfReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private boolean notRealAddShelf;

    @Override
    protected void onResume() {
        super.onResume();

        // The static chapter-download and shelf-off sets of ChapterLoaderCompat are emptied each
        // time the screen comes to the foreground.
        ChapterLoaderCompat.sChapterDownloaded.clear();
        ChapterLoaderCompat.sBookShelfOff.clear();

        // Waits 500 ms, then checks the shelf database off the UI thread and applies the result on
        // it. While notRealAddShelf is still set, the button keeps its "add" look even if the
        // database already has the book.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SystemClock.sleep(500);
                return isBookInShelf();
            }

            @Override
            protected void onPostExecute(Boolean isBookInShelf) {
                super.onPostExecute(isBookInShelf);
                if (isBookInShelf && !notRealAddShelf) {
                    markInBookShelf();
                } else {
                    markNotInBookShelf();
                }
            }
        }.execute();

    }

    @Override
    public void onSlidingOut() {
        super.onSlidingOut();
        if (getWaiting().isShowing()) {
            getWaiting().dismiss();
        }
    }

    @Override
    protected void onStart() {
        // Until a response has arrived, each return to the started state shows the waiting dialog
        // again.
        super.onStart();
        if (!detailLoaded) {
            showWaiting(false, 0);
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        // Example: the book name is at screen (48, 400) and the title at (200, 100); a scroll of
        // 150 gives 150 / 300 = 0.5. The name then shifts by 0.5 × 152 = 76 px to the right, and
        // its color is halfway from white to primaryColor. At a scroll of 300 or more, the title
        // shows and the name hides.
        private void updateTitleVisibility(float scrollY) {
            if (bookNameLocation[0] == 0 || titleLocation[0] == 0 ||
                    bookNameLocation[1] == 0 || titleLocation[1] == 0) {
                return; // not calculated
            }

            float xOffset = bookNameLocation[0] - titleLocation[0];
            float persent = Math.abs(scrollY / (bookNameLocation[1] - titleLocation[1]));
            // Rejects NaN, for example 0/0 when both y positions are equal and the list is at the
            // top.
            if (!(persent >= 0)) {
                return;
            }

            // Once the title has taken over, further scrolling past the threshold changes nothing.
            if (persent > 1 && titleText.getVisibility() == View.VISIBLE) {
                return;
            }
            if (persent > 1) {
                persent = 1;
            }
            if (persent == 1) {
                if (titleText.getVisibility() != View.VISIBLE) {
                    titleText.setVisibility(View.VISIBLE);
                }
                if (bookNameText.getVisibility() != View.INVISIBLE) {
                    bookNameText.setVisibility(View.INVISIBLE);
                }
            } else {
                if (titleText.getVisibility() != View.INVISIBLE) {
                    titleText.setVisibility(View.INVISIBLE);
                }
                if (bookNameText.getVisibility() != View.VISIBLE) {
                    bookNameText.setVisibility(View.VISIBLE);
                }
            }
            bookNameText.setTranslationX(-xOffset * persent);
            bookNameText.setTextColor((int) colorEvaluator.evaluate(persent, Color.WHITE, primaryColor));
        }

        // Example: a background 600 px high under a 150 px title bar fades over 450 px; a scroll
        // of 225 gives 0.5, so the alpha is (int) 127.5 = 127. Above 0.3, the status bar switches
        // to dark mode, but only once the detail has loaded.
        private void updateHeaderAlpha(float scrollY) {
            int titleHeight = titleBar.getHeight();
            int bookNameHeight = backgroundLayout.getHeight();
            float persent = scrollY * 1.0f / (bookNameHeight - titleHeight);
            Drawable background = titleBar.getBackground();
            if (!(persent >= 0)) {
                return;
            }
            // Skips the work when the bar is already fully shown and the scroll is past the end.
            if (persent > 1 && titleTab.getSelectedPercent() == 1) {
                return;
            }
            if (persent > 1) {
                persent = 1;
            }

            if (background != null) {
                background.setAlpha((int) (255 * persent));
            }
            if (persent > 0.3f) {
                if (detailLoaded) {
                    ImmersiveHelper.setStatusBarDarkMode(BaseBookDetailActivity.this, true);
                }
            } else {
                if (detailLoaded) {
                    ImmersiveHelper.setStatusBarDarkMode(BaseBookDetailActivity.this, false);
                }
            }
            titleTab.setSelectedPercent(persent);
            catalogTab.setSelectedPercent(persent);
            if (supportTab != null) {
                supportTab.setSelectedPercent(persent);
            }
            if (shelfTab != null) {
                shelfTab.setSelectedPercent(persent);
            }

            // The divider under the title bar appears only when the bar is fully opaque.
            if (persent == 1) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                totalItemCount) {
            if (titleBarActive) {
                return;
            }
            // Utils.getScrollY reads the list's scroll. Taking the absolute value makes the
            // fractions above grow with scrolling either way.
            float top = Utils.getScrollY(listView);
            top = Math.abs(top);

            updateTitleVisibility(top);
            updateHeaderAlpha(top);
        }
    };

    /**
     * The catalog row gets its listener only here, after a detail is bound, so a tap before that
     * opens nothing.
     */
    private void bindCatalogEntry(BookDetailBaseInfoBean bookDetail) {

        chapterCountText = (TextView) findViewById(R.id.book_detail_catalog_chapter_count);
        findViewById(R.id.book_detail_catalog).setOnClickListener(BaseBookDetailActivity.this);
        updateChapterCount(bookDetail);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindRecommend(BookDetailBaseInfoBean bookDetail) {
        String recommend = bookDetail.getRecommend();
        if (!TextUtils.isEmpty(recommend)) {
            findViewById(R.id.book_recommend_layout).setVisibility(View.VISIBLE);
            if (recommendView == null) {
                recommendView = ((ViewStub) findViewById(R.id.book_detail_recommend)).inflate();
            } else {
                recommendView.setVisibility(View.VISIBLE);
            }

            boolean isLargeScreen = Utils.isLargeScreen();
            final TextView recommendTextView = (TextView) recommendView.findViewById(R.id
                    .book_recommend_area);
            if (!isLargeScreen) {
                View scrollView = findViewById(R.id.book_recommend_text_scroll);
                // getLineSpacingExtra needs API 16. On non-large screens, the scroll area's bottom
                // padding is reduced by the text's extra line spacing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    scrollView.setPadding(
                            scrollView.getPaddingLeft(),
                            scrollView.getPaddingTop(),
                            scrollView.getPaddingRight(),
                            (int) (scrollView.getPaddingBottom() - recommendTextView.getLineSpacingExtra()));
                }
            }

            // Tapping the recommendation expands or collapses the description.
            recommendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (descriptionText != null) {
                        descriptionText.toggle();
                    }
                }
            });
            recommendTextView.setText(recommend);
            // Posting sets the description's 3-line limit after the recommendation text has been
            // laid out.
            recommendTextView.post(new Runnable() {
                @Override
                public void run() {
                    if (descriptionText != null) {
                        descriptionText.setLimitLines(3);
                    }
                }
            });
        } else {
            if (recommendView != null) {
                recommendView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reuses the adapter installed by setupSimilarList and clears it before adding items, so a
     * reload does not duplicate books. An empty or null list hides the section.
     */
    private void bindSimilarBooks(BookDetailBaseInfoBean bookDetail) {
        ListDataAdapter dataAdapter = (ListDataAdapter) similarBooksList.getAdapter();
        if (dataAdapter instanceof SimilarBooksAdapter) {
            ((SimilarBooksAdapter) dataAdapter).reset();
        }

        dataAdapter.getItems().clear();
        if (bookDetail.getSimilar_books() != null && bookDetail.getSimilar_books().size() > 0) {
            showSimilarBooks();
            dataAdapter.getItems().addAll(bookDetail.getSimilar_books());
        } else {
            hideSimilarBooks();
        }
        dataAdapter.notifyDataSetChanged();
    }

    private void hideSimilarBooks() {
        findViewById(R.id.sll_recommend).setVisibility(View.GONE);
    }

    private void showSimilarBooks() {
        findViewById(R.id.sll_recommend).setVisibility(View.VISIBLE);
    }


    /**
     * Buy status 2 and 3 each set a fixed badge text. Any other status shows "downloaded" only
     * when isBookDownloaded is true. applyVipBadge runs last, so its free-book style can override
     * the text.
     */
    protected void updateBuyStatus(int buyStatus) {
        switch (buyStatus) {
            case 2:
                vipBadgeText.setText(R.string.readbook_buy_status_buying_unknown);
                break;
            case 3:
                vipBadgeText.setText(R.string.readbook_buy_status_fee_unknown);
                break;
            default:
                if (isBookDownloaded()) {
                    vipBadgeText.setText(R.string.readbook_buy_status_downloaded);
                }
                break;
        }
        applyVipBadge();
    }

    /**
     * Each status-view change also sets the status bar to dark mode.
     */
    private void showLoadFailed() {
        if (loadingView != null) {
            loadingView.showFailed();
            ImmersiveHelper.setStatusBarDarkMode(this, true);
        }
    }

    private void showNetworkError() {
        if (loadingView != null) {
            loadingView.showNetworkError();
            ImmersiveHelper.setStatusBarDarkMode(this, true);
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.reset();
            ImmersiveHelper.setStatusBarDarkMode(this, true);
        }
    }

    /**
     * Active (after a failure) pins the bar: background alpha 255, title tab fully selected,
     * catalog and shelf tabs hidden, and the title showing the header string; onScroll is ignored
     * meanwhile. The alpha and tab changes are posted to the views. The support tab is only
     * touched for a loaded non-EPUB detail whose discount_percent is not zero.
     */
    public void setTitleBarActive(boolean active) {
        titleBarActive = active;
        if (titleBar != null) {
            final View titleBarView = this.titleBar;
            titleBar.post(new Runnable() {

                @Override
                public void run() {
                    titleBarView.getBackground().setAlpha(active ? 255 : 0);
                }
            });
        }
        if (titleTab != null) {
            final TabView titleTabView = this.titleTab;
            titleTab.post(new Runnable() {
                @Override
                public void run() {
                    titleTabView.setSelectedPercent(active ? 1 : 0);
                }
            });
        }
        // In read-only mode the catalog tab is left as it is.
        if (catalogTab != null && !isReadOnlyMode()) {
            catalogTab.setVisibility(active ? View.INVISIBLE : View.VISIBLE);
        }
        if (supportTab != null && bookDetail != null && !bookDetail.isEpubBook() &&
                bookDetail.getDiscount_percent() != 0) {
                supportTab.setVisibility(active ? View.GONE : View.VISIBLE);

        }
        if (shelfTab != null) {
            shelfTab.setVisibility(active ? View.INVISIBLE : View.VISIBLE);
        }
        if (titleText != null) {
            if (active) {
                titleText.setText(R.string.book_detail_header);
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Uses the cartoon wording when book_from is 3; does nothing before bindCatalogEntry has found
     * the text view.
     */
    public void updateChapterCount(BookDetailBaseInfoBean bean) {
        if (chapterCountText != null) {
            chapterCountText.setText(getString(bean.getBook_from() == 3 ? R.string.book_detail_book_chapter_count_single_cartoon
                            : R.string.book_detail_book_chapter_count, bean.getChapters()));
        }
    }

    /**
     * The dropdown arrow, URL tag and click listener are added only when the detail reports
     * has_more == 1 and teenage mode is off. onClick opens the tagged URL in a web view.
     */
    protected void bindAuthor(BookDetailBaseInfoBean bean) {
        View dividerAuthor = findViewById(R.id.author_divider);
        if (null != dividerAuthor) {
            dividerAuthor.setVisibility(View.VISIBLE);
        }

        final TextView authorText = this.authorText;
        authorText.setText(bean.getAuthor_name());
        BookDetailBaseInfoBean.AuthorBookBean moreBook = bean.getAuthor_books();

        boolean visualEnable = !isTeenageMode() ? moreBook != null && (moreBook.getHas_more() == 1) : false;
        if (visualEnable) {
            authorText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pop_dropdown_arrow, 0);
            authorText.setTag(UrlBuilder.getFullUrl(moreBook.getMore()));
            authorText.setOnClickListener(this);
        }
    }


    /**
     * A finished book (status 1) shows the finished text instead of a date. The divider shows only
     * when both the update line and the size are present; for example, a size of 0 hides the size
     * and the divider.
     */
    public void bindUpdateInfo(BookDetailBaseInfoBean bookDetail) {
        boolean hasData = true;
        if (bookDetail.getBook_status() == 1) {
            updateTimeText.setText(R.string.book_detail_finished);
        } else {
            String updateTime = bookDetail.getLast_update_time();
            if (!TextUtils.isEmpty(updateTime)) {
                updateTime = getString(R.string.book_detail_update_time, Utils.formatDate(Utils.parseDate(updateTime)));
                updateTimeText.setText(updateTime);
            } else {
                updateTimeText.setVisibility(View.GONE);
                hasData = false;
            }
        }
        if (bookDetail.getBook_size() > 0) {
            bookSizeText.setText(Utils.formatSize(bookDetail.getBook_size()));
        } else {
            bookSizeText.setVisibility(View.GONE);
            hasData = false;
        }
        findViewById(R.id.book_update_divider).setVisibility(hasData ? View.VISIBLE : View.GONE);
    }

    /**
     * EPUB books and books with origin type 1 get the intellectual-property label; all others get
     * the original label. A missing type name hides the type and its divider.
     */
    public void bindBookType(BookDetailBaseInfoBean bookDetail) {
        int resId = bookDetail.isEpubBook() ? R.string.book_detail_intellectual_property : bookDetail
                .getBook_origin_type() == 1 ? R.string.book_detail_intellectual_property : R.string
                .book_detail_original_type;
        final TextView originText = this.originText;
        originText.setText(getString(resId));
        String bookTypeName = bookDetail.getBook_type_name();
        if (!TextUtils.isEmpty(bookTypeName)) {
            bookTypeText.setText(bookTypeName);
        } else {
            bookTypeText.setVisibility(View.GONE);
            findViewById(R.id.book_type_divider).setVisibility(View.GONE);
        }
    }

    /**
     * Types 0 and 1 map to text, 2 to cartoon and 3 to listen, with the suffix form when append is
     * true. Any other type gets an empty label, which callers replace with the unknown-type
     * string.
     */
    private String getBookTypeLabel(int bookType, boolean append) {
        if (append) {
            if (bookType == 0 || bookType == 1) {
                return getString(R.string.book_type_text_suffix);
            } else if (bookType == 2) {
                return getString(R.string.book_type_cartoon_suffix);
            } else if (bookType == 3) {
                return getString(R.string.book_type_listen_suffix);
            }
        } else {
            if (bookType == 0 || bookType == 1) {
                return getString(R.string.book_type_text);
            } else if (bookType == 2) {
                return getString(R.string.book_type_cartoon);
            } else if (bookType == 3) {
                return getString(R.string.book_type_listen);
            }
        }

        return "";
    }

    /**
     * Format type sent with the detail request; subclasses override it.
     */
    public String getRequestFormatType() {
        return "";
    }

    /**
     * Lays the similar books out in 4 columns, computed from the screen width, the item size and
     * 10 dp spacing. The adapter starts empty and bindSimilarBooks fills it.
     */
    protected void setupSimilarList(FullShowListView similarBooks) {

        final int lineCount = 4;
        int screenWidth = ScreenUtils.getScreenWidth(this);
        final int rowSize = getResources().getDimensionPixelSize(R.dimen.a3n);
        int spaceSize = Utils.dipToPx(this, 10.0f);
        Utils.setupGridColumns(similarBooks, spaceSize, screenWidth, rowSize, lineCount);

        ArrayList<BookDetailBaseInfoBean.SimilarBook> similarBookList = new ArrayList<>();
        similarBooks.setAdapter(new SimilarBooksAdapter(this, similarBookList, asyncImageLoader));
        similarBooks.setOnItemClickListener(new FullShowListView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int pos, long id) {
                // A tap records a click stat with the position and opens that book's detail with
                // no site id, which routes as type 0.
                BookDetailBaseInfoBean.SimilarBook similarBook = (BookDetailBaseInfoBean.SimilarBook)
                        similarBooks.getAdapter().getItem(pos);
                StatHelper.recordClick(BaseBookDetailActivity.this, "527",
                        "" + pos, "book", similarBook.getBook_id(),
                        similarBook.getBook_id(), (String) null);
                openBookDetail(BaseBookDetailActivity.this, similarBook.getBook_id(), null);
                Analytics.onEvent(BaseBookDetailActivity.this, "book_detail_similar_book_btn_click");

            }
        });
    }

    /**
     * Shows at most two same-name entries. With one entry, it uses the suffix label and hides the
     * second slot and its divider. With two or more, it uses the plain labels, cut to 4
     * characters.
     */
    protected void bindSameNameBooks(BookDetailBaseInfoBean bookDetail) {
        if (bookDetail != null) {
            final List<BookDetailBaseInfoBean.SameBook> bookList = bookDetail.getSamename_books();
            if (bookList == null || bookList.isEmpty()) {
                if (sameNameView != null) {
                    sameNameView.setVisibility(View.GONE);
                }
            } else {
                if (sameNameView == null) {
                    sameNameView = ((ViewStub) findViewById(R.id.book_detail_same_name_layout)).inflate();
                } else {
                    sameNameView.setVisibility(View.VISIBLE);
                }
                LinearLayout oneShu=sameNameView.findViewById(R.id.ll_one);
                ImageView sameOneImageView = sameNameView.findViewById(R.id.book_same_name_one_img);
                TextView sameOneText = sameNameView.findViewById(R.id.same_name_one);

                LinearLayout twoShu=sameNameView.findViewById(R.id.ll_two);
                ImageView sameTwoImageView =sameNameView.findViewById(R.id.book_same_name_two_img);
                TextView sameTwoText =sameNameView.findViewById(R.id.same_name_two);
                View view=sameNameView.findViewById(R.id.same_name_divider2);

                // Each slot opens its entry through the typed openBookDetail overload. The second
                // listener reads index 1, and its slot is hidden when the list has one entry.
                oneShu.setOnClickListener(v -> {
                    BaseBookDetailActivity.openBookDetail(BaseBookDetailActivity.this, bookList.get(0).getBookid(), null, bookList.get(0).getBooktype());
                    reportSameNameBookClick(bookList.get(0).getBookid());
                });
                twoShu.setOnClickListener(v -> {
                    BaseBookDetailActivity.openBookDetail(BaseBookDetailActivity.this, bookList.get(1).getBookid(), null, bookList.get(1).getBooktype());
                    reportSameNameBookClick(bookList.get(1).getBookid());
                });

                if (ListUtils.size(bookList) == 1) {
                    String typeLabel = getBookTypeLabel(bookList.get(0).getBooktype(), true);
                    sameOneText.setText(TextUtils.isEmpty(typeLabel) ? getString(R.string.book_type_unknow) : typeLabel);
                    sameOneImageView.setImageResource(getBookTypeIcon(bookList.get(0).getBooktype()));
                    twoShu.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                } else if (ListUtils.size(bookList) >= 2) {
                    String typeLabel = getBookTypeLabel(bookList.get(0).getBooktype(), false);
                    if (TextUtils.isEmpty(typeLabel)) {
                        typeLabel = getString(R.string.book_type_unknow);
                    } else {
                        // A label longer than 4 characters keeps only its first 4; for example, a
                        // 6-character label is cut to 4.
                        if (typeLabel.length() > 4) {
                            typeLabel = typeLabel.substring(0, 4);
                        }
                    }
                    sameOneText.setText(typeLabel);
                    sameOneImageView.setImageResource(getBookTypeIcon(bookList.get(0).getBooktype()));
                    typeLabel = getBookTypeLabel(bookList.get(1).getBooktype(), false);
                    if (TextUtils.isEmpty(typeLabel)) {
                        typeLabel = getString(R.string.book_type_unknow);
                    } else {
                        if (typeLabel.length() > 4) {
                            typeLabel = typeLabel.substring(0, 4);
                        }
                    }
                    sameTwoText.setText(typeLabel);
                    sameTwoImageView.setImageResource(getBookTypeIcon(bookList.get(1).getBooktype()));
                    twoShu.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Default extra header: inserts layout_book_detail_header2 at the top of the content column.
     */
    protected void addDetailHeader(LinearLayout parent) {
        LayoutInflater inflater = LayoutInflater.from(this);
        parent.addView(inflater.inflate(R.layout.layout_book_detail_header2, parent, false), 0);
    }

    /**
     * Inflated lazily by TopicImageCallback through this package-private field and reused on later
     * binds.
     */
    View topicView;

    /**
     * A null topic leaves the section untouched. A topic without an image hides a section shown
     * earlier. Otherwise TopicImageCallback shows the section when the image loads.
     */
    private void bindTopic(BookDetailBaseInfoBean.Topic topic) {
        if (topic != null) {
            String imgUrl = topic.getImage();
            String url = topic.getUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                asyncImageLoader.loadImage(-1, null, imgUrl,
                        0, 0, new TopicImageCallback(this, url));
            } else {
                if (topicView != null) {
                    topicView.setVisibility(View.GONE);
                }
            }
        }
    }

    /** Same as openBookDetail(context, bookId, siteId). */
    public static void start(Context context, String bookId, String siteId) {
        // Every overload funnels into the six-argument form, with type 0, no chapter and
        // notRealAddShelf false unless given.
        openBookDetail(context, bookId, siteId);
    }

    public static void openBookDetail(Context context, String bookId, String siteId) {
        openBookDetail(context, bookId, siteId, null);
    }

    public static void openBookDetail(Context context, String bookId, String siteId, boolean notRealAddShelf) {
        openBookDetail(context, bookId, siteId, null, 0, notRealAddShelf);
    }

    public static void openBookDetail(Context context, String bookId, String siteId, int bookType) {
        openBookDetail(context, bookId, siteId, null, bookType, false);
    }

    public static void openBookDetail(Context context, String bookId, String siteId, String chapterId) {
        openBookDetail(context, bookId, siteId, chapterId, 0, false);
    }

    public static void openBookDetail(Context context, String bookId, String siteId, String chapterId, int bookType
            , boolean notRealAddShelf) {
        // The CMRead detail screen is not in the build yet: started by class name.
        Intent intent = null;
        // Types 0 and 1 open the CMRead screen for CMRead sites and BookDetailActivity otherwise;
        // type 2 opens the cartoon screen and type 3 the listen screen.
        if (bookType == 0 || bookType == 1) {
            if (CMReadCompat.isCMLSite(siteId)) {
                intent = new Intent().setClassName(context, "com.baidu.shucheng.ui.bookdetail.CMReadBookDetailActivity");
            } else {
                intent = new Intent(context, BookDetailActivity.class);
            }
        } else if (bookType == 2) {
            intent = new Intent(context, com.baidu.shucheng91.bookread.cartoon.CartoonDetailActivity.class);
        } else if (bookType == 3) {
            intent = new Intent(context, com.baidu.shucheng.ui.listen.ListenDetailActivity.class);
        }
        // Any other type starts nothing.
        if (intent == null) {
            return;
        }

        intent.putExtra("bookId", bookId);
        intent.putExtra("siteId", siteId);
        intent.putExtra("notRealAddShelf", notRealAddShelf);
        // The chapter id is passed only when non-empty.
        if (!TextUtils.isEmpty(chapterId)) {
            intent.putExtra("reader_chapterId", chapterId);
        }

        context.startActivity(intent);
    }

    /**
     * Same type mapping as getBookTypeLabel; unknown types give -1.
     */
    private int getBookTypeIcon(int bookType) {
        if (bookType == 0 || bookType == 1) {
            return R.drawable.iv_book_type_text;
        } else if (bookType == 2) {
            return R.drawable.iv_book_type_cartoon;
        } else if (bookType == 3) {
            return R.drawable.iv_book_type_listen;
        }
        return -1;
    }

    /**
     * Set by onCancel; with addShelfPending, it decides whether onDestroy shows the failure toast.
     */
    private volatile boolean downloadCancelled;
    private volatile boolean addShelfPending;

    /**
     * One callback serves both download modes. isAlive stops reporting once the activity is
     * finishing, and onStart shows the waiting dialog.
     */
    private BookDownloadCallback addShelfCallback = new BookDownloadCallback() {
        @Override
        public boolean isAlive() {
            return !isFinishing();
        }

        @Override
        public void onStart() {
            showWaiting(false, 0);
        }

        @Override
        public void onSuccess(NdlFile ndlFile) {
            // Read mode: adds the file to the shelf manager (without the show-in-shelf flag) and
            // opens it in the reader, leaving the shelf button unchanged.
            if (addShelfMode == 3) {
                BookshelfItem.BookshelfItemBuilder builder =
                        new BookshelfItem.BookshelfItemBuilder(ndlFile.getAbsolutePath());
                builder.setBookName(ndlFile.getBookName());
                builder.setBookId(ndlFile.getBookId());
                builder.setNetBook(true);
                builder.setAutoUpdate(true);
                BookshelfManager.addItem(builder.build());
                hideWaiting();
                ReaderLauncher.openBook(BaseBookDetailActivity.this, ndlFile.getAbsolutePath(), false, true, null);
            } else {
                // Shelf mode: adds a visible shelf item, marks the button, clears the pending
                // flag, shows a toast, and calls onDownloadFinished unless in read-only mode.
                BookshelfItem.BookshelfItemBuilder builder =
                        new BookshelfItem.BookshelfItemBuilder(ndlFile.getAbsolutePath());
                builder.setBookName(ndlFile.getBookName());
                builder.setBookId(ndlFile.getBookId());
                builder.setShowInShelf(true);
                builder.setNetBook(true);
                builder.setAutoUpdate(true);
                BookshelfManager.addItem(builder.build());
                markInBookShelf();
                addShelfPending = false;
                ToastUtil.showToastRes(R.string.book_detail_add_shelf_toast);
                hideWaiting();
                if (!isReadOnlyMode()) {
                    onDownloadFinished();
                }
            }
        }

        @Override
        public void onCancel() {
            // Records the cancel only; the waiting dialog is not hidden here.
            downloadCancelled = true;
        }

        @Override
        public void onFail() {
            // Read mode shows the resource download error; shelf mode clears the pending flag and
            // shows the download failure toast.
            if (addShelfMode == 3) {
                ToastUtil.showRes(R.string.readbook_buyfailed_ressdownerror);
                hideWaiting();
            } else {
                addShelfPending = false;
                ToastUtil.showToastRes(R.string.download_fail);
                hideWaiting();
            }
        }
    };

    protected void onDownloadFinished() {

    }

    /**
     * Shows the loading state and waiting dialog on the calling thread, then runs the request on a
     * background thread.
     */
    private void requestBookDetail() {
        showLoading();
        showWaiting(false, 0);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                fetchBookDetail();
            }
        });
    }


    private void fetchBookDetail() {
        String formatType = getRequestFormatType();
        // An empty siteId is sent as "0".
        String url = UrlBuilder.getBookDetailUrl(bookId, TextUtils.isEmpty(siteId) ? "0" : siteId, formatType);
        netRequest.requestData(NetRequest.RequestType.ACT, 7001, url,
                ApiResponse.class, null, null, new PullCallback<ApiResponse>() {

                    @Override
                    public void onPulled(int id, ApiResponse result,
                                         NetRequest.ResponseInfo responseInfo) {
                        // Responses arriving after the screen is finishing are dropped without
                        // touching views.
                        if (isFinishing()) {
                            return;
                        }

                        detailLoaded = true;
                        try {
                            // A nonzero result code shows the failure page and pins the title bar;
                            // code 10004 first swaps in the offline message and icon.
                            if (result.getCode() != 0) {
                                hideWaiting();
                                if (result.getCode() == 10004) {
                                    loadingView.setMessageText(R.string.book_detail_book_offline);
                                    loadingView.setLoadingIcon(R.drawable.placeholder_failed);
                                }
                                showLoadFailed();
                                setTitleBarActive(true);
                                return;
                            }
                            ((View) vipBadgeLayout.getParent()).setVisibility(View.VISIBLE);
                            vipBadgeLayout.setVisibility(View.VISIBLE);

                            // The bookId, name and charge type are taken from the response before
                            // any section binds, so later clicks and stats use the server's id.
                            BookDetailBaseInfoBean detail = BookDetailBaseInfoBean.getIns(result.getData());
                            isBookFromSite = detail.getBook_from() == 1
                                    || detail.getBook_from() == 2;
                            bookDetail = detail;
                            if (detail != null) {
                                bookId = detail.getBook_id();
                                setTitleBarActive(false);
                                bookName = detail.getBook_name();
                                if (CMReadCompat.isCMLSite(siteId)) {
                                    StatHelper.recordBookView(
                                            BaseBookDetailActivity.this,
                                            CMReadCompat.processBookId(bookId, siteId),
                                            bookName, false);

                                }
                                chargeType = String.valueOf(detail.getCharge_type());

                                bindAuthor(detail);
                                bindBookType(detail);
                                bindUpdateInfo(detail);

                                // The book tag shows only for book_from 2 with extra_type 1.
                                if (detail.getBook_from() == 2 && detail.getExtra_type() == 1) {
                                    bookTagText.setVisibility(View.VISIBLE);
                                } else {
                                    bookTagText.setVisibility(View.GONE);
                                }
                                String description = detail.getBook_desc();
                                if (!TextUtils.isEmpty(description)) {
                                    descriptionText.setText(description);
                                }
                                bindCatalogEntry(detail);
                                onExtraInfoBound(detail);

                                bookNameText.setText(detail.getBook_name());
                                // After layout, a name that fits on one line is made single-line,
                                // and its screen position is stored for the scroll animation.
                                bookNameText.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (bookNameText != null) {
                                            final int lineCount = bookNameText.getLineCount();
                                            if (lineCount == 1) {
                                                bookNameText.setSingleLine();
                                            }
                                            bookNameText.getLocationOnScreen(bookNameLocation);
                                        }
                                    }
                                });
                                TextView point = (TextView) findViewById(R.id.book_point);
                                if (point != null) {
                                    point.setText(Utils.formatScore(detail.getBook_score()));
                                    point.getPaint().setFakeBoldText(true);
                                }

                                loadCoverBackground(detail.getCover_picture());
                                updateBuyStatus(detail.getBuy_status());
                                // Teenage mode clears the topic, similar and same-name data before
                                // binding, so those sections stay hidden.
                                if (isTeenageMode()) {
                                    // teenage mode drops the topic and recommendation sections
                                    detail.setCustom_topic(null);
                                    detail.setSimilar_books(null);
                                    detail.setSamename_books(null);
                                }

                                // The recommendation area shows if there is a topic with an image
                                // or at least one similar book.
                                if ((detail.getCustom_topic() != null && !TextUtils.isEmpty(detail.getCustom_topic().getImage())) ||
                                        ListUtils.size(detail.getSimilar_books()) > 0) {
                                    findViewById(R.id.book_detail_layout_recommend).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.book_detail_layout_recommend).setVisibility(View.GONE);
                                }
                                bindRecommend(detail);
                                bindTopic(detail.getCustom_topic());
                                bindSimilarBooks(detail);
                                onDetailInfoBound(detail);

                                showLoading();
                                findViewById(R.id.lv_book_detail).setVisibility(View.VISIBLE);
                                if (titleText != null) {
                                    titleText.setText(bookName);
                                    final TextView titleTextView = titleText;
                                    // The title position is read after layout; until both
                                    // positions are known, the scroll animation stays inactive.
                                    titleTextView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (titleTextView != null) {
                                                titleTextView.getLocationOnScreen(titleLocation);
                                            }
                                        }
                                    });
                                }
                                bindSameNameBooks(detail);
                                // When there is neither a description nor a recommendation, both
                                // blocks are hidden.
                                if (TextUtils.isEmpty(description) && TextUtils.isEmpty(detail.getRecommend())) {
                                    findViewById(R.id.book_desc).setVisibility(View.GONE);
                                    findViewById(R.id.book_recommend_layout).setVisibility(View.GONE);
                                }

                                if (firstBindFlag) {
                                    onFirstBind(detail);
                                    firstBindFlag = false;
                                }
                                hideWaiting();
                            } else {
                                hideWaiting();
                                showLoadFailed();
                                setTitleBarActive(true);
                            }
                        } catch (Exception e) {
                            Logger.printMessage("" + Log.getStackTraceString(e));
                            hideWaiting();
                            showLoadFailed();
                            setTitleBarActive(true);
                        }

                    }

                    @Override
                    public void onError(int id, int httpStatusCode, NetRequest.ResponseInfo responseInfo) {
                        // Network errors also count as loaded, so onStart stops showing the
                        // waiting dialog, and they show the network error page.
                        detailLoaded = true;
                        onFailed();
                    }

                    public void onFailed() {
                        hideWaiting();
                        showNetworkError();
                        setTitleBarActive(true);
                    }


                }, true);
    }

    protected void onExtraInfoBound(BookDetailBaseInfoBean detail) {

    }

    protected void onDetailInfoBound(BookDetailBaseInfoBean detail) {
    }

    protected void onFirstBind(BookDetailBaseInfoBean detail) {

    }

    /**
     * An empty id sends the event with null params.
     */
    private void reportSameNameBookClick(String bookId) {
        Map<String, Object> params = null;
        if (!TextUtils.isEmpty(bookId)) {
            params = new HashMap<>();
            params.put("book_id", bookId);
        }
        StatHelper.onEvent(ApplicationInit.baseContext, "clickSameNameBook", "bookDetail",
                "button", params);
    }

    private void loadCoverBackground(final String imgUrl) {
        // Loads the cover, fades the background in from 0.5 to 1 alpha over 800 ms, and clears
        // rlt_main's background when the fade ends.
        this.asyncImageLoader.loadImage(-1, null, imgUrl, 0, 0, new ImageLoader
                .ImageLoadCallback() {
            @Override
            public void onImageLoaded(int id, final Drawable cover, String url) {
                try {
                    Animation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                    alphaAnimation.setDuration(800);
                    alphaAnimation.setAnimationListener(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            findViewById(R.id.rlt_main).setBackgroundDrawable(null);
                        }
                    });
                    backgroundLayout.setAnimation(alphaAnimation);
                    // Without a usable cover, a blurred default cover is used. When its palette
                    // has a muted swatch, onScroll is replayed to refresh the title bar for the
                    // current scroll.
                    if (DrawableUtils.isInvalid(cover)) {
                        Bitmap bitmap = DrawableUtils.blur(BitmapFactory.decodeResource(getResources(),
                                R.drawable.btn_book_default_cover), 70, 0.7f);
                        Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {

                            @Override
                            public void onGenerated(Palette palette) {
                                Palette.Swatch swatch = palette.getMutedSwatch();
                                if (swatch != null) {
                                    scrollListener.onScroll(listView, 0, 0, 0);
                                }
                            }
                        });
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                        backgroundLayout.setCustomizeBackground(bitmapDrawable, true);
                    } else {
                        // Blurring the real cover runs on a background thread; the palette and
                        // views are then updated on the UI thread.
                        ThreadUtils.runInBackground(new Runnable() {

                            @Override
                            public void run() {
                                Bitmap bitmap = DrawableUtils.blur(((BitmapDrawable) cover).getBitmap(), 70, 0.7f);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Palette.generateAsync(bitmap,
                                                    new Palette.PaletteAsyncListener() {
                                                        @Override
                                                        public void onGenerated(Palette palette) {
                                                            Palette.Swatch swatch = palette.getMutedSwatch();
                                                            if (swatch != null) {
                                                                scrollListener.onScroll(listView, 0, 0, 0);
                                                            }
                                                            // The dark muted color gets alpha 243. Near-black
                                                            // results fall back to the default; for example,
                                                            // (20, 10, 5) has every channel below 25, so the
                                                            // default is used.
                                                            int defaultColor = getResources().getColor(R.color.default_palette);
                                                            int colorInt = palette.getDarkMutedColor(defaultColor);
                                                            int alpha = 243;
                                                            int red = Color.red(colorInt);
                                                            int green = Color.green(colorInt);
                                                            int blue = Color.blue(colorInt);
                                                            colorInt = Color.argb(alpha, red, green, blue);
                                                            if (green < 25 && blue < 25 && red < 25) {
                                                                colorInt = defaultColor;
                                                            }
                                                            backgroundLayout.setBackgroundColor(colorInt);

                                                        }
                                                    });
                                            try {
                                                // A bitmap cover is drawn into a new bitmap of the
                                                // same size and config, and that copy is what the
                                                // cover view shows.
                                                Drawable drawable = cover;
                                                if (cover instanceof BitmapDrawable) {
                                                    Bitmap oldBitmap = ((BitmapDrawable) cover).getBitmap();
                                                    Bitmap newBitmap = Bitmap.createBitmap(oldBitmap.getWidth(), oldBitmap.getHeight(),
                                                            oldBitmap.getConfig());
                                                    new Canvas(newBitmap).drawBitmap(oldBitmap, 0, 0, null);
                                                    drawable = new BitmapDrawable(newBitmap);
                                                }
                                                coverImageView.setImageDrawable(drawable);

                                            } catch (Throwable t) {
                                                Logger.printError(t);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    }
                    return;
                } catch (Exception e) {
                    Logger.printMessage("" + e.getMessage());
                }
            }
        });

    }

    /**
     * Marks the book as on the shelf when a shelf-added broadcast carries this screen's current
     * bookId, so adds made elsewhere show up.
     */
    final BroadcastReceiver bookShelfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals(intent.getStringExtra("bookId"), bookId)) {
                markInBookShelf();
            }
        }
    };
}
