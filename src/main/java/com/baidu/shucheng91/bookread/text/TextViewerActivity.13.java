package com.baidu.shucheng91.bookread.text;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.baidu.netprotocol.BookPriceBean;
import com.baidu.netprotocol.CommonResponse;
import com.baidu.netprotocol.SameAudioBook;
import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.pandareader.engine.render.page.PageView;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;
import com.baidu.pandareader.engine.txt.contentinfo.RecommendInfoLoader;
import com.baidu.shucheng.reader.tts.NotificationIntents;
import com.baidu.shucheng.reader.tts.TtsServiceConnector;
import com.baidu.shucheng.setting.popupmenu.BrightnessPopupMenu;
import com.baidu.shucheng.setting.popupmenu.NoteDetailPopup;
import com.baidu.shucheng.setting.popupmenu.NoteMenuPopup;
import com.baidu.shucheng.setting.popupmenu.PowerLevelPopupMenu;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng.setting.popupmenu.SearchPopupMenu;
import com.baidu.shucheng.setting.popupmenu.SettingPopupMenu;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.epub.EpubCatalogParser;
import com.baidu.shucheng91.bookread.epub.EpubContent;
import com.baidu.shucheng91.bookread.text.layout.LayoutHelper;
import com.baidu.shucheng91.bookread.text.reader.BookPageHelper;
import com.baidu.shucheng91.bookread.text.reader.ReaderCallback;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.bookread.text.textpanel.draw.DrawFlags;
import com.baidu.shucheng91.bookread.text.textpanel.page.BookStateReceiver;
import com.baidu.shucheng91.bookread.text.textpanel.page.PageContent;
import com.baidu.shucheng91.bookread.text.textpanel.page.SpecialPage;
import com.baidu.shucheng91.bookread.text.textpanel.page.listener.PageChangeCallback;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.ReaderTipHelper;
import com.baidu.shucheng91.common.guide.GuideManager;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.favorite.FavoriteStore;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.menu.AbsPopupMenu;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.power.PowerSaveHelper;
import com.baidu.shucheng91.share.MessageDialog;
import com.baidu.shucheng91.share.ShareDialog2;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.loder.ChapterLoaderManager;
import com.baidu.shucheng91.zone.ndaction.NdActionHandler;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.novelzone.TROChapterActivity;

import lib.app.common.ad.AdChapterRegistry;
import lib.app.common.ad.AdManager;
import lib.app.common.display.filter.EyeCareFilter;
import lib.core.base.net.api.ApiClient;
import lib.app.common.net.url.UrlBuilder;
import lib.app.common.reader.ad.AdPageContent;
import lib.reader.base.core.book.BookFile;
import lib.reader.base.core.util.BitmapTracker;
import lib.reader.base.core.util.LogUtil;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reader screen for text, epub and online chapters. Lifecycle callbacks start and stop drawing,
 * the book-state receiver and TTS binding, and reapply display settings on every resume.
 */
public class TextViewerActivity extends ViewerActivity implements PageNavigator.Callback, BookDetailCallback.BookDetailListener, RewardDialogHelper.RewardCallback, ReaderLoadEvents.ReaderLoadListener, ReaderCallback.ReaderCallbackListener {

    /**
     * Listener for chapter loading that holds the activity only weakly, so the loader's listener
     * list does not keep a closed reader in memory.
     */
    private static class WeakActivityCallback extends ChapterLoader.Listener {

        private Reference<TextViewerActivity> activityRef;

        public WeakActivityCallback(TextViewerActivity textViewerActivity) {
            activityRef = new WeakReference<>(textViewerActivity);
        }

        @Override
        public void onChapterReady(ChapterLoader loader, int progress) {
            TextViewerActivity textViewerActivity = activityRef.get();
            if (textViewerActivity == null) {
                return;
            }
            textViewerActivity.reloadChapter();
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onMessage(String str) {
        }
    }

    public static String EMPTY_SEARCH_KEY = "";
    private WeakActivityCallback activityListener;
    private NdActionHandler ndActionHandler;
    private BookStateReceiver bookReceiver;
    private FrameLayout rootLayout;
    private ReaderMenuPopup popupMenu;
    private SettingPopupMenu settingsPopup;
    private LayoutHelper layoutHelper;
    public boolean readerFlag;
    private SearchPopupMenu searchPopup;
    private NoteMenuPopup bookmarkPopup;
    private NoteDetailPopup noteDetailPopup;
    private BrightnessPopupMenu brightnessPanel;
    private PowerSaveHelper powerManager;
    private ReaderStateHolder bookStateHolder;
    private float brightnessLevel;
    private NdAction clickActionHelper;
    AlertDialogBuilder loadingDialog;
    private ShareDialog2 shareHelper;
    private boolean isBookDeleted;
    private SameAudioBook sameAudioBook;
    private Boolean favorite;
    private ReaderTipHelper tipHelper;
    private AutoBuyController autoBuyTask;
    private TtsServiceConnector ttsController;
    private String bookId;
    private TtsPanelHelper ttsController2;
    private boolean audioFinished;
    private BookPageHelper bookPageHelper;
    private boolean hasBookmarkData;
    public int pageIndex = 0;
    private BookFile bookCache = null;
    private TextDraw textDraw = null;
    private volatile boolean hasLoadedText = false;
    private boolean isFirstInit = true;
    private boolean isAutoPageTurn = false;
    private long lastBitmapOpCount = 0L;
    private boolean initialized = false;
    private int startOffsetIndex = -1;
    private ArrayList<BookMarkData> bookMarks = null;
    private int lastChapterIndex = -1;
    private boolean isPaused = false;
    private boolean isLoadingPayment = false;
    private BrightnessPopupMenu.EyeCareListener eyeCareListener = new BrightnessPopupMenu.EyeCareListener() {
        @Override
        public void onEyeCareChanged(boolean enabled) {
            cn.computron.c.f_2.a(TextViewerActivity.this, "reader_eye");
            TextViewerActivity.this.setEyeCareMode(enabled);
        }
    };
    private boolean isFirstShow = true;
    private boolean hasShownRecharge = false;
    private boolean activityLinkOpened = false;
    /**
     * Page changes can be reported off the UI thread, so the handler runs on uiHandler. If
     * uiHandler is null, the change is dropped.
     */
    private PageChangeCallback pageTurnCallback = () -> {
        Handler handler = uiHandler;
        if (handler != null) {
            TextViewerActivity activity = this;
            handler.post(() -> activity.handlePageChanged());
        }
    };
    /**
     * When an ad arrives, cached pages are invalidated before the refresh so that pages already
     * laid out get drawn again with the ad.
     */
    AdPageContent.OnAdLoadListener chapterListener = new AdPageContent.OnAdLoadListener() {
        @Override
        public void onAdLoaded(String str) {
            if (TextViewerActivity.this.textDraw != null) {
                TextViewerActivity.this.textDraw.invalidatePages();
                TextViewerActivity.this.textDraw.refresh();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        AutoBuyController autoBuy = this.autoBuyTask;
        if (autoBuy != null) {
            autoBuy.refresh();
        }
        TextDrawRegistry.register(this.textDraw);
        ReadTimeTracker.getInstance().setBookId(getBookId());
        refreshBrightness();
        Utils.applyScreenSetting(this, ReaderSettings.getScreenSetting());
        // A failed bind (security or state error) is only logged, so the rest of onResume still
        // runs.
        try {
            this.ttsController.bindService(() -> ttsController2.onServiceBound());
        } catch (SecurityException | IllegalStateException e) {
            LogUtil.error(e);
        }
        // While TTS plays, ads are turned off in the content and the text view is set up for
        // reading aloud.
        if (this.ttsController.isPlaying()) {
            PageContent content = this.pageContent;
            if (content instanceof AdPageContent) {
                ((AdPageContent) content).disableAds();
                TextDraw draw = this.textDraw;
                if (draw != null) {
                    draw.prepareForTts();
                }
            }
            NotificationIntents.sendNotificationAction(this, 10);
            this.ttsController2.showPlaying();
        } else {
            this.ttsController2.hide();
        }
        // isFirstInit is cleared only at the end of initializeReader, so the first resume never
        // rebuilds pages here.
        if (!this.isFirstInit) {
            TextDraw draw = this.textDraw;
            if (draw == null || !draw.isLoading()) {
                // With no text view yet, setup is handed to viewerHandler through message 1.
                if (this.textDraw == null) {
                    this.viewerHandler.sendEmptyMessage(1);
                } else {
                    // Pages are rebuilt when bitmaps were recycled while the reader was in the background
                    long opCount = this.lastBitmapOpCount;
                    // A recorded count of 0 means no baseline yet, so pages are not rebuilt.
                    if (opCount != 0L && opCount != BitmapTracker.getInstance().getOperationCount()) {
                        LogUtil.info("onResume() reInit because bitmaps changed , mBitmapOperationCount :" + this.lastBitmapOpCount);
                        this.lastBitmapOpCount = BitmapTracker.getInstance().getOperationCount();
                        // A set initialized flag absorbs one rebuild: it is cleared instead of
                        // calling reInitialize.
                        if (initialized) {
                            initialized = false;
                        } else {
                            try {
                                reInitialize();
                            } catch (Exception e) {
                                LogUtil.error(e);
                            }
                        }
                    }
                }
                TextDraw current = this.textDraw;
                if (current != null) {
                    current.resumeDraw();
                }
            }
        }
        refreshSystemUi();
        refreshToolbar();
        refreshReadSettings();
        if (this.initialized) {
            initialized = false;
        }
        MessageDialog.dismissAll();
        setEyeCareMode(ReaderSettings.isEyeCareOn());
        // Menu data is refreshed only while the menu is on screen.
        AbsPopupMenu menu = this.popupMenu;
        if (menu != null && menu.isShowing()) {
            refreshMenuData();
            this.popupMenu.setBookId(getBookId());
            this.popupMenu.setVip(isVipUser());
            this.popupMenu.setLocalBook(isLocalBook());
        }
        ChapterLoader loader = ChapterLoaderManager.get(getBookId());
        if (loader != null && isOnlineBook()) {
            // One listener instance is created and then reused on every later resume.
            if (this.activityListener == null) {
                this.activityListener = new WeakActivityCallback(this);
            }
            loader.addListener(this.activityListener);
        }
        if (this.isLoadingPayment) {
            continuePayment();
        }
        this.powerManager.refresh();
        // The login-checked flag is set only when an activity link was opened and the flag is not
        // yet set.
        if (this.activityLinkOpened && !AccountManager.getInstance().isLoginChecked()) {
            AccountManager.getInstance().setLoginChecked(true);
        }
    }

    @Override
    public boolean onSearchRequested() {
        if (!isSearchMode()) {
            showSearch();
        }
        return true;
    }

    /**
     * Pairs with onStop: the receiver registration and drawing started here are undone there.
     */
    @Override
    protected void onStart() {
        super.onStart();
        TtsPanelHelper ttsPanel = this.ttsController2;
        if (ttsPanel != null) {
            ttsPanel.onActivityStart();
        }
        TtsExitStatisticManager instance = TtsExitStatisticManager.getInstance();
        instance.setPlay_position("downstage");
        instance.serialize();
        try {
            if (bookReceiver != null) {
                bookReceiver.registerReceiver();
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }
        TextDraw draw = textDraw;
        if (draw != null) {
            draw.startDraw();
        }
        refreshOnStart();
        // The shared menu flag is cleared only when the brightness panel is open and has been
        // refreshed.
        if (PowerLevelPopupMenu.isMenuShowing) {
            BrightnessPopupMenu brightness = brightnessPanel;
            if (brightness != null && brightness.isOpened()) {
                brightnessPanel.refresh();
                PowerLevelPopupMenu.isMenuShowing = false;
            }
        }
        // An audio-finished event that arrived while stopped is handled here, once.
        if (this.audioFinished) {
            handleAudioFinished();
            this.audioFinished = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        TtsExitStatisticManager instance = TtsExitStatisticManager.getInstance();
        instance.setPlay_position("backstage");
        instance.serialize();
        ReadTimeTracker.getInstance().setStopped(true);
        BookStateReceiver receiver = bookReceiver;
        if (receiver != null) {
            receiver.unregisterReceiver();
        }
        TextDraw draw = textDraw;
        if (draw != null) {
            draw.stopDraw();
        }
        saveOnStop();
    }

    @Override
    public boolean onTrackballEvent(MotionEvent motionEvent) {
        return super.onTrackballEvent(motionEvent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        applyImmersiveMode(hasFocus);
    }

    /**
     * Only the file part of the href is used; "ch3.xhtml#sec2" looks up "ch3.xhtml". The catalog
     * is parsed on first use and kept. A null href does nothing.
     */
    public void openHrefChapter(String str) {
        if (str != null) {
            if (epubCatalog == null) {
                epubCatalog = EpubCatalogParser.parse(filePath);
            }
            openChapter(epubCatalog.indexOfHref(str.split("#")[0]), false, -2, 0);
        }
    }

    /**
     * Online books show the recommendation only if it is switched on in config and settings, the
     * count is above 0, and the book is a favorite. Local books get it only for .txt with the
     * txt-specific switches.
     */
    public void checkRecommendation() {
        if (isOnlineReading()) {
            if (HomeConfig.isBookRecommendOn() && HomeConfig.getBookRecommendCount() > 0 && ReaderSettings.isRecommendEnabled() && FavoriteStore.isFavorite(getBookId())) {
                this.autoBuyTask.attach((RelativeLayout) findViewById(2131299746));
                setDrawFlag(true);
            }
        } else if (hasExtension(".txt") && HomeConfig.isTxtRecommendOn() && HomeConfig.getTxtRecommendCount() > 0 && ReaderSettings.isTxtRecommendEnabled()) {
            ContentInfo contentInfo = this.pageContent;
            if (contentInfo != null) {
                contentInfo.setExtraLoader(new RecommendInfoLoader(this), true);
            }
            this.autoBuyTask.attach((RelativeLayout) findViewById(2131299746));
        }
    }

    /**
     * Applies only to local books. Turns scroll mode off, saves the mode as 0, then redraws.
     */
    public void resetPageTurnState() {
        if (!isLocalBook()) {
            return;
        }
        TextDraw draw = this.textDraw;
        if (draw.isScrolling) {
            draw.isScrolling = false;
            ReaderSettings.setScrollMode(0);
            refreshToolbar();
            refreshSystemUi();
            TextDraw current = this.textDraw;
            if (current != null) {
                current.redraw();
            }
        }
    }

    /**
     * Online books report onlineProgress, epub reports the content's own value, and everything
     * else scales a fraction. For example, 0.1234 gives round(0.1234 * 10000) = 1234.
     */
    public int getReadProgress() {
        if (ndActionHandler != null) {
            return onlineProgress;
        }
        PageContent content = pageContent;
        if (content instanceof EpubContent) {
            return content.getProgressValue();
        }
        return Math.round(this.brightnessLevel * 100.0f * 100.0f);
    }

    /**
     * An empty book id sends no request.
     */
    public void loadBookPrice2() {
        final String currentBookId = getBookId();
        if (!TextUtils.isEmpty(currentBookId)) {
            final String url = UrlBuilder.bookPriceUrl(currentBookId);
            h.a.p.a(new h.a.s<CommonResponse<BookPriceBean>>() {
                @Override
                public void a(h.a.q emitter) throws Exception {
                    CommonResponse response = ApiClient.get(url, BookPriceBean.class);
                    if (response != null) {
                        emitter.onSuccess(response);
                    } else {
                        // A null response is replaced by an empty one, so the success callback
                        // always runs.
                        emitter.onSuccess(new CommonResponse<>());
                    }
                }
            }).b(h.a.c0.a.a(ThreadUtils.getExecutor())).a(h.a.u.b.a.a()).a(new h.a.x.d_2<CommonResponse<BookPriceBean>>() {
                @Override
                public void b(CommonResponse<BookPriceBean> commonResponse) throws Exception {
                    // The price is cached and shown only if the activity is still open, the code
                    // is 0 and a result is present.
                    if (!TextViewerActivity.this.isFinishing()) {
                        BookPriceBean result = commonResponse.getResult();
                        if (commonResponse.getCode() == 0 && result != null) {
                            CacheLoader.savePrice(currentBookId, result, TextViewerActivity.this.isVipUser());
                            if (TextViewerActivity.this.popupMenu != null) {
                                TextViewerActivity.this.popupMenu.setPrice(result);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Posting with zero delay lets the current layout finish first, so the view has its on-screen
     * position. Only the y coordinate is stored.
     */
    public void locateTextOnScreen() {
        final View view = this.textDraw;
        if (view != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        TextViewerActivity.this.startOffsetIndex = location[1];
                    } catch (Exception e) {
                        LogUtil.error(e);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Bookmarks are loaded on first use. A list that is still null after loading counts as no
     * bookmarks.
     */
    public boolean hasBookMarks() {
        if (bookMarks == null) {
            loadBookmarks();
        }
        ArrayList<BookMarkData> marks = bookMarks;
        return marks != null && !marks.isEmpty();
    }

    /**
     * Sets up the text view and opens the book at its saved progress. If the text view fails to
     * initialise, the activity is finished and nothing else runs.
     */
    protected void initializeReader() throws Exception {
        LogUtil.info("[initialize]" + viewMode);
        BookProgress progress = readBookInfo.getBookProgress();
        long offset = progress.getChapterOffset();
        int pageOffset = progress.getPageOffset();
        isAutoPageTurn = ReaderSettings.isAutoPageTurn();
        // Auto page turn is never used for online, chm, epub or matched files. Of the rest, only
        // txt, htm and html keep it.
        if (matchesTypes(filePath, 2130903062) || hasExtension(".chm") || hasExtension(".epub") || !TextUtils.isEmpty(readBookInfo.getOnlineBookId())) {
            isAutoPageTurn = false;
        }
        if (isAutoPageTurn && (hasExtension(".txt") || hasExtension(".htm") || hasExtension(".html"))) {
            isAutoPageTurn = true;
            enableAutoPageTurn();
        } else {
            isAutoPageTurn = false;
        }
        try {
            this.textDraw.init(this, this.pageContent, false);
            if (isSearchMode()) {
                String keywords = searchPopup.getKeyword();
                if (!TextUtils.isEmpty(keywords)) {
                    this.textDraw.setKeywords(keywords);
                }
            }
        } catch (Exception e) {
            LogUtil.error(e);
            finish();
            return;
        }
        // Cover display overrides the saved offset. The pageIndex values below are checked
        // afterwards, so they take precedence over the cover.
        if (shouldShowCover()) {
            offset = -5L;
        }
        if (this.pageIndex == -1) {
            offset = hasExtension(".epub") ? -4L : -1L;
        } else if (this.pageIndex == -2) {
            // pageIndex -2 opens at offset 0 with page offset 0.
            offset = 0L;
            pageOffset = 0;
        }
        this.textDraw.prepare();
        if (hasExtension(".epub") && this.textDraw.getPageBitmapCreator() != null) {
            // Epub prefers the saved percent. Clearing usePercent here also keeps the generic
            // percent branch below from running for epub, so epub then opens by offset.
            if (progress.isUsePercent()) {
                this.textDraw.getPageBitmapCreator().getPageLoader().setPercent(Float.valueOf(progress.getPercent()));
                this.textDraw.getPageBitmapCreator().getPageLoader().setNeedJump(true);
                progress.setUsePercent(false);
            } else {
                // The page loader gets the absolute position plus one. For example, chapter offset
                // 100 and page offset 20 give setOffset(121). A sum of 0 or less skips the jump.
                long position = pageOffset + offset;
                if (position > 0L) {
                    this.textDraw.getPageBitmapCreator().getPageLoader().setOffset((int) (position + 1L));
                    this.textDraw.getPageBitmapCreator().getPageLoader().setNeedJump(true);
                }
            }
        }
        if (progress.isUsePercent()) {
            try {
                LogUtil.debug("xxxxxx", "使用阅读进度打开文件1 " + (long) (progress.getPercent() * this.bookCache.getSize()));
                this.textDraw.openAtPercent(Float.valueOf(progress.getPercent()), 0L, 0);
                progress.setUsePercent(false);
                LogUtil.debug("xxxxxx", "使用阅读进度打开文件2 " + (long) (progress.getPercent() * this.bookCache.getSize()));
            } catch (Exception e) {
                LogUtil.error(e);
                this.textDraw.openAt(null, offset, pageOffset, progress.getExtraInfo());
            }
        } else {
            this.textDraw.openAt(null, offset, pageOffset, progress.getExtraInfo());
        }
        this.textDraw.setId(0);
        this.textDraw.setToolControlHandler(this.pageHandler);
        this.textDraw.setInitFinishHandler(this.messageHandler);
        this.textDraw.invalidate();
        TextDraw draw = this.textDraw;
        if (draw != null) {
            draw.setWaiting(false);
        }
        // Must be cleared before onInitFinished, because onResume uses it to tell first setup from
        // a later resume.
        isFirstInit = false;
        onInitFinished();
        TextDraw current = this.textDraw;
        if (current != null) {
            current.onReady();
        }
        // reInitialize runs after onReady, so it sees a text view that is fully set up.
        reInitialize();
        updateAfterInit();
    }

    public boolean isTtsPlaying() {
        TtsServiceConnector connector = this.ttsController;
        return connector != null && connector.isPlaying();
    }

    public boolean isShowingSpecialPage() {
        TextDraw draw = this.textDraw;
        if (draw == null) {
            return false;
        }
        PageView currentShowingPageBitmap = draw.getCurrentShowingPageBitmap();
        return currentShowingPageBitmap instanceof SpecialPage;
    }

    /**
     * Always false while ads are disabled, and false for books that have no ad chapter list.
     */
    private boolean isInBookIdList(int chapterIndex) {
        if (AdManager.getInstance().isEnabled()) {
            List<Integer> list = AdChapterRegistry.adChapters.get(getBookId());
            if (list != null && list.contains(chapterIndex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on a worker thread and locks on the text view, so the page refresh does not overlap
     * other code that holds the same lock.
     */
    private void refreshPageBitmap(final int index) {
        ThreadUtils.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (TextViewerActivity.this.textDraw != null) {
                    synchronized (TextViewerActivity.this.textDraw) {
                        TextViewerActivity.this.textDraw.refreshPage(index);
                    }
                }
            }
        });
    }

    /**
     * Acts only on a change to the book currently open. The catalog-changed flag is cleared after
     * the catalog and chapter list are reloaded.
     */
    private void onBookChanged(String str) {
        if (TextUtils.equals(str, readBookInfo.getOnlineBookId())) {
            reloadCatalog();
            refreshChapterList();
            readBookInfo.setCatalogChanged(false);
        }
    }

    private void showHeadOrEnd(int type) {
        // Only type 5 changes anything.
        if (type == 5) {
            this.textDraw.setHeadOrEndEShow(true);
        }
    }

    /**
     * Runs on the UI thread and closes any dialog already showing, so at most one of these is
     * visible. No dialog is shown once the activity is finishing.
     */
    private void showExitDialog(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextViewerActivity.this.loadingDialog != null && TextViewerActivity.this.loadingDialog.isShowing()) {
                    TextViewerActivity.this.loadingDialog.dismiss();
                }
                if (TextViewerActivity.this.isFinishing()) {
                    return;
                }
                TextViewerActivity activity = TextViewerActivity.this;
                AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
                builder.setTitle(2131624297);
                builder.setMessage(2131624299);
                // Not cancelable, so one of the two buttons always records a result.
                builder.setCancelable(false);
                builder.setNegativeButton(2131624260, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ReadResultCache.getInstance().setResult(TextViewerActivity.this.getBookId(), str, 3);
                    }
                });
                builder.setPositiveButton(2131624241, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // A failure while stopping auto play or TTS is only logged, so the result
                        // is still stored and the pages are still rebuilt.
                        try {
                            if (TextViewerActivity.this.hasLoadedText) {
                                TextViewerActivity.this.setAutoPlay(false);
                            }
                            if (TextViewerActivity.this.ttsController.isPlaying()) {
                                TtsExitStatisticManager instance = TtsExitStatisticManager.getInstance();
                                instance.setExit_state("1");
                                instance.setReason("1");
                                instance.statistic();
                                TextViewerActivity.this.stopTts();
                            }
                        } catch (Exception e) {
                            LogUtil.error(e);
                        }
                        ReadResultCache.getInstance().setResult(TextViewerActivity.this.getBookId(), str, 7);
                        TextViewerActivity.this.reinitPages(false);
                    }
                });
                activity.loadingDialog = builder.show();
            }
        });
    }

    private void setEyeCareMode(boolean enabled) {
        if (enabled) {
            EyeCareFilter.apply(this.rootLayout);
        } else {
            EyeCareFilter.remove(this.rootLayout);
        }
    }

    /**
     * Does nothing for books without an online id. Any failure while building or starting the
     * chapter screen is printed and otherwise ignored.
     */
    private void readOnline(boolean hideFree) {
        if (TextUtils.isEmpty(readBookInfo.getOnlineBookId())) {
            return;
        }
        try {
            String bookName = getBookName();
            NdAction action = NdAction.parse("ndaction:readonline(" + UrlBuilder.readOnlineParams(readBookInfo.getOnlineBookId(), bookName, siteId) + ")");
            Intent intent = new Intent(this, TROChapterActivity.class);
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(siteId)) {
                bundle.putString("siteid", siteId);
            }
            bundle.putString("bookid", readBookInfo.getOnlineBookId());
            // The bundle gets the decoded book name, while the action string is built from the
            // name as returned by getBookName.
            bundle.putString("bookname", URLDecoder.decode(bookName, "utf-8"));
            bundle.putString("key_primeval_url", this.clickActionHelper != null ? this.clickActionHelper.getUrl() : action.getUrl());
            intent.putExtra("is_read_online", true);
            intent.putExtra("show_Content_Menu", true);
            intent.putExtra("buy_all_chapters", false);
            intent.putExtra("key_create_ndl", true);
            intent.putExtra("chapterIndex", this.textDraw.getChapterIndex());
            intent.putExtras(bundle);
            intent.putExtra("from", "TextViewer");
            intent.putExtra("from_where", "from_reader");
            intent.putExtra("hideFree", hideFree);
            // Results come back to onActivityResult with request code 1239.
            startActivityForResult(intent, 1239);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSettingMenu(boolean fromButton) {
        if (fromButton) {
            cn.computron.c.f_2.a(this, "reader_setting");
            StatHelper.logEvent(this, "button", "setting", getBookId());
        }
        // The settings popup is built once and reused on every later call.
        if (settingsPopup == null) {
            (settingsPopup = new SettingPopupMenu(this, clickActionHelper, getBookId(), new SettingPopupMenu.OnEyeCareChangeListener() {
                @Override
                public void onEyeCareChanged(boolean enabled) {
                    cn.computron.c.f_2.a(TextViewerActivity.this, "reader_eye");
                    TextViewerActivity.this.setEyeCareMode(enabled);
                }
            })).setOnSettingChangeListener(settingChangeListener);
            settingsPopup.setPanelManager(TextPanelManager.getInstance());
            settingsPopup.setOnMenuClickListener(menuClickListener);
            settingsPopup.setOnDismissListener(dialog -> {
                SettingPopupMenu menu = settingsPopup;
                // While the popup is switching to another panel, reading stays paused; it resumes
                // only on a real dismiss.
                if (menu != null && !menu.isSwitching()) {
                    textDraw.resumeFromMenu();
                    textDraw.restoreTimers();
                    GuideManager.show(this, GuideManager.Page.text_viewer);
                }
            });
        }
        textDraw.pauseForMenu();
        settingsPopup.show();
        // Special pages keep drawing while the menu is open; normal pages pause.
        if (textDraw.getCurrentShowingPageBitmap() != null && !textDraw.getCurrentShowingPageBitmap().isSpecialPage) {
            textDraw.pauseDraw();
        }
    }

    private void setAutoPlay(boolean play) {
        dismissOptionsMenu();
        menuListener.onAutoPlayChanged(play);
    }

    private void setDrawFlag(boolean enabled) {
        DrawFlags.setFlag(enabled);
        TextDraw draw = this.textDraw;
        if (draw != null) {
            draw.refresh();
        }
    }

    /**
     * && binds tighter than ||. Local books always pass. Online books pass for type 1 when
     * checkState is false, or whenever the network is available.
     */
    public boolean canOpenPage(int type) {
        return !isOnlineBook() || type == 1 && !ActivityStack.checkState() || Utils.isOnline(this);
    }

    public void reinitPages(boolean z) {
        try {
            // The chapter of the visible page is saved before the pages are cleared, so the video
            // jump targets it. With no visible page, the previous value is kept, which starts at
            // -1.
            PageView currentShowingPageBitmap = this.textDraw.getCurrentShowingPageBitmap();
            if (currentShowingPageBitmap != null) {
                this.lastChapterIndex = currentShowingPageBitmap.getChapterIndex();
            }
            // Ads are cleared so they load again for the rebuilt pages.
            if (this.pageContent instanceof AdPageContent) {
                ((AdPageContent) this.pageContent).clearAds();
            }
            this.textDraw.setVideoJumpIndex(this.lastChapterIndex);
            this.textDraw.clearPages();
            this.textDraw.setNeedInitPageBitmap(true);
            reloadChapter();
            this.textDraw.refresh();
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }
}
