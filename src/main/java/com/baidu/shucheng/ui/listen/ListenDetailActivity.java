/*
 * Shows the detail screen for one audio book and lets the user play it, add it to the shelf, share
 * it or download episodes. onCreate reads the book id from an intent extra or the URI query, then
 * calls initView to bind widgets and initData to start the detail request; initView must run first
 * because initData and the request callback write into those widgets. The request runs on a
 * background thread, and its callback fills the header, starts cover and colour loading, and
 * attaches a two-page pager (intro and episode list) to both tab strips. App bar scrolling then
 * drives the title bar opacity, the tab highlight and the name's slide into the title. onResume
 * re-reads shelf and download state after a short delay.
 */
package com.baidu.shucheng.ui.listen;

import android.animation.ArgbEvaluator;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.BookDetailBaseInfoBean;
import com.baidu.netprotocol.NdlFile;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookdetail.BookReadLauncher;
import com.baidu.shucheng.ui.bookdetail.CustomizeBgRelativeLayout;
import com.baidu.shucheng.ui.bookdetail.supportbook.SupportBookActivity;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.db.BookFileRecord;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.common.ViewStateController;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng.util.ThrottledClickListener;
import com.baidu.shucheng91.R;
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
import com.baidu.shucheng91.share.ShareDialog2;
import com.baidu.shucheng91.util.ImmersiveHelper;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.wx.pagerlib.PagerSlidingTabStrip;
import com.baidu.wx.pagerlib.TabView;
import com.baidu.wx.pagerlib.adapter.BaseFragmentPagerAdapter;
import com.baidu.wx.pagerlib.viewpager.ViewPagerCompat;
import com.third.compat.cmread.CMReadCompat;
import com.third.compat.cmread.chapter.ChapterLoaderCompat;

import cn.computron.stat.Analytics;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class ListenDetailActivity extends SlidingBackActivity
        implements View.OnClickListener, BookDetailFragment.PurchaseCallback {
    protected NetRequest netRequester = new NetRequest();
    protected ImageLoader imageLoader = new ImageLoader();
    // 详情接口
    private final int HTTP_REQ_CODE_DETAIL = 7001;
    /**
     * Null until a successful response is parsed; setTitleShown and the pager adapter read it, and
     * the adapter is only created after it is set.
     */
    protected BookDetailBaseInfoBean bookDetail;
    protected Button actionButton;
    protected BookReadLauncher readHelper;
    protected String bookId;
    protected String siteId;
    protected String bookName;
    protected ImageView coverImage;
    protected TextView authorView;
    protected TextView categoryView;
    protected TextView updateTimeView;
    protected TextView chapterCountView;
    protected TextView statusText;
    protected ImageView shelfIcon;
    protected TextView shelfText;
    /**
     * Copied from the detail response together with benefit; not read elsewhere in this class.
     */
    protected int discountPercent;
    /**
     * 是否可读等接口返回的chargeType
     */
    protected String chargeType;
    protected boolean benefit;
    PagerSlidingTabStrip topTabStrip;
    View collapsedDivider;
    TextView titleView;
    boolean titleShown;
    /**
     * Screen y of the header background, captured after the first layout pass and kept only when
     * it is above zero.
     */
    int topOffset;
    /**
     * True only while updateNameOffset has the name fully moved into the title position (percent
     * equal to 1).
     */
    boolean titleFullyVisible;
    private ViewStateController loadingHelper;
    private ArgbEvaluator colorEvaluator;
    private View shareView;
    private ShareDialog2 shareHelper;
    private PagerSlidingTabStrip bottomTabStrip;
    private ViewPagerCompat viewPager;
    private int selectedColor;
    private ImageView checkStatusIcon;
    private TextView checkStatusText;
    private View tabBar;
    private AppBarLayout appBarLayout;
    private View titleBar;
    CustomizeBgRelativeLayout backgroundLayout;
    private TextView nameView;
    private TabView topTab;
    private TabView middleTab;
    private TabView discountTab;
    private TabView extraTab;
    private View backButton;
    private String cachedReadPath;
    private boolean darkBackground;
    /**
     * Volatile like dataLoaded; onDestroy shows the add-to-shelf failure toast when this is set
     * and loadCompleted is not.
     */
    private volatile boolean loadFailed;
    private volatile boolean loadCompleted;
    /**
     * Screen positions filled by posted runnables once the title and name views have text and are
     * laid out; updateNameOffset does nothing while any coordinate is still zero.
     */
    private int[] titleLocation = new int[2];
    private int[] nameLocation = new int[2];
    /**
     * Set when the detail request answers either way, so onStart stops showing the waiting dialog;
     * the retry listener clears it again before reloading.
     */
    private volatile boolean dataLoaded = false;
    /**
     * The length of this array sets the tab count of both strips and the page count of
     * DetailPagerAdapter, so index 0 must stay the intro page and index 1 the episode list.
     */
    private String[] tabTitles = new String[]{
            "简介",
            "选集",
    };
    /**
     * Used by the shelf button: readHelper.downloadBook reports progress here, and on success the
     * downloaded file becomes a shelf entry.
     */
    private BookFileValidator.BookDownloadCallback bookShelfCallback
            = new BookFileValidator.BookDownloadCallback() {
        @Override
        public void onSuccess(NdlFile file) {
            // The shelf entry points at the downloaded file's absolute path and is flagged as a
            // listen book that is online and auto-updating.
            BookshelfItem.BookshelfItemBuilder item = new BookshelfItem.BookshelfItemBuilder(file.getAbsolutePath());
            item.setBookName(bookName);
            item.setBookId(bookId);
            item.setListen(true);
            item.setOnline(true);
            item.setAutoUpdate(true);
            BookshelfManager.addBook(item.build());
            // Switches the shelf icon to the in-shelf state, which also sets the tag that blocks a
            // second add from onClick.
            markInBookShelf();
            hideWaiting();
            ToastUtil.show(R.string.book_detail_add_shelf_toast);
        }

        @Override
        public boolean isCancelable() {
            // Keeps the interface's default cancel behaviour.
            return BookFileValidator.BookDownloadCallback.super.isCancelable();
        }

        @Override
        public void onFail() {
            hideWaiting();
            ToastUtil.show(R.string.book_detail_add_shelf_failed);
        }

        @Override
        public void onStart() {
            // Blocks the screen with the waiting dialog until onSuccess or onFail hides it.
            showWaiting(false, 0);
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Receives the AppBarLayout offset, which is zero when expanded and grows more negative while
     * collapsing. The title fade needs a positive scrolled distance, so it gets -offset, while
     * updateNameOffset takes the absolute value itself.
     */
    AppBarStateListener appBarListener = new AppBarStateListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, AppBarState state, int offset) {
            updateTitleAlpha(-offset);
            updateNameOffset(offset);
        }
    };

    /**
     * Loads the cover, shows a sharp copy in coverImage and builds a blurred header background
     * from it. With an invalid drawable it blurs the bundled default cover instead. In both cases
     * Palette sets darkBackground from the muted swatch's lightness (below 0.5 counts as dark) and
     * replays an EXPANDED state at offset 0 so the title and name start from their expanded look.
     */
    private void loadCoverImage(final String coverUrl) {
        imageLoader.loadImage(-1, null, coverUrl, 0, 0, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(int loadType, final Drawable drawable, String url) {
                try {
                    // Fades the header background from half to full opacity over 800 ms each time
                    // a cover arrives.
                    AlphaAnimation anim = new AlphaAnimation(.5f, 1f);
                    anim.setDuration(800);
                    anim.setAnimationListener(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });
                    backgroundLayout.setAnimation(anim);
                    if (!DrawableUtils.isInvalid(drawable)) {
                        // Blurring runs off the UI thread; the view updates are posted back with
                        // runOnUiThread.
                        ThreadUtils.runOnBackground(new Runnable() {
                            @Override
                            public void run() {
                                // The cast holds because this branch runs only when
                                // DrawableUtils.isInvalid rejected nothing, and the blur takes the
                                // raw bitmap with the arguments 70 and 0.7f.
                                final Bitmap blurBitmap = DrawableUtils.blur(((BitmapDrawable) drawable).getBitmap(), 70, 0.7f);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            BitmapDrawable blurDrawable = new BitmapDrawable(blurBitmap);
                                            Palette.generateAsync(blurBitmap, new Palette.PaletteAsyncListener() {
                                                @Override
                                                public void onGenerated(Palette palette) {
                                                    Palette.Swatch vibrantSwatch = palette.getMutedSwatch();
                                                    if (vibrantSwatch != null) {
                                                        darkBackground = vibrantSwatch.getHsl()[2] < 0.5f;
                                                        appBarListener.onStateChanged(appBarLayout, AppBarState.EXPANDED, 0);
                                                    }
                                                    int defaultColor = getResources().getColor(R.color.listen_detail_header_bg);
                                                    // Uses the palette's dark muted colour, or the
                                                    // resource default when none is found.
                                                    int backgroundColor = palette.getDarkMutedColor(defaultColor);
                                                    int red = Color.red(backgroundColor);
                                                    int green = Color.green(backgroundColor);
                                                    int blue = Color.blue(backgroundColor);
                                                    // Rebuilds the colour at alpha 0xf3. For example
                                                    // (10, 20, 30) gives 0xF30A141E, because blue 30 is
                                                    // not below 25; (20, 20, 20) has every channel below
                                                    // 25 and is replaced by the default colour.
                                                    int alpha = Color.argb(0xf3, red, green, blue);
                                                    if (green < 25 && blue < 25 && red < 25) {
                                                        alpha = defaultColor;
                                                    }
                                                    backgroundLayout.setBackgroundColor(alpha);
                                                }
                                            });
                                            Drawable copiedDrawable = null;
                                            try {
                                                copiedDrawable = drawable;
                                                if (drawable instanceof BitmapDrawable) {
                                                    Bitmap source = ((BitmapDrawable) drawable).getBitmap();
                                                    // Draws the source into a new bitmap of the same
                                                    // size and config, so coverImage shows its own
                                                    // bitmap rather than the one handed to the blur.
                                                    Bitmap sharpBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                                                    Canvas sharpCanvas = new Canvas(sharpBitmap);
                                                    sharpCanvas.drawBitmap(source, 0, 0, null);
                                                    copiedDrawable = new BitmapDrawable(sharpBitmap);
                                                }
                                                coverImage.setImageDrawable(copiedDrawable);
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
                    } else {
                        // Fallback when the loaded drawable is invalid. This branch only updates
                        // darkBackground from the palette; the header colour comes from the
                        // blurred default image set as a custom background.
                        Bitmap defaultBg = BitmapFactory.decodeResource(getResources(), R.drawable.recent_reading_cover_default);
                        Bitmap bitmap = DrawableUtils.blur(defaultBg, 70, 0.7f);
                        Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                Palette.Swatch vibrantSwatch = palette.getMutedSwatch();
                                if (vibrantSwatch != null) {
                                    darkBackground = vibrantSwatch.getHsl()[2] < 0.5f;
                                    appBarListener.onStateChanged(appBarLayout, AppBarState.EXPANDED, 0);
                                }
                            }
                        });
                        BitmapDrawable defaultDrawable = new BitmapDrawable(bitmap);
                        backgroundLayout.setCustomizeBackground(defaultDrawable, true);
                    }
                } catch (Exception e) {
                    Logger.logError("" + e.getMessage());
                }
            }
        });
    }

    /**
     * Sets the loading controller back to its empty state, shows the waiting dialog and runs the
     * detail request on a background thread. It is used for the first load and for every retry.
     */
    private void startLoading() {
        hideLoadingView();
        showWaiting(false, 0);
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                requestBookDetail();
            }
        });
    }

    /**
     * Looks up the shelf record's file path once and caches it. A null path is not cached, so
     * later calls query BookShelfDao again.
     */
    private String getReadPath() {
        if (cachedReadPath == null) {
            BookFileRecord record = BookShelfDao.getBookRecord(bookId);
            if (record != null) {
                cachedReadPath = record.getFilePath();
            }
        }
        return cachedReadPath;
    }

    private void requestBookDetail() {
        // The format comes from the overridable getRequestFormatType, and an empty siteId is sent
        // as "0".
        final String format = getRequestFormatType();
        final String url = UrlBuilder.getBookDetailUrl(bookId, TextUtils.isEmpty(siteId) ? "0" : siteId, format);
        netRequester.pull(NetRequest.RequestType.ACT, HTTP_REQ_CODE_DETAIL,
                url, ApiResponse.class, null, null,
                new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int reqCode, ApiResponse response,
                                         NetRequest.ResponseInfo responseData) {
                        // A response that arrives after the activity started finishing is dropped
                        // without touching any view.
                        if (isFinishing()) {
                            return;
                        }
                        dataLoaded = true;
                        try {
                            // Any non-zero code is a failure. Code 10004 swaps in the off-shelf
                            // message and icon before the failure state is shown, and the solid
                            // title bar is restored.
                            if (response.getCode() != 0) {
                                hideWaiting();
                                if (response.getCode() == 10004) {
                                    loadingHelper.setMessageText(R.string.detail_book_off_shelf);
                                    loadingHelper.setLoadingIcon(R.drawable.detail_book_off_shelf);
                                }
                                showLoadFailed();
                                setTitleShown(true);
                                return;
                            }
                            tabBar.setVisibility(View.VISIBLE);
                            // A response that cannot be parsed into a bean takes the same failure
                            // path as a non-zero code.
                            bookDetail = BookDetailBaseInfoBean.getIns(response.getData());
                            if (bookDetail == null) {
                                hideWaiting();
                                showLoadFailed();
                                setTitleShown(true);
                                return;
                            }
                            final boolean hasOffShelf;
                            {
                                // The assignment inside the condition records whether buy_status
                                // is 2 and, in that case, shows the status text.
                                if (hasOffShelf = bookDetail.getBuy_status() == 2) {
                                    statusText.setText(R.string.search_free_other);
                                    statusText.setVisibility(View.VISIBLE);
                                }
                            }
                            // Replaces the id from the intent with the id returned by the server,
                            // so later shelf, share and stat calls use the server's value.
                            bookId = bookDetail.getBook_id();
                            // Hides the solid title bar so the header is visible.
                            setTitleShown(false);
                            final int status = bookDetail.getBook_status();
                            bookName = bookDetail.getBook_name();
                            loadCoverImage(bookDetail.getCover_picture());
                            chargeType = String.valueOf(bookDetail.getCharge_type());
                            final Resources res = getResources();
                            fillAuthorInfo(bookDetail);
                            fillCategory(bookDetail);
                            fillStatus(bookDetail);
                            authorView.setText(bookDetail.getAuthor_name());
                            findViewById(R.id.activity_book_detail_op_other_download).setVisibility(View.VISIBLE);
                            // A positive check_status greys out the download entry; onClick then
                            // refuses the download with a toast.
                            if (bookDetail.getCheck_status() > 0) {
                                checkStatusIcon.setImageResource(R.drawable.detail_op_download_refused);
                                checkStatusText.setTextColor(getResources().getColor(R.color.detail_op_disabled));
                            } else {
                                checkStatusIcon.setImageResource(R.drawable.detail_op_download);
                                checkStatusText.setTextColor(getResources().getColor(R.color.detail_op_normal));
                            }
                            benefit = bookDetail.isBenefit();
                            discountPercent = bookDetail.getDiscount_percent();
                            nameView.setText(bookDetail.getBook_name());
                            // Runs after layout so getLineCount is known: a name that fits on one
                            // line is fixed to single-line, and its screen position is stored for
                            // updateNameOffset.
                            nameView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (nameView != null) {
                                        if (nameView.getLineCount() == 1) {
                                            nameView.setSingleLine();
                                        }
                                        nameView.getLocationOnScreen(nameLocation);
                                    }
                                }
                            });
                            final TextView titleText = titleView;
                            if (titleText != null) {
                                titleText.setText(bookName);
                                titleText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (titleText != null) {
                                            titleText.getLocationOnScreen(titleLocation);
                                        }
                                    }
                                });
                            }
                            // The adapter is created only here, after bookDetail is set, because
                            // getItem reads the bean and its chapter count.
                            DetailPagerAdapter adapter = new DetailPagerAdapter(getSupportFragmentManager());
                            viewPager.setAdapter(adapter);
                            // Both strips share one pager, so selecting a tab in either strip
                            // moves the other.
                            topTabStrip.setViewPager(viewPager);
                            bottomTabStrip.setViewPager(viewPager);
                            findViewById(R.id.v_tab2).setVisibility(View.VISIBLE);
                            hideLoadingView();
                            StatHelper.onListenDetail(ListenDetailActivity.this, bookId, bookName, bookDetail.isBuyWholeAudio());
                            ListenRecordUploader.saveRecord(bookId);
                            hideWaiting();
                        } catch (Exception e) {
                            Logger.logError("" + Log.getStackTraceString(e));
                            hideWaiting();
                            showLoadFailed();
                            setTitleShown(true);
                        }
                    }

                    @Override
                    public void onError(final int type, final int code, final NetRequest.ResponseInfo responseInfo) {
                        dataLoaded = true;
                        onRequestFailed();
                    }

                    void onRequestFailed() {
                        hideWaiting();
                        showNetworkFailed();
                        setTitleShown(true);
                    }
                }, true);
    }

    /**
     * Both failure helpers and hideLoadingView do nothing while loadingHelper is null, which is
     * the case when initData found no book id.
     */
    private void showLoadFailed() {
        if (loadingHelper != null) {
            loadingHelper.showContent();
            ImmersiveHelper.setStatusBarDark(ListenDetailActivity.this, true);
        }
    }

    private void showNetworkFailed() {
        if (loadingHelper != null) {
            loadingHelper.showLoading();
            ImmersiveHelper.setStatusBarDark(ListenDetailActivity.this, true);
        }
    }

    /**
     * Used at the start of a load and after a successful fill. It shows the controller's empty
     * state and switches the status bar icons to light.
     */
    private void hideLoadingView() {
        if (loadingHelper != null) {
            loadingHelper.showEmpty();
            ImmersiveHelper.setStatusBarDark(ListenDetailActivity.this, false);
        }
    }

    /**
     * Reads download state on the calling thread, which is a background thread when called from
     * onResume, and posts only the text change to the UI thread.
     */
    private void updateActionButton() {
        final boolean isReaded = isBookDownloaded();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionButton != null) {
                    actionButton.setText(isReaded ? R.string.listen_play_downloaded : R.string.listen_now);
                }
            }
        });
    }

    /**
     * Shown (true) is used on failure and means: opaque title bar, top tab fully highlighted,
     * middle and extra tabs hidden, and the title text set to detail_title. False reverses this
     * for a loaded book. The discount tab is toggled only for a non-epub book with a non-zero
     * discount. Background and top-tab changes are posted so they apply after any pending layout.
     */
    public void setTitleShown(final boolean shown) {
        titleShown = shown;
        if (titleBar != null) {
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.getBackground().setAlpha(shown ? 255 : 0);
                }
            });
        }
        if (topTab != null) {
            topTab.post(new Runnable() {
                @Override
                public void run() {
                    topTab.setSelectedPercent(shown ? 1 : 0);
                }
            });
        }
        if (middleTab != null && !isTabsHidden()) middleTab.setVisibility(shown ? View.INVISIBLE : View.VISIBLE);
        if (discountTab != null) {
            if (bookDetail != null && !bookDetail.isEpubBook()
                    && bookDetail.getDiscount_percent() != 0) {
                discountTab.setVisibility(shown ? View.GONE : View.VISIBLE);
            }
        }
        if (extraTab != null) extraTab.setVisibility(shown ? View.INVISIBLE : View.VISIBLE);
        if (titleView != null) {
            if (shown) {
                titleView.setText(R.string.detail_title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Stat events carry the id as mapped by CMReadCompat.processBookId with the site id, plus the
     * book name.
     */
    protected void reportEvent(String event_id) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("book_id", CMReadCompat.processBookId(bookId, siteId));
        data.put("book_name", bookName);
        StatHelper.onEvent(this, event_id, "bookDetail", null, data);
    }

    /**
     * The "inBookShelf" tag is what onClick checks to skip adding again. The update goes through
     * runOnUiThread because callers include the download callback and the purchase callback.
     */
    protected void markInBookShelf() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shelfIcon != null) {
                    shelfIcon.setImageResource(R.drawable.detail_op_in_shelf);
                    shelfIcon.setTag("inBookShelf");
                    shelfText.setText(R.string.detail_in_shelf);
                    shelfText.setTextColor(getResources().getColor(R.color.detail_op_disabled));
                }
            }
        });
    }

    protected void reload() {
        startLoading();
    }

    /**
     * Marks the shelf state, prepares the colour evaluator used by updateNameOffset, and starts
     * loading only when a book id exists. Retry through the controller clears dataLoaded so
     * onStart shows the waiting dialog again.
     */
    protected void initData() {
        if (isInBookShelf()) {
            markInBookShelf();
        }
        selectedColor = getResources().getColor(R.color.one_key_number);
        colorEvaluator = new ArgbEvaluator();
        if (!TextUtils.isEmpty(bookId)) {
            loadingHelper = new ViewStateController(this, findViewById(R.id.head_view), new ViewStateController.RetryListener() {
                @Override
                public void onRetry() {
                    dataLoaded = false;
                    reload();
                }
            });
            loadingHelper.setMessageText(R.string.detail_load_failed);
            startLoading();
        }
    }

    protected boolean isInBookShelf() {
        return BookShelfDao.isInShelf(CMReadCompat.processBookId(bookId, siteId));

    }

    /**
     * Treats the book as downloaded when the audio record map holds a non-empty entry for bookId.
     * Any exception, such as a missing map, counts as not downloaded.
     */
    protected boolean isBookDownloaded() {
        try {
            final CharSequence r = (CharSequence) BookshelfManager.getInstance().getAudioRecords().getRecordMap().get(bookId);
            return !TextUtils.isEmpty(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clearing the tag re-enables adding from the shelf button. Its only caller here is
     * onPostExecute, which already runs on the UI thread.
     */
    protected void markNotInBookShelf() {
        if (shelfIcon != null) {
            shelfIcon.setImageResource(R.drawable.detail_op_add_shelf);
            shelfIcon.setTag(null);
            shelfText.setTextColor(getResources().getColor(R.color.detail_op_normal));
            shelfText.setText(R.string.detail_add_shelf);
        }
    }

    /**
     * Binds every widget and listener before initData and the detail callback use them. The title
     * bar gets a white ColorDrawable whose alpha is later driven by updateTitleAlpha and
     * setTitleShown.
     */
    protected void initView() {
        appBarLayout = (AppBarLayout) findViewById(R.id.activity_book_detail_app_appbar);
        appBarLayout.addOnOffsetChangedListener(appBarListener);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        titleView = (TextView) findViewById(R.id.title);
        titleView.setSoundEffectsEnabled(false);
        // Clicks on the title go through a throttled listener that toasts the current book id.
        ThrottledClickListener listener = new ThrottledClickListener(15, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showText("BookId:" + bookId);
            }
        });
        listener.setClickInterval(200);
        titleView.setOnClickListener(listener);
        Utils.applyTextStyle(titleView);
        topTab = (TabView) findViewById(R.id.activity_book_detail_top_tab);
        middleTab = (TabView) findViewById(R.id.activity_book_detail_middle_tab);
        discountTab = (TabView) findViewById(R.id.activity_book_detail_discount_tab);
        extraTab = (TabView) findViewById(R.id.activity_book_detail_extra_tab);
        collapsedDivider = findViewById(R.id.collapsed_divider);
        backButton = findViewById(R.id.activity_book_detail_back_btn);
        backButton.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.cover_image);
        backgroundLayout = (CustomizeBgRelativeLayout) findViewById(R.id.layout_customize);
        final Handler handler = new Handler();
        // Posted so the header background has been laid out before its screen position is read.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                backgroundLayout.getLocationOnScreen(location);
                float offset = location[1];
                if (offset > 0) topOffset = (int) offset;
            }
        });
        updateTopViewForFixedHeight(titleBar, backgroundLayout);
        nameView = (TextView) findViewById(R.id.book_name);
        Utils.applyTextStyle(nameView);
        authorView = (TextView) findViewById(R.id.book_detail_author_view);
        categoryView = (TextView) findViewById(R.id.book_detail_category_view);
        updateTimeView = (TextView) findViewById(R.id.book_detail_update_time_view);
        chapterCountView = (TextView) findViewById(R.id.book_detail_chapters_count_view);
        statusText = (TextView) findViewById(R.id.collapsed_status_view);
        shelfIcon = (ImageView) findViewById(R.id.activity_book_detail_shelf_icon);
        shelfText = (TextView) findViewById(R.id.activity_book_detail_shelf_text);
        actionButton = (Button) findViewById(R.id.activity_book_detail_read_btn);
        tabBar = findViewById(R.id.top_tab_bar);
        actionButton.setOnClickListener(this);
        // Sets the initial button text from local download state; onResume refreshes it later.
        actionButton.setText(isBookDownloaded() ? R.string.listen_play_downloaded : R.string.listen_now);
        findViewById(R.id.activity_book_detail_op_shelf).setOnClickListener(this);
        findViewById(R.id.activity_book_detail_op_listen).setOnClickListener(this);
        findViewById(R.id.activity_book_detail_op_other_download).setOnClickListener(this);
        checkStatusIcon = (ImageView) findViewById(R.id.activity_book_detail_check_status_icon);
        checkStatusText = (TextView) findViewById(R.id.activity_book_detail_check_text);
        shareView = findViewById(R.id.activity_book_detail_op_share);
        shareView.setOnClickListener(this);
        Utils.applyTextStyle(actionButton);
        topTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_v2_top);
        bottomTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_v2_bottom);
        viewPager = (ViewPagerCompat) findViewById(R.id.content_pager);
        // A limit of 2 keeps both pages alive, so switching tabs does not recreate either
        // fragment.
        viewPager.setOffscreenPageLimit(2);
        topTabStrip.setOnTabSelectedListener(new PagerSlidingTabStrip.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });
        bottomTabStrip.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The top tab bar is visible only on the intro page (position 0) and hidden on the
                // episode list.
                tabBar.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // One provider serves both strips, inflating a tab layout per position and labelling it
        // from tabTitles.
        PagerSlidingTabStrip.TabProvider provider = new PagerSlidingTabStrip.TabProvider() {
            @Override
            public int getTabCount() {
                return tabTitles.length;
            }

            @Override
            public View createTabView(ViewGroup parent, int position) {
                View tabView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listen_detail_tab, null, false);
                TextView title = (TextView) tabView.findViewById(R.id.tv_title);
                if (title != null) {
                    title.setText(tabTitles[position]);
                }
                return tabView;
            }
        };
        topTabStrip.setTabProvider(provider);
        bottomTabStrip.setTabProvider(provider);
    }

    /**
     * Hook consulted by setTitleShown before toggling the middle tab; returning true leaves that
     * tab's visibility alone.
     */
    protected boolean isTabsHidden() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the share dialog first, and request code 101 additionally flags
        // the account for refresh.
        if (shareHelper != null) {
            shareHelper.handleActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 101) {
            AccountManager.getInstance().setNeedRefresh(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Ignores a second click on the same view within 500 ms, keyed by the view's hash code.
        if (!Utils.isClickAllowed(view.hashCode(), 500)) {
            return;
        }
        switch (view.getId()) {
            case R.id.activity_book_detail_back_btn:
                finish();
                break;
            case R.id.book_detail_author_view:
                // The tag holds the author-books URL that fillAuthorInfo sets only when more books
                // exist; without it the click does nothing.
                Object tag = view.getTag();
                if (tag instanceof String) {
                    CommWebViewActivity.open((Context) this, tag.toString());
                }
                break;
            case R.id.activity_book_detail_op_catalog:
                readHelper.openCatalog(bookId, bookName, siteId, chargeType, false, false);
                Analytics.trackEvent(this, "book_detail_catalog_btn_click");
                break;
            case R.id.activity_book_detail_op_listen:
                SupportBookActivity.launch(this, bookId, bookName, false);
                break;
            case R.id.activity_book_detail_op_share:
                if (shareHelper == null) {
                    shareHelper = new ShareDialog2(this, netRequester, bookId, true);
                }
                shareHelper.openShareDialog();
                break;
            case R.id.activity_book_detail_read_btn:
                // A shelved book opens from its local file path, and nothing happens when no path
                // is recorded. Otherwise reading starts from the book id. The "reading" event is
                // reported in both cases.
                if (isInBookShelf()) {
                    final String readPath = getReadPath();
                    if (!TextUtils.isEmpty(readPath)) {
                        readHelper.openBook(this, readPath, true, false);
                    }
                } else {
                    BookReadLauncher.startRead(this, bookId, bookName, true, true);
                }
                reportEvent("reading");
                break;
            case R.id.activity_book_detail_op_shelf:
                // A null tag means not yet in the shelf; the download callback then adds the book
                // and sets the tag.
                if (shelfIcon.getTag() == null) {
                    readHelper.downloadBook(bookId, Utils.formatBookName(bookName), siteId, bookShelfCallback, null);
                    reportEvent("addShelfing");
                }
                break;
            case R.id.activity_book_detail_op_other_download:
                // Downloading needs isEnable, a logged-in account and a book whose check_status is
                // not positive, in that order; a user who is not logged in is sent to
                // LoginActivity instead.
                if (!isEnable()) {
                    break;
                }
                if (!AccountManager.isLoggedIn()) {
                    LoginActivity.start(this);
                    break;
                } else {
                    if (bookDetail != null && bookDetail.getCheck_status() > 0) {
                        ToastUtil.showLong(R.string.listen_download_refused);
                        break;
                    }
                }
                ListenDownloadActivity.launch(this, bookId, bookName, true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is set up before super.onCreate.
        Utils.setupWindow(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_detail);
        setBackGroundColor(Color.TRANSPARENT);
        DialogUtils.register(this);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra takes priority, and the bookId query parameter of the intent URI is the
            // fallback. With neither, the screen toasts and finishes before any view is built. If
            // getIntent returns null, bookId stays null and initData skips loading.
            bookId = intent.getStringExtra("bookId");
            if (TextUtils.isEmpty(bookId)) {
                Uri data = intent.getData();
                if (data != null) {
                    bookId = data.getQueryParameter("bookId");
                }
            }
            siteId = intent.getStringExtra("siteId");
            if (TextUtils.isEmpty(bookId)) {
                ToastUtil.showLong(R.string.detail_no_book);
                finish();
                return;
            }
        }
        readHelper = new BookReadLauncher(this);
        initView();
        initData();
        Analytics.trackEvent(this, String.format("book_detail_pageStart_%s", bookId));
    }

    @Override
    protected void onDestroy() {
        // Uploads the stored listen records and releases the image loader and the share receivers.
        ListenRecordUploader.upload(true);
        if (imageLoader != null) {
            imageLoader.destroy();
        }
        if (shareHelper != null) {
            shareHelper.unregisterReceivers();
        }
        if (loadFailed && !loadCompleted) {
            ToastUtil.showLong(R.string.book_detail_add_shelf_failed);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the two static sets in ChapterLoaderCompat each time the screen resumes.
        ChapterLoaderCompat.sChapterDownloaded.clear();
        ChapterLoaderCompat.sBookShelfOff.clear();
        // Waits 500 ms on a background thread before checking the shelf, then applies the result
        // on the UI thread in onPostExecute, so changes made on other screens are reflected.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                SystemClock.sleep(500);
                return isInBookShelf();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    markInBookShelf();
                } else {
                    markNotInBookShelf();
                }
            }
        }.execute();
        // Refreshes the play button text after the same 500 ms delay.
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(500);
                updateActionButton();
            }
        });
    }

    @Override
    public void onSlidingOut() {
        super.onSlidingOut();
        // Dismisses a waiting dialog that is still open when the page is slid away.
        if (getWaiting().isShowing()) {
            getWaiting().dismiss();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A new start shows the waiting dialog only while the detail request has not answered.
        if (!dataLoaded) {
            showWaiting(false, 0);
        }
    }

    @Override
    public void onPurchased() {
        markInBookShelf();
    }

    /**
     * This screen sends an empty format; the method is public so other code can supply a different
     * one.
     */
    public String getRequestFormatType() {
        return "";
    }

    /**
     * Shows the author row. Only when author_books exists with has_more equal to 1 does the name
     * get an arrow, a URL tag and this activity as click listener.
     */
    private void fillAuthorInfo(BookDetailBaseInfoBean book) {
        View authorLayoutView = findViewById(R.id.book_detail_author_view_container);
        if (authorLayoutView != null) {
            authorLayoutView.setVisibility(View.VISIBLE);
        }
        authorView.setText(book.getAuthor_name());
        BookDetailBaseInfoBean.AuthorBookBean authorBooks = book.getAuthor_books();
        boolean isVisible = authorBooks != null && authorBooks.getHas_more() == 1;
        if (isVisible) {
            authorView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_author_more_arrow, 0);
            authorView.setTag(UrlBuilder.buildUrl(authorBooks.getMore()));
            authorView.setOnClickListener(this);
        }
    }

    /**
     * An empty category name hides both the category view and its divider.
     */
    public void fillCategory(BookDetailBaseInfoBean book) {
        final String category = book.getBook_type1_name();
        if (!TextUtils.isEmpty(category)) {
            categoryView.setText(category);
        } else {
            categoryView.setVisibility(View.GONE);
            findViewById(R.id.category_divider_view).setVisibility(View.GONE);
        }
    }

    /**
     * The update line shows "finished" for status 1, otherwise the formatted last update time, and
     * is hidden when that time is empty. The divider shows only when that line is shown and the
     * chapter count is positive. For example, status 1 with 0 chapters shows "finished", hides the
     * count and hides the divider.
     */
    public void fillStatus(BookDetailBaseInfoBean book) {
        boolean visible = false;
        final int complete = book.getBook_status();
        if (complete == 1) {
            updateTimeView.setText(R.string.detail_book_finished);
            visible = true;
        } else {
            final String updateTime = book.getLast_update_time();
            if (TextUtils.isEmpty(updateTime)) {
                updateTimeView.setVisibility(View.GONE);
            } else {
                updateTimeView.setText(getString(R.string.detail_updated_at, Utils.formatDate(Utils.parseDate(updateTime))));
                visible = true;
            }
        }
        final int chapters = book.getChapters();
        if (chapters > 0) {
            chapterCountView.setText(getString(R.string.search_episode_count, book.getChapters()));
        } else {
            chapterCountView.setVisibility(View.GONE);
            visible = false;
        }
        findViewById(R.id.update_divider_view).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps the scrolled distance to 0..1 over the header height minus the title bar height. For
     * example, with a 600 px header and a 150 px bar, 225 px scrolled gives 0.5, which means
     * background alpha 127, highlight 0.5 and dark status bar icons (above 0.3). Past 1 the value
     * is clamped, and once the top tab is already fully selected further offsets are skipped. The
     * collapsed divider shows only at exactly 1.
     */
    private void updateTitleAlpha(float offset) {
        int titleHeight = titleBar.getHeight();
        float alpha = offset * 1f / (backgroundLayout.getHeight() - titleHeight);
        Drawable titleBackground = titleBar.getBackground();
        if (alpha < 0) return;
        if (alpha <= 1 || topTab.getSelectedPercent() != 1) {
            if (alpha > 1) alpha = 1;
            if (titleBackground != null) {
                titleBackground.setAlpha((int) (0xff * alpha));
            }
            if (alpha > .3f) {
                ImmersiveHelper.setStatusBarDark(ListenDetailActivity.this, true);
            } else {
                ImmersiveHelper.setStatusBarDark(ListenDetailActivity.this, false);
            }
            topTab.setSelectedPercent(alpha);
            middleTab.setSelectedPercent(alpha);
            if (discountTab != null) discountTab.setSelectedPercent(alpha);
            if (extraTab != null) extraTab.setSelectedPercent(alpha);
            if (alpha == 1) {
                collapsedDivider.setVisibility(View.VISIBLE);
            } else {
                collapsedDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Slides the book name toward the title position as the bar collapses. The progress is
     * |offset| divided by the vertical gap between name and title. For example, with a gap of 200
     * px, an offset of -100 and a horizontal gap of 40 px, the progress is 0.5: the name moves 20
     * px left and its colour sits halfway from white to selectedColor. At 1 the title becomes
     * visible and the name invisible. Beyond 1 the update is skipped while the title is already
     * visible.
     */
    private void updateNameOffset(float offset) {
        if (nameLocation[0] != 0 && titleLocation[0] != 0
                && nameLocation[1] != 0 && titleLocation[1] != 0) {
            float x = nameLocation[0] - titleLocation[0];
            float y = nameLocation[1] - titleLocation[1];
            float percent = Math.abs(offset / y);
            if (percent < 0) return;
            if (percent <= 1 || titleView.getVisibility() != View.VISIBLE) {
                if (percent > 1) percent = 1;
                if (percent == 1) {
                    titleFullyVisible = true;
                    if (titleView.getVisibility() != View.VISIBLE) {
                        titleView.setVisibility(View.VISIBLE);
                    }
                    if (nameView.getVisibility() != View.INVISIBLE) {
                        nameView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    titleFullyVisible = false;
                    if (titleView.getVisibility() != View.INVISIBLE) {
                        titleView.setVisibility(View.INVISIBLE);
                    }
                    if (nameView.getVisibility() != View.VISIBLE) {
                        nameView.setVisibility(View.VISIBLE);
                    }
                }
                nameView.setTranslationX(-(x * percent));
                int color = (Integer) colorEvaluator.evaluate(percent, 0xffffffff, selectedColor);
                nameView.setTextColor(color);
            }
        }
    }

    public enum AppBarState {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Turns raw offsets into states. EXPANDED at offset 0 and COLLAPSED at or past the total
     * scroll range are reported only when first entered, while every offset in between is reported
     * as IDLE. The method is final so subclasses only implement onStateChanged.
     */
    public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

        private AppBarState currentState = AppBarState.IDLE;

        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (verticalOffset == 0) {
                if (currentState != AppBarState.EXPANDED) {
                    onStateChanged(appBarLayout, AppBarState.EXPANDED, verticalOffset);
                }
                currentState = AppBarState.EXPANDED;
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (currentState != AppBarState.COLLAPSED) {
                    onStateChanged(appBarLayout, AppBarState.COLLAPSED, verticalOffset);
                }
                currentState = AppBarState.COLLAPSED;
            } else {
                onStateChanged(appBarLayout, AppBarState.IDLE, verticalOffset);
                currentState = AppBarState.IDLE;
            }
        }

        public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state, int offset);
    }

    /**
     * Builds the pages on demand from the loaded bean.
     */
    private class DetailPagerAdapter extends BaseFragmentPagerAdapter {

        private DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the intro fragment, which shares this activity's bean, net requester
            // and image loader. Position 1 is the episode list sized by the bean's chapter count.
            // Any other position returns null, which cannot happen while getCount equals
            // tabTitles.length (2).
            Fragment fragment = null;
            switch (position) {
                case 0:
                    BookDetailFragment detailFragment = new BookDetailFragment();
                    detailFragment.setBookInfo(bookDetail);
                    detailFragment.setDataCache(netRequester);
                    detailFragment.setImageLoader(imageLoader);
                    fragment = detailFragment;
                    break;
                case 1:
                    fragment = ChapterListFragment.newInstance(bookId, bookName, bookDetail.getChapters());
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return (Fragment) super.instantiateItem(container, position);
        }
    }
}
