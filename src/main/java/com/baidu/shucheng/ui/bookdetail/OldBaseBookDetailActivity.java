/*
 * Shows the details of one book on a single screen. onCreate takes the book id from the launching
 * Intent's "bookId" extra, or else from the "bookId" query parameter of its data URI, then builds
 * the views and fetches the detail record on a background thread. On success, fetchBookDetail
 * binds the record into the header, cover, keyword tags, recommendation text, topic banner and
 * similar-books grid. While the detail is shown, scrollListener uses the background layout's
 * on-screen offset to fade the title bar and tabs, and to slide, grow and recolour the floating
 * title. Shelf membership is checked again on every resume; the shelf button downloads the book
 * through BookReadLauncher and reports back through shelfCallback. The static startBookDetail
 * overloads choose which detail screen to open from the charge type and site.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.animation.ArgbEvaluator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.graphics.Palette;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.netprotocol.BookDetailBaseInfoBean;
import com.baidu.netprotocol.NdlFile;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng.ui.common.ViewHolder;
import com.baidu.shucheng.ui.common.ViewStateController;
import com.baidu.shucheng.ui.listen.ListenDetailActivity;
import com.baidu.shucheng91.common.view.FlowLayout;
import com.baidu.shucheng.ui.view.flowlayout.TagAdapter;
import com.baidu.shucheng.ui.view.flowlayout.TagFlowLayout;
import com.baidu.shucheng.ui.view.textview.EllipsizeTextView;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.baidu.shucheng91.bookread.ndb.view.anim.AnimationEndListener;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.DialogUtils;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.util.ImmersiveHelper;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.SearchActivity;
import com.baidu.wx.pagerlib.TabView;
import com.third.compat.cmread.CMReadCompat;
import com.third.compat.cmread.chapter.ChapterLoaderCompat;

import cn.computron.stat.Analytics;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng.ui.account.AccountManager;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Protected no-op methods (onDetailExtras, onDetailBound, onBookAddedToShelf, shouldSkipTabs,
 * shouldScaleTitle, getStatusBarLightMode, getRequestFormatType) are the points where a subclass
 * can change what gets bound or shown.
 */
public class OldBaseBookDetailActivity extends SlidingBackActivity implements View.OnClickListener {
    private ListView listView;
    private View headerView;
    private View titleBar;
    private TextView titleText;
    private TabView firstTab;
    private TabView secondTab;
    private TabView thirdTab;
    private TabView fourthTab;
    private View catalogView;

    /**
     * Starts as the Intent value and is replaced by the server's own book id once a detail
     * response arrives. Shelf lookups and stats pair it with siteId through
     * CMReadCompat.processBookId.
     */
    protected String bookId;

    /**
     * Null until a response with code 0 arrives. setTitleBarState reads it to decide whether the
     * discount tab may be toggled.
     */
    protected BookDetailBaseInfoBean detailBean;

    /**
     * 错误页面
     */
    private ViewStateController loadingView;

    //UI
    protected ImageView coverImage;
    /**
     * Its top edge on screen is the scroll measure used by scrollListener. The blurred cover is
     * drawn into it as the page background.
     */
    private CustomizeBgRelativeLayout backgroundLayout;
    protected FullShowListView similarList;
    private TextView floatingTitle;
    protected TextView authorText;
    protected TextView typeText;
    protected TextView sizeText;
    private MyRatingBar ratingBar;
    private EllipsizeTextView descText;
    private TextView lastChapterText;
    protected TextView updateTimeText;

    //other
    protected boolean isComic;

    protected String bookName;
    protected String siteId;

    //BOTTOM
    protected Button buyButton;
    protected ImageButton shelfButton;

    List<String> keywords = new ArrayList<>();
    private TagFlowLayout tagLayout;
    private TagAdapter tagAdapter;

    protected NetRequest requestHelper = new NetRequest();
    protected ImageLoader imageLoader = new ImageLoader();

    private View backButton;
    /**
     * Screen positions of the title-bar title and the floating title. Both are filled by runnables
     * posted after the detail is bound and stay {0,0} until then; updateFloatingTitle does nothing
     * while any coordinate is zero.
     */
    private int[] headerLocation = new int[2];
    private int[] titleLocation = new int[2];

    /**
     * Holds the record's charge type as a string, for processOtherParams when reading and for
     * openCatalog.
     */
    protected String chargeType;
    /**
     * Performs reading, downloading to the shelf and opening the catalog for the button handlers
     * in onClick.
     */
    protected BookReadLauncher shelfManager;

    /**
     * End colour of the floating title's white-to-highlight interpolation; the floating title
     * reaches it when it fully docks into the title bar.
     */
    private int highlightColor;
    /**
     * True when the muted palette swatch of the blurred cover has lightness below 0.5.
     * updateBackgroundAlpha applies getStatusBarLightMode() only while this is true and the bar is
     * not fully opaque.
     */
    private boolean isLightStatusBar;
    /**
     * Set first from DialogUtils in onCreate, then overwritten by the background layout's top once
     * that is positive. Subtracted from the scroll offset when the status bar is not translucent.
     */
    int statusBarHeight;
    private ArgbEvaluator argbEvaluator;

    /**
     * Mirrors the argument of setTitleBarState: true means the bar was forced opaque (error or
     * failure), and onScroll then returns early. The success path passes false, which enables the
     * scroll effects.
     */
    private boolean detailLoaded;
    /**
     * Becomes true once any response or error comes back. onStart shows the waiting dialog only
     * while it is false, and a retry resets it before loading again.
     */
    private volatile boolean detailRequested = false;
    
    /**
     * Track an add-to-shelf download. onDestroy shows the network-failure toast when an add was
     * started and neither finished (success or failure clear addingToShelf) nor was cancelled.
     */
    private volatile boolean addingToShelf;
    private volatile boolean addCancelled;

    private void hideSimilarSection() {
        findViewById(R.id.btn_more_simlar_books).setVisibility(View.GONE);
        findViewById(R.id.grid_similar_books_shelf).setVisibility(View.GONE);
    }

    /**
     * For comics, the plain cover view is hidden and coverImage is re-pointed to the comic cover
     * view, so later uses of the field affect that view. The loaded image then feeds both the
     * blurred page background and the cover.
     */
    private void loadCover(String coverUrl) {
        if (isComic) {
            this.coverImage.setVisibility(View.GONE);
            this.coverImage = (ImageView) findViewById(R.id.cover_comic);
            this.coverImage.setVisibility(View.VISIBLE);
        }
        imageLoader.loadImage(-1, null, coverUrl, 0, 0, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(int id, final Drawable imageDrawable, String url) {
                try {
                    // Fades the background layout from half to full opacity over 1.5 s. When the
                    // fade ends, the root view's own background is cleared so only the layout's
                    // blurred background remains.
                    Animation animation = new AlphaAnimation(0.5f, 1.0f);
                    animation.setDuration(1500);
                    animation.setAnimationListener(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            findViewById(R.id.root).setBackgroundDrawable(null);
                        }
                    });
                    backgroundLayout.setAnimation(animation);

                    // When the loaded drawable is invalid, the bundled default cover is blurred
                    // right here instead. Its palette still sets isLightStatusBar, so the status
                    // bar mode works without a real cover.
                    if (DrawableUtils.isInvalid(imageDrawable)) {
                        final Bitmap btm = DrawableUtils.blur(BitmapFactory.decodeResource(getResources(), R.drawable.bg_def_book), 70, 0.7f);
                        Palette.generateAsync(btm, new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                Palette.Swatch swatch = palette.getMutedSwatch();
                                if (swatch != null) {
                                    // HSL index 2 is lightness, so a swatch with lightness 0.3
                                    // gives true. Calling onScroll with zeros re-applies the
                                    // title-bar and status-bar state at once instead of waiting
                                    // for the user to scroll.
                                    isLightStatusBar = swatch.getHsl()[2] < 0.5f;
                                    scrollListener.onScroll(listView, 0, 0, 0);
                                }
                            }
                        });
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(btm);
                        backgroundLayout.setCustomizeBackground(bitmapDrawable, true);
                    } else {
                        // Blurring the real cover runs off the UI thread. The results are applied
                        // in a runOnUiThread block because they touch views.
                        ThreadUtils.runOnBackground(new Runnable() {
                            @Override
                            public void run() {
                                final Bitmap btm = DrawableUtils.blur(((BitmapDrawable)imageDrawable).getBitmap(),
                                        70, 0.7f);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            BitmapDrawable bitmapDrawable = new BitmapDrawable(btm);
                                            Palette.generateAsync(btm, new Palette.PaletteAsyncListener() {
                                                @Override
                                                public void onGenerated(Palette palette) {
                                                    Palette.Swatch swatch = palette.getMutedSwatch();
                                                    if (swatch != null) {
                                                        isLightStatusBar = swatch.getHsl()[2] < 0.5f;
                                                        scrollListener.onScroll(listView, 0, 0, 0);
                                                    }
                                                }
                                            });
                                            backgroundLayout.setCustomizeBackground(bitmapDrawable, true);
                                            // After the blurred bitmap is set as the custom
                                            // background, the overlay colour is set as the
                                            // layout's background colour.
                                            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.bg_overlay));
                                            try {
                                                Drawable drawable = imageDrawable;
                                                // The cover is drawn onto a fresh bitmap of the same
                                                // size and config, so the cover view gets its own
                                                // bitmap rather than the loader's. Drawables of
                                                // other types are used as they are.
                                                if (imageDrawable instanceof BitmapDrawable) {
                                                    Bitmap bitmap = ((BitmapDrawable) imageDrawable).getBitmap();
                                                    Bitmap tran = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                                                    Canvas canvas = new Canvas(tran);
                                                    canvas.drawBitmap(bitmap, 0, 0, null);
                                                    drawable = new BitmapDrawable(tran);
                                                }
                                                // Cross-fades from transparent to the cover over 500
                                                // ms. Cross-fade makes the first layer fade out
                                                // while the second fades in.
                                                final TransitionDrawable trans = new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT), drawable});
                                                //show it
                                                trans.setCrossFadeEnabled(true);
                                                trans.startTransition(500);
                                                coverImage.setImageDrawable(trans);
                                            } catch (Throwable e) {
                                                Logger.logThrowable(e);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.logMessage("" + e.getMessage());
                }
            }
        });
    }

    /**
     * Builds a fully transparent strip (every ARGB int is 0) that is 37 dp wide and 1 px high.
     * bindRecommend places it as an ImageSpan before the recommendation text to indent its first
     * line; at density 2 it is 74 px wide.
     */
    private Bitmap createIconSpacerBitmap() {
        int w = Utils.dipToPx(37);
        int[] colors = new int[w * 1];
        return Bitmap.createBitmap(colors, w, 1, Bitmap.Config.ARGB_8888);
    }

    /**
     * Shows the waiting dialog on the calling thread, then runs the network request on a
     * background thread. initLoadState and the retry listener reach it only through startLoad.
     */
    private void startDetailLoad() {
        loadingView.showEmpty();
        showWaiting(false, 0);
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                fetchBookDetail();
            }
        });
    }

    /**
     * Request id 7001. An empty siteId is sent as "0", and the format type comes from
     * getRequestFormatType (empty unless a subclass overrides it).
     */
    private void fetchBookDetail() {
        String formatType = getRequestFormatType();
        requestHelper.pullData(NetRequest.RequestType.ACT, 7001,
                UrlBuilder.getBookDetailUrl(bookId, TextUtils.isEmpty(siteId) ? "0" : siteId, formatType),
                ApiResponse.class, null, null,
                new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int i, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
                        // A response that arrives after the screen started finishing is dropped
                        // without touching any view.
                        if (isFinishing()) {
                            return;
                        }
                        detailRequested = true;
                        try {
                            // Only code 0 with a non-null parsed bean reaches the binding code.
                            // Every other case falls through to the failure block below the if.
                            if (apiResponse.getCode() == 0) {
                                BookDetailBaseInfoBean bean = BookDetailBaseInfoBean.getIns(apiResponse.getResult());
                                isComic = bean.isComic();
                                detailBean = bean;
                                if (detailBean != null) {
                                    // 书籍id、书名
                                    bookId = detailBean.getBook_id();
                                    // Makes the title bar transparent and the tabs unselected, and
                                    // sets detailLoaded to false so scrollListener starts driving
                                    // the header effects.
                                    setTitleBarState(false);
                                    detailBean.getBook_status();
                                    bookName = detailBean.getBook_name();

                                    if(CMReadCompat.isCMLSite(siteId)) {
                                        //代码埋点 统计
                                        StatHelper.logBook(OldBaseBookDetailActivity.this, CMReadCompat.processBookId(bookId, siteId), bookName, false);
                                    }

                                    //书籍付费类型
                                    chargeType = String.valueOf(detailBean.getCharge_type());

                                    getResources();

                                    View tocTime = findViewById(R.id.cartoon_detail_contribute);
                                    if (tocTime != null) {
                                        tocTime.setVisibility(View.VISIBLE);
                                    }

                                    //作者
                                    authorText.setText(detailBean.getAuthor_name());

                                    // 类别，状态，评分
                                    bindTypeLine(detailBean);
                                    bindStatusAndSize(detailBean);
                                    float score = detailBean.getBook_score();
                                    if (ratingBar != null) {
                                        // The server score is halved for the rating bar: 8.6
                                        // becomes 4.3. scoreLabel below shows the unhalved score
                                        // through Utils.formatScore.
                                        ratingBar.setRating(score / 2);
                                    }

                                    //描述
                                    String desc = detailBean.getBook_desc();
                                    // The summary stub is inflated only for a non-empty
                                    // description. descText is then re-pointed to the inflated
                                    // view, which bindRecommend and the recommend click rely on.
                                    if (!TextUtils.isEmpty(desc)) {
                                        ((ViewStub) findViewById(R.id.book_summary)).inflate();
                                        descText = (EllipsizeTextView) findViewById(R.id.tv_content);
                                        descText.setOriText(desc);
                                        // Comic layout: the summary is limited to 4 lines, gets 20
                                        // dp more bottom padding with its expand icon at the
                                        // bottom, and the VIP block loses its top margin.
                                        if (isComic) {
                                            descText.setLimitLines(4);
                                            descText.setPadding(descText.getPaddingLeft(),
                                                    descText.getPaddingTop(), descText.getPaddingRight(),
                                                    descText.getPaddingBottom() + Utils.dipToPxInt(20));
                                            descText.setIconGravity(Gravity.BOTTOM);
                                            ViewGroup.LayoutParams layoutParams = findViewById(R.id.book_detail_vip_bottom).getLayoutParams();
                                            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                                                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
                                            }
                                        }
                                    }

                                    //章节信息
                                    bindLastChapter(detailBean);

                                    // Subclass hook, called after the author, type, status, score,
                                    // summary and last chapter are bound, but before the cover,
                                    // buy button and lower sections are bound.
                                    onDetailExtras(detailBean);

                                    floatingTitle.setText(detailBean.getBook_name());
                                    // Runs after layout so the line count is known. A title that
                                    // fits on one line is locked to a single line, and its screen
                                    // position is saved into titleLocation for
                                    // updateFloatingTitle.
                                    floatingTitle.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (floatingTitle != null) {
                                                if (floatingTitle.getLineCount() == 1) {
                                                    floatingTitle.setSingleLine();
                                                }
                                                floatingTitle.getLocationOnScreen(titleLocation);
                                            }
                                        }
                                    });

                                    TextView scoreLabel = (TextView) findViewById(R.id.score_label);
                                    if (scoreLabel != null) {
                                        scoreLabel.setText(Utils.formatScore(score));
                                        scoreLabel.getPaint().setFakeBoldText(true);
                                    }
                                    loadCover(detailBean.getCover_picture());

                                    // Non-comic books always get the buy-button text update.
                                    // Comics get it only when the buy status is 3.
                                    if (!isComic || (isComic
                                            && detailBean.getBuy_status() == 3)) {
                                        updateBuyButton(detailBean.getBuy_status());
                                    }

                                    // Each of these may inflate or hide its own section depending
                                    // on the record, so they run once per successful response.
                                    bindRecommend(detailBean);
                                    bindTopicBanner(detailBean.getCustom_topic());
                                    bindSimilarBooks(detailBean);

                                    onDetailBound(detailBean);

                                    // Replaces the tag list contents, or hides the keyword section
                                    // when the record has no keywords.
                                    setKeywords(detailBean);

                                    // 内容，书籍详情页
                                    loadingView.showEmpty();
                                    // The list holding the header becomes visible only after all
                                    // binding has finished.
                                    findViewById(R.id.listView).setVisibility(View.VISIBLE);

                                    // Sets the bar title to the book name and, after layout, saves
                                    // its screen position into headerLocation. The floating-title
                                    // animation needs this together with titleLocation.
                                    if (titleText != null) {
                                        titleText.setText(bookName);
                                        titleText.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (titleText != null) {
                                                    titleText.getLocationOnScreen(headerLocation);
                                                }
                                            }
                                        });
                                    }
                                    // Returns here so the failure handling below runs only for a
                                    // non-zero code or a null bean.
                                    hideWaiting();
                                    return;
                                }
                            }

                            // 失败,错误提示页
                            hideWaiting();
                            // Code 10004 replaces the failure message and icon on the state
                            // controller before it is shown. Every other failing code keeps the
                            // loading_book_detail message set in initLoadState.
                            if (apiResponse.getCode() == 10004) {
                                loadingView.setMessageText(R.string.update_tips_message);
                                loadingView.setLoadingIcon(R.drawable.ic_cricle_warn);
                            }
                            loadingView.showContent();
                            // Forces the bar opaque with its default title and sets detailLoaded
                            // to true, so scrolling no longer changes the header.
                            setTitleBarState(true);
                        } catch (Exception e) {
                            Logger.logMessage("" + Log.getStackTraceString(e));
                            hideWaiting();
                            loadingView.showContent();
                            setTitleBarState(true);
                        }
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {
                        detailRequested = true;
                        handleError();
                    }

                    // Network-error path: hides the waiting dialog, calls showLoading on the state
                    // controller when it exists, and forces the title bar opaque.
                    public void handleError() {
                        hideWaiting();
                        if (loadingView != null)
                            loadingView.showLoading();
                        setTitleBarState(true);
                    }
                }, true
        );
    }

    /**
     * Buy status 2 and 3 each pick their own button label. Any other value leaves the label from
     * the layout unchanged.
     */
    protected void updateBuyButton(int buyStatus) {
        if (buyStatus == 2) {
            buyButton.setText(R.string.book_buy_in_app);
        } else if (buyStatus == 3) {
            buyButton.setText(R.string.book_not_buy_in_web);
        }
    }

    /**
     * show=true gives an opaque bar, the first tab fully selected, the second and fourth tabs
     * invisible, and the default title visible; show=false reverses each of these. The bar alpha
     * and tab percent are set in posted runnables so they run on the views' threads after pending
     * layout.
     */
    public void setTitleBarState(final boolean show) {
        detailLoaded = show;
        final View bar = titleBar;
        if (bar != null) {
            bar.post(new Runnable() {
                @Override
                public void run() {
                    bar.getBackground().setAlpha(show ? 0xFF : 0);
                }
            });
        }

        final TabView tab = firstTab;
        if (tab != null) {
            tab.post(new Runnable() {
                @Override
                public void run() {
                    tab.setSelectedPercent(show ? 1 : 0);
                }
            });
        }
        // A subclass returning true from shouldSkipTabs keeps the second tab's visibility
        // untouched.
        if (secondTab != null && !shouldSkipTabs()) {
            secondTab.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
        // The discount tab is toggled only for a non-EPUB book with a non-zero discount. Before
        // any detail arrives, detailBean is null and the tab is left as it is.
        if (thirdTab != null && detailBean != null &&
            !detailBean.isEpubBook() &&
            detailBean.getDiscount_percent() != 0) {
            thirdTab.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        if (fourthTab != null) {
            fourthTab.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }

        if (titleText != null) {
            if (show) {
                titleText.setText(R.string.default_title);
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sends a "bookDetail" stat event with the processed book id and the book name.
     */
    protected void trackEvent(String event) {
        Map<String, Object> param = new HashMap<>();
        param.put("book_id", CMReadCompat.processBookId(bookId, siteId));
        param.put("book_name", bookName);
        StatHelper.logEvent(this, event, "bookDetail", null, param);
    }
    
    /**
     * The shelf button update is posted to the UI thread. The SHELF_TAG tag makes the next
     * shelf-button click show the "already in bookshelf" toast instead of starting a download.
     */
    protected void markInShelf() {
        if (fourthTab != null) {
            fourthTab.refresh();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shelfButton != null) {
                    shelfButton.setImageResource(R.drawable.btn_delete_book);
                    shelfButton.setTag(SHELF_TAG);
                }
                if (fourthTab != null) {
                    fourthTab.invalidate();
                }
            }
        });
    }

    /**
     * Returns whether a user is logged in. When not, it also opens the login screen, and the
     * caller gets false.
     */
    protected boolean checkLogin() {
        boolean hasLogin = AccountManager.isLoggedIn();
        if (!hasLogin) {
            LoginActivity.start(this);
        }
        return hasLogin;
    }

    protected void startLoad() {
        startDetailLoad();
    }


    /**
     * Shelf state and colours are set up first, because they do not depend on a book id. With an
     * empty bookId the method returns before any state controller exists, so loadingView stays
     * null and nothing is fetched.
     */
    protected void initLoadState() {
        if (isInShelf()) {
            markInShelf();
        }
        Resources resources = getResources();
        highlightColor = resources.getColor(R.color.red_number_fg);
        argbEvaluator = new ArgbEvaluator();

        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        loadingView = new ViewStateController(this, findViewById(R.id.root),
                new ViewStateController.RetryListener() {
                    @Override
                    public void onRetry() {
                        // Clearing detailRequested lets onStart show the waiting dialog again if
                        // the screen restarts before the retried request answers.
                        detailRequested = false;
                        startLoad();
                    }
                });
        loadingView.setMessageText(R.string.loading_book_detail);
        startLoad();
    }

    /**
     * Database lookup by the processed id. It runs on the UI thread from initLoadState and in the
     * background from onResume.
     */
    protected boolean isInShelf() {
        return BookShelfDao.containsBook(CMReadCompat.processBookId(bookId, siteId));
    }

    /**
     * Clearing the tag re-enables the shelf button's add-to-shelf path in onClick.
     */
    protected void markNotInShelf() {
        if (fourthTab != null) {
            fourthTab.refresh();
        }
        if (shelfButton != null) {
            shelfButton.setImageResource(R.drawable.btn_add_to_book);
            shelfButton.setTag(null);
        }
        if (fourthTab != null) {
            fourthTab.invalidate();
        }
    }
    
    /**
     * The detail page is the header of a ListView whose adapter holds an empty list, so only the
     * header and footer rows are shown and getView is never reached.
     */
    protected void initView() {
        LayoutInflater inflater = getLayoutInflater();
        headerView = inflater.inflate(R.layout.book_detail_v2, null);
        LinearLayout root = (LinearLayout) headerView.findViewById(R.id.cartoon_detail_top);
        addHeaderItem(root);

        View footerView = inflater.inflate(R.layout.layout_footer_item, null);
        listView = (ListView) findViewById(R.id.listView);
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
        // Starts fully opaque white. setTitleBarState and updateBackgroundAlpha later change this
        // drawable's alpha.
        titleBar.setBackgroundDrawable(new ColorDrawable(0XFFFFFFFF));
        titleText = (TextView) findViewById(R.id.title);
        firstTab = (TabView) findViewById(R.id.statusBar);
        secondTab = (TabView) findViewById(R.id.top_status_comment);
        thirdTab = (TabView) findViewById(R.id.top_status_discount);
        fourthTab = (TabView) findViewById(R.id.top_status_shlef);
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.cover);

        backgroundLayout = (CustomizeBgRelativeLayout) findViewById(R.id.bg);
        // Posted so it runs after the first layout, when the background layout has a real screen
        // position. Only a positive top replaces the status bar height read in onCreate.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final int[] pos = {0, 0};
                backgroundLayout.getLocationOnScreen(pos);
                float y = pos[1];
                if (y > 0) {
                    statusBarHeight = (int) y;
                }
            }
        });

        similarList = (FullShowListView) findViewById(R.id.grid_similar_books_shelf);
        setupSimilarList(similarList);
        floatingTitle = (TextView) findViewById(R.id.book_detail_activity_book_name);

        authorText = (TextView) findViewById(R.id.author);
        typeText = (TextView) findViewById(R.id.type);
        sizeText = (TextView) findViewById(R.id.size);
        ratingBar = (MyRatingBar) findViewById(R.id.ratingbar);
        descText = (EllipsizeTextView) findViewById(R.id.tv_content);

        lastChapterText = (TextView) findViewById(R.id.last_chapter_text);
        updateTimeText = (TextView) findViewById(R.id.time);

        tagLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        // The adapter is built over the keywords list itself, so setKeywords only changes that
        // list and calls notifyDataChanged.
        tagAdapter = new TagAdapter<String>(keywords) {
            @Override
            public View getView(FlowLayout parent, int position, View convertView, String o) {
                TextView view = (TextView) ViewHolder.get(OldBaseBookDetailActivity.this, convertView, parent, R.layout.book_detail_tag_text,
                        position).getConvertView();
                view.setText(o);
                return view;
            }
        };
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Tapping a tag starts a search for that keyword.
                SearchActivity.startSearch(OldBaseBookDetailActivity.this, keywords.get(position));
                return true;
            }
        });

        buyButton = (Button) findViewById(R.id.buy_button);
        shelfButton = (ImageButton) findViewById(R.id.shelf_btn);



        View showMore = findViewById(R.id.book_detail_show_more);
        showMore.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        shelfButton.setOnClickListener(this);
        listView.setOnScrollListener(scrollListener);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.buy_button: {
                    String readBookId = CMReadCompat.processBookId(bookId, siteId);
                    String otherParams = CMReadCompat.processOtherParams(siteId, chargeType);
                    shelfManager.readBook(readBookId, Utils.normalizeName(bookName), siteId, "", otherParams, true, this);
                    trackEvent("reading");
                    break;
                }
                case R.id.shelf_btn: {
                    // A null tag means the book is not on the shelf yet. addingToShelf is set
                    // before the download starts so that onDestroy can tell an unfinished add.
                    if (shelfButton.getTag() == null) {
                        addingToShelf = true;
                        shelfManager.downloadBook(bookId, Utils.normalizeName(bookName), siteId, shelfCallback, null);
                        trackEvent("addShelfing");
                        Analytics.onEvent(this, "book_detail_add_shelf_btn_click");
                    } else {
                        ToastUtil.showText(R.string.book_detail_in_bookshelf_toast);
                    }
                    break;
                }
                case R.id.backBtn:
                    finish();
                    break;
                // The catalog button is a field only after bindLastChapter inflates its stub and
                // sets this activity as its listener.
                case R.id.btn_direcroty:
                    shelfManager.openCatalog(bookId, bookName, siteId, chargeType, false, false);
                    Analytics.onEvent(this, "book_detail_catalog_btn_click");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

    /**
     * The default empty format type is passed unchanged into the detail URL; subclasses can return
     * their own.
     */
    public String getRequestFormatType() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the window is set up before the base activity runs.
        Utils.setupWindow(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookdetail_v2);
        setBackGroundColor(Color.TRANSPARENT);
        statusBarHeight = DialogUtils.getStatusBarHeight(this);
        Intent data = getIntent();
        if (data != null) {
            bookId = data.getStringExtra("bookId");
            // The URI query parameter is used only when the "bookId" extra is missing or empty. A
            // book id that is still empty ends the screen with an error toast.
            if (TextUtils.isEmpty(bookId)) {
                Uri uri = data.getData();
                if (uri != null) {
                    bookId = uri.getQueryParameter("bookId");
                }
            }
            siteId = data.getStringExtra("siteId");
            if (TextUtils.isEmpty(bookId)) {
                ToastUtil.showText(R.string.book_detail_error);
                finish();
                return;
            }
        }

        shelfManager = new BookReadLauncher(this);
        initView();
        initLoadState();

        Analytics.onEvent(this, String.format("book_detail_pageStart_%s", bookId));
    }

    @Override
    protected void onDestroy() {
        if(imageLoader != null) {
            imageLoader.release();
        }
        // Warns on leaving when an add-to-shelf download started but neither reported a result nor
        // was cancelled.
        if(addingToShelf && !addCancelled){
            ToastUtil.showText(R.string.book_detail_netexception_toast);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both static sets are emptied on every resume, before the shelf check below.
        ChapterLoaderCompat.sChapterDownloaded.clear();
        ChapterLoaderCompat.sBookShelfOff.clear();
        // Re-checks shelf state on each resume, so changes made on other screens show up on the
        // shelf button. The lookup runs in the background after a 500 ms sleep, and the button is
        // updated in onPostExecute.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                SystemClock.sleep(500);
                return isInShelf();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    markInShelf();
                } else {
                    markNotInShelf();
                }
            }
        }.execute();
    }

    @Override
    public void onSlidingOut() {
        super.onSlidingOut();
        // Closes a waiting dialog that is still showing when the screen slides out.
        if (getWaiting().isShowing()) {
            getWaiting().dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shows the waiting dialog only until the first response or error arrives.
        if (!detailRequested) {
            showWaiting(false, 0);
        }
    }

    /**
     * Sets up a 4-column grid with 20 dp spacing and an empty adapter; bindSimilarBooks fills that
     * adapter later. A tap logs the click with its position and opens that book's detail with a
     * null site id.
     */
    protected void setupSimilarList(final FullShowListView gridView) {
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.detail_similar_cover_width);
        Utils.setupGridLayout(gridView, Utils.dipToPxFor(this, 20.0f), screenWidth, dimensionPixelSize, 4);
        ArrayList<BookDetailBaseInfoBean.SimilarBook> list = new ArrayList<>();
        gridView.setAdapter(new SimilarBooksAdapter(this, list, imageLoader));
        gridView.setOnItemClickListener(new FullShowListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                BookDetailBaseInfoBean.SimilarBook item = (BookDetailBaseInfoBean.SimilarBook) gridView.getAdapter()
                        .getItem(position);
                StatHelper.logClick(OldBaseBookDetailActivity.this, "527", "" + position, "book", item.getBook_id(),
                        item.getBook_id(), null);
                startBookDetail(OldBaseBookDetailActivity.this, item.getBook_id(), null);
                Analytics.onEvent(OldBaseBookDetailActivity.this, "book_detail_similar_book_btn_click");
            }
        });
    }

    /**
     * Inserts the recommend row at index 0 of the header's top block. Subclasses can override this
     * to change the header.
     */
    protected void addHeaderItem(LinearLayout root) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_recommend_item, root, false);
        root.addView(view, 0);
    }

    /**
     * Nothing is shown unless the topic has a non-empty image URL. Even then the stub is inflated
     * only by TopicBannerCallback, once the image has loaded.
     */
    private void bindTopicBanner(BookDetailBaseInfoBean.Topic topic) {
        if (topic != null) {
            String image = topic.getImage();
            String url = topic.getUrl();
            if (!TextUtils.isEmpty(image)) {
                ViewStub stub = (ViewStub) findViewById(R.id.cartoon_detail_topic_stub);
                imageLoader.loadImage(-1, null, image, 0, 0, new TopicBannerCallback(this, stub, url));
            }
        }
    }

    /**
     * Clears the shared keyword list before refilling it, so a repeated bind never duplicates
     * tags. An empty or null list hides the keyword section instead.
     */
    private void setKeywords(BookDetailBaseInfoBean bookDetail) {
        List<String> k = bookDetail.getBook_keywords();
        keywords.clear();
        if (k != null && k.size() > 0) {
            keywords.addAll(k);
        } else {
            hideKeywordsSection();
        }
        tagAdapter.notifyDataChanged();
    }

    protected void hideKeywordsSection() {
        findViewById(R.id.key_word_item).setVisibility(View.GONE);
        tagLayout.setVisibility(View.GONE);
    }

    /**
     * Hides both views of the first label row.
     */
    protected void hideTopRowViews() {
        findViewById(R.id.firstRowLabels).setVisibility(View.GONE);
        findViewById(R.id.firstRowItems).setVisibility(View.GONE);
    }

    /**
     * Comics and other books inflate different update stubs, and the comic one also shows its
     * new-chapter row and restyles the catalog text. The chapter and time fields are re-pointed to
     * the inflated views.
     */
    private void bindLastChapter(BookDetailBaseInfoBean bookDetailBaseInfoBean) {
        View updateItem;
        if (isComic) {
            updateItem = ((ViewStub) findViewById(R.id.update_item_v2)).inflate();
            updateItem.findViewById(R.id.layout_new_chapter).setVisibility(View.VISIBLE);
            TextView catalog = (TextView) updateItem.findViewById(R.id.book_detail_catalog_text);
            catalog.setTextColor(getResources().getColor(R.color.second_font_color));
            catalog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.catalog, 0, 0, 0);
        } else {
            updateItem = ((ViewStub) findViewById(R.id.update_item_v1)).inflate();
        }
        catalogView = updateItem.findViewById(R.id.btn_direcroty);
        lastChapterText = (TextView) updateItem.findViewById(R.id.last_chapter_text);
        updateTimeText = (TextView) updateItem.findViewById(R.id.time);

        catalogView.setOnClickListener(this);

        lastChapterText.setText(bookDetailBaseInfoBean.getLast_chapter_name());
        // The update time is formatted and shown only when the server sent one.
        if (!TextUtils.isEmpty(bookDetailBaseInfoBean.getLast_update_time())) {
            updateTimeText.setText(getString(R.string.book_detail_last_update, Utils.formatUpdateTime(bookDetailBaseInfoBean.getLast_update_time())));
        }
    }

    /**
     * Runs only for a non-empty recommendation. It shows the VIP block, inflates the recommend
     * stub, and lets a tap on it expand or collapse the summary.
     */
    @TargetApi(16)
    private void bindRecommend(BookDetailBaseInfoBean bookDetailBaseInfoBean) {
        String message = bookDetailBaseInfoBean.getRecommend();
        if (!TextUtils.isEmpty(message)) {
            findViewById(R.id.book_detail_vip_bottom).setVisibility(View.VISIBLE);
            View recommend = ((ViewStub) findViewById(R.id.recommend_stub)).inflate();
            boolean isTablet = Utils.isTablet();

            final TextView textView = (TextView) recommend.findViewById(R.id.recommend_content);
            if (!isTablet) {
                View pad = findViewById(R.id.tx_divider);
                // On phones, the divider's bottom padding shrinks by the text's extra line
                // spacing. getLineSpacingExtra needs API 16, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    pad.setPadding(pad.getPaddingLeft(), pad.getPaddingTop(), pad.getPaddingRight(),
                            (int) (pad.getPaddingBottom() - textView.getLineSpacingExtra()));
                }
            }

            recommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (descText != null) {
                        descText.toggleExpand();
                    }
                }
            });

            // The four placeholder characters are covered by the transparent spacer, so the
            // message starts 37 dp in from the left edge.
            Bitmap icon = createIconSpacerBitmap();
            ImageSpan iconSpan = new ImageSpan(this, icon, ImageSpan.ALIGN_BASELINE);
            SpannableString spanStr = new SpannableString("icon");
            spanStr.setSpan(iconSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spanStr);
            textView.append(message);
            // After layout, the summary gets the lines the recommendation leaves out of 5, never
            // fewer than 1: a 2-line recommendation leaves 3, and a 6-line one gives 1.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    if (descText != null) {
                        int lines = 5 - textView.getLineCount();
                        descText.setLimitLines(lines <= 0 ? 1 : lines);
                    }
                }
            });
        }
    }

    /**
     * Builds "status | size": status 1 picks the finished label and any other value the serial
     * label. A size of 0 leaves out the separator and the size.
     */
    public void bindStatusAndSize(BookDetailBaseInfoBean data) {
        StringBuilder text = new StringBuilder();
        text.append(getString(data.getBook_status() == 1
                ? R.string.book_finish : R.string.book_serial));
        if (data.getBook_size() != 0) {
            text.append(" | ");
            text.append(Utils.formatBookSize(data.getBook_size()));
        }
        if (sizeText != null) {
            sizeText.setText(text.toString());
        }
    }

    /**
     * Builds "format | type name". EPUB books get the EPUB flag and all others the UMD flag, and
     * an empty type name drops the separator.
     */
    public void bindTypeLine(BookDetailBaseInfoBean bean) {
        StringBuilder typeStr = new StringBuilder();
        typeStr.append(getString(bean.isEpubBook() ? R.string.flag_epub : R.string.flag_umd));
        String typeTxt = bean.getBook_type_name();
        if (!TextUtils.isEmpty(typeTxt)) {
            typeStr.append(" | ");
            typeStr.append(typeTxt);
        }
        typeText.setText(typeStr.toString());
    }

    /**
     * Reuses the adapter set in setupSimilarList and clears it first, so a repeated bind replaces
     * the items. Without similar books, the button and grid are hidden.
     */
    private void bindSimilarBooks(BookDetailBaseInfoBean bookDetailBaseInfoBean) {
        ListDataAdapter<BookDetailBaseInfoBean.SimilarBook> adapter = (ListDataAdapter<BookDetailBaseInfoBean.SimilarBook>) similarList.getAdapter();
        adapter.getItems().clear();
        if (bookDetailBaseInfoBean.getSimilar_books() != null && bookDetailBaseInfoBean.getSimilar_books().size() > 0) {
            adapter.getItems().addAll(bookDetailBaseInfoBean.getSimilar_books());
        } else {
            hideSimilarSection();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Also called directly with zeros from the palette callbacks in loadCover, to re-apply the
     * header state after the status bar mode changes.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (detailLoaded) {
                return;
            }
            final int[] pos = {0, 0};
            backgroundLayout.getLocationOnScreen(pos);
            float top = pos[1];
            // Without a translucent status bar, the layout starts below the status bar, so
            // subtracting its height makes the resting offset about 0. abs turns the upward scroll
            // into a positive distance.
            float y = (!Utils.isTranslucentStatusBar() ? top - statusBarHeight : top);
            y = Math.abs(y);
            updateFloatingTitle(y);
            updateBackgroundAlpha(y);
        }

        private void updateBackgroundAlpha(float y) {
            int h = titleBar.getHeight();

            // The fraction of the background scrolled past the bar: with a 600 px background, a
            // 100 px bar and y = 250, alpha is 0.5 and the drawable alpha is 127.
            float alpha = y * 1f / ((float) backgroundLayout.getHeight() - h);
            Drawable bg = titleBar.getBackground();
            // Values above 1 are clamped to 1 only until the first tab reaches 1. After that,
            // further scrolling past the end does no work.
            if (alpha >= 0 && (alpha <= 1 || firstTab.getSelectedPercent() != 1)) {
                if (alpha > 1) {
                    alpha = 1;
                }
                if (bg != null) {
                    bg.setAlpha((int) (0xFF * alpha));
                }

                // While the bar is see-through over a dark cover, getStatusBarLightMode() is
                // applied. The default status bar returns once the bar is opaque or the cover is
                // light.
                if (alpha != 1 && isLightStatusBar) {
                    ImmersiveHelper.applyStatusBarMode(OldBaseBookDetailActivity.this, getStatusBarLightMode());
                } else {
                    ImmersiveHelper.applyDefaultStatusBar(OldBaseBookDetailActivity.this);
                }
                firstTab.setSelectedPercent(alpha);
                secondTab.setSelectedPercent(alpha);
                thirdTab.setSelectedPercent(alpha);
                fourthTab.setSelectedPercent(alpha);
            }
        }

        private void updateFloatingTitle(float y) {
            // Waits until both posted position reads have run. Before that, the distance between
            // the titles is unknown.
            if (titleLocation[0] == 0 || headerLocation[0] == 0 || titleLocation[1] == 0 || headerLocation[1] == 0) {
                return;
            }
            // distributionX is the horizontal gap the floating title covers while docking. The
            // progress is the scroll distance over the vertical gap: titles at y 500 and 50 give
            // 450, so y = 225 gives 0.5.
            float distributionX = titleLocation[0] - headerLocation[0];
            float picPer = y / (titleLocation[1] - headerLocation[1]);
            float percent;
            //取绝对值
            percent = Math.abs(picPer);
            // Progress past 1 is clamped only until the bar title becomes visible. At exactly 1,
            // the floating title hides and the bar title shows; below 1 it is the other way round.
            if (percent >= 0 && (percent <= 1 || titleText.getVisibility() != View.VISIBLE)) {
                if (percent > 1) {
                    percent = 1;
                }
                if (percent == 1) {
                    if (titleText.getVisibility() != View.VISIBLE) {
                        titleText.setVisibility(View.VISIBLE);
                    }
                    if (floatingTitle.getVisibility() != View.INVISIBLE) {
                        floatingTitle.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (titleText.getVisibility() != View.INVISIBLE) {
                        titleText.setVisibility(View.INVISIBLE);
                    }
                    if (floatingTitle.getVisibility() != View.VISIBLE) {
                        floatingTitle.setVisibility(View.VISIBLE);
                    }
                }
                //负数
                floatingTitle.setTranslationX(-(distributionX * percent));
                if (shouldScaleTitle()) {
                    // With scaling on, the text grows from 16 to 18 as progress goes from 0 to 1;
                    // progress 0.5 gives 17.
                    floatingTitle.setTextSize(16.0f + (2 * percent));
                }
                // The colour moves from white to highlightColor in step with the docking progress.
                int color = (int) argbEvaluator.evaluate(percent, Color.WHITE, highlightColor);
                floatingTitle.setTextColor(color);
            }
        }
    };

    /**
     * Subclass hooks with empty or false defaults. shouldSkipTabs also suppresses
     * onBookAddedToShelf after a successful add.
     */
    protected boolean shouldSkipTabs() {
        return false;
    }

    protected void onBookAddedToShelf() {

    }

    protected void onDetailBound(BookDetailBaseInfoBean bookDetail) {

    }

    protected void onDetailExtras(BookDetailBaseInfoBean bookDetail) {

    }

    /**
     * Receives the result of the shelf-button download. onSuccess registers the downloaded file as
     * a new, online, updated shelf item, and the callback counts as alive only while the activity
     * is not finishing.
     */
    private BookFileValidator.BookDownloadCallback shelfCallback = new BookFileValidator.BookDownloadCallback() {
        @Override
        public void onSuccess(NdlFile bookInfo) {
            BookshelfItem.BookshelfItemBuilder builder = new BookshelfItem.BookshelfItemBuilder(bookInfo.getAbsolutePath());
            builder.setBookName(bookInfo.getBookName());
            builder.setBookId(bookInfo.getBookId());
            builder.setIsNew(true);
            builder.setIsOnline(true);
            builder.setHasUpdate(true);
            // The item is added before the button is marked, and addingToShelf is cleared only
            // after that, so onDestroy no longer warns once the book is registered.
            BookshelfManager.addItem(builder.build());
            markInShelf();
            addingToShelf = false;
            ToastUtil.show(R.string.book_detail_add_shelf_toast);
            hideWaiting();
            if (!shouldSkipTabs()) {
                onBookAddedToShelf();
            }
        }

        @Override
        public boolean isAlive() {
            return !isFinishing();
        }

        @Override
        public void onFail() {
            addingToShelf = false;
            ToastUtil.show(R.string.book_detail_netexception_toast);
            hideWaiting();
        }

        @Override
        public void onStart() {
            showWaiting(false, 0);
        }

        // A cancel only sets addCancelled and leaves addingToShelf as it is. That pair is how
        // onDestroy skips the failure toast for a user cancel.
        @Override
        public void onCancel() {
            addCancelled = true;
        }
    };

    public boolean shouldScaleTitle() {
        return true;
    }

    /** The status bar mode while the bar is see-through over a dark cover: light icons (no dark mode). */
    protected boolean getStatusBarLightMode() {
        return false;
    }

    /**
     * Tag that markInShelf puts on the shelf button. A non-null tag is what onClick treats as
     * "already on shelf".
     */
    protected static final String SHELF_TAG = "inBookShelf";

    /**
     * Same as the chapter overload with no chapter id.
     */
    public static void startBookDetail(Context context, String id, String siteId) {
        startBookDetail(context, id, siteId, null);
    }

    /**
     * Uses charge type 0, which opens a normal book detail screen.
     */
    public static void startBookDetail(Context context, String id, String siteId, String chapterId) {
        startBookDetail(context, id, siteId, chapterId, 0);
    }

    public static void startBookDetail(Context context, String id, String siteId, String chapterId, int chargeType) {
        Intent intent = null;
        // Charge types 0 to 2 open BookDetailActivity, or the CMRead detail class (by name) for
        // CML sites; type 3 opens the listen screen. Any other value starts nothing.
        switch (chargeType) {
            case 0:
            case 1:
            case 2:
                if (CMReadCompat.isCMLSite(siteId)) {
                    intent = new Intent().setClassName(context, "com.baidu.shucheng.ui.bookdetail.CMReadBookDetailActivity");

                } else {
                    intent = new Intent(context, BookDetailActivity.class);
                }
                break;
            case 3:
                intent = new Intent(context, ListenDetailActivity.class);
                break;
            default:
                break;
        }
        // The book and site ids are always added as extras, and "reader_chapterId" is added only
        // for a non-empty chapter id.
        if (intent != null) {
            intent.putExtra("bookId", id);
            intent.putExtra("siteId", siteId);
            //chapterId
            if (!TextUtils.isEmpty(chapterId)) {
                intent.putExtra("reader_chapterId", chapterId);
            }
            context.startActivity(intent);
        }
    }
}
