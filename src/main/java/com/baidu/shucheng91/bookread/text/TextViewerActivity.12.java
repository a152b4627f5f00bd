package com.baidu.shucheng91.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.baidu.netprotocol.CloudReadProgressBean;
import com.baidu.netprotocol.TtsConfigBean;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.pandareader.engine.ad.AdItem;
import com.baidu.pandareader.engine.ad.loader.AdLoader;
import com.baidu.pandareader.engine.ad.loader.AdLoaderFactory;
import com.baidu.pandareader.engine.render.state.RefreshMode;
import com.baidu.shucheng.ad.view.TouchClickRelativeLayout;
import com.baidu.shucheng.net.status.NetworkChangeReceiver;
import com.baidu.shucheng.reader.tts.TtsServiceConnector;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng.setting.popupmenu.SearchPopupMenu;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ReaderEnvironment;
import com.baidu.shucheng91.bookread.CloudProgressHelper;
import com.baidu.shucheng91.bookread.text.chapter.ChapterHelper;
import com.baidu.shucheng91.bookread.text.data.BookDataLoader;
import com.baidu.shucheng91.bookread.text.page.BookPageHelper;
import com.baidu.shucheng91.bookread.text.page.ReaderCallback;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.bookread.text.textpanel.assist.TextPanelAssistant;
import com.baidu.shucheng91.bookread.text.textpanel.assist.callback.RedrawCallback;
import com.baidu.shucheng91.bookread.text.textpanel.draw.DrawConfig;
import com.baidu.shucheng91.bookread.text.textpanel.draw.DrawResources;
import com.baidu.shucheng91.bookread.text.theme.ThemeChangeNotifier;
import com.baidu.shucheng91.bookread.tts.TtsConfigLoader;
import com.baidu.shucheng91.common.BookDownloadDialog;
import com.baidu.shucheng91.common.ServiceHelper;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.net.NetRequest;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.payment.CheckBuyDialogController;
import com.baidu.shucheng91.payment.PaymentController;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.power.PowerSaveController;
import com.baidu.shucheng91.share.ShareDialog2;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.loder.BookLoader;
import com.baidu.shucheng91.zone.loder.LoaderRegistry;
import com.baidu.shucheng91.zone.ndaction.NdActionHandler;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.third.compat.cmread.CMReadCompat;
import common.reader.service.account.store.UserPrefs;
import common.reader.service.book.BookshelfEvents;
import common.reader.service.book.RequestQueue;
import common.reader.service.book.TaskScheduler;
import common.reader.service.data.bus.event.BookListener;
import common.reader.service.data.bus.event.ChapterListener;
import common.reader.service.net.url.UrlBuilder;
import common.util.android.base.tools.Logger;
import common.util.android.base.tools.ScreenUtils;
import common.util.android.base.tools.TimeTracker;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Reader screen for text books. It drives the TextDraw page view and wires up purchase, TTS, cloud
 * progress, ads and broadcast handling around it.
 */
public class TextViewerActivity extends ViewerActivity implements PageNavigator.PageListener, BookDetailCallback.BookDetailListener, RewardDialogHelper.RewardCallback, ReaderLoadEvents.ReaderLoadListener, ReaderCallback.ReaderCallbackListener {

    public static boolean isDebugMode;
    public static boolean chapterJumping;
    public static String EMPTY_SEARCH_KEY = "";

    private WeakActivityCallback activityListener;
    private NdActionHandler ndActionHandler;
    NetRequest dataLoader;
    private TextPanelAssistant bookReceiver;
    private FrameLayout rootLayout;
    private ViewGroup containerLayout;
    private ReaderMenuPopup popupMenu;
    private ChapterHelper chapterHelper;
    public boolean autoScroll;
    private SearchPopupMenu settingsPopup;
    private PowerSaveController powerManager;
    private float lastOffset;
    private NdAction clickActionHelper;
    AlertDialogBuilder dialogBuilder;
    private ShareDialog2 shareHelper;
    private boolean isChapterLocked2;
    private PaymentController paymentHelper;
    private CloudReadProgressBean.CloudReadProgress cloudReadProgress;
    private boolean hasCloudProgress;
    private BookDataLoader bookDataLoader;
    String bookIdCache;
    private boolean isBookLoaded;
    private AutoBuyTask autoBuyTask;
    private TtsServiceConnector ttsController;
    private String bookId;
    private TtsController ttsController2;
    private BookPageHelper bookPageHelper;
    private int autoPlayType;
    public int jumpState = 0;
    private TextDraw textDraw = null;
    /**
     * Volatile so that a write made on another thread is seen by the key handler and the
     * screen-off receiver.
     */
    private volatile boolean hasLoadedText = false;
    private boolean isFirstInit = true;
    private BookDownloadDialog mBookmarkHelper = new BookDownloadDialog();
    private long lastBitmapOpCount = 0L;
    private Boolean chapterReady = false;
    /**
     * Both stay -1 until onCreate measures the screen, so they are unset if onCreate returns
     * early.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;
    private boolean autoPlay = false;
    private boolean pendingUpdate = false;
    /**
     * Registered on the context in onCreate and removed in onDestroy. Broadcasts that arrive
     * before the TextDraw exists are ignored.
     */
    private BroadcastReceiver fontRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("action.refreshFont", intent.getAction()) && TextViewerActivity.this.textDraw != null) {
                TextPanelManager.getInstance().refresh(RefreshMode.FONT);
            }
        }
    };
    /**
     * Turns auto play off when the screen goes dark, but only after text has loaded.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "android.intent.action.SCREEN_OFF") && TextViewerActivity.this.hasLoadedText) {
                TextViewerActivity.this.setAutoPlay(false);
            }
        }
    };
    private boolean isLoadingPayment = false;
    /**
     * Any message resets the pending tasks; the message contents are never read.
     */
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            TextViewerActivity.this.resetPendingTasks();
        }
    };
    int lastIndex = -1;
    private boolean isLoading = false;
    private boolean restorePending = false;
    // Posts the progress save to the main handler when one is available.
    private RedrawCallback redrawCallback = () -> {
        Handler handler = mainHandler;
        if (handler != null) {
            TextViewerActivity activity = this;
            handler.post(() -> activity.saveReadingProgress());
        }
    };
    /**
     * Drops the laid-out content before redrawing, so the chapter is rebuilt rather than repainted
     * from stale pages.
     */
    ChapterListener chapterListener = new ChapterListener() {
        @Override
        public void onChanged(String value) {
            if (TextViewerActivity.this.textDraw != null) {
                TextViewerActivity.this.textDraw.resetContent();
                TextViewerActivity.this.textDraw.refresh();
            }
        }
    };
    /**
     * A book change only repaints and keeps the current content.
     */
    BookListener mBookListener = new BookListener() {
        @Override
        public void onChanged(String value) {
            if (TextViewerActivity.this.textDraw != null) {
                TextViewerActivity.this.textDraw.refresh();
            }
        }
    };
    /**
     * The new config must be stored before it is applied. The config load starts in onCreate
     * before ttsController2 is built, so a result that arrives earlier is dropped.
     */
    TtsConfigLoader.Listener ttsConfigListener = new TtsConfigLoader.Listener() {
        @Override
        public void onConfigLoaded(TtsConfigBean bean) {
            if (TextViewerActivity.this.ttsController2 != null) {
                TextViewerActivity.this.ttsController2.updateConfig(bean);
                TextViewerActivity.this.ttsController2.applyConfig();
            }
        }
    };

    /**
     * Forwards a tap on the bottom ad to its click handler. It records the release point (up
     * coordinates) as the click position; the down point is ignored. A null ad makes taps a no-op.
     */
    public static class BottomAdClickListener implements TouchClickRelativeLayout.OnTouchClickListener {
        private AdItem adHolder;

        public BottomAdClickListener(AdItem adItem) {
            this.adHolder = adItem;
        }

        @Override
        public void onTouchClick(View view, int downX, int downY, int upX, int upY) {
            if (this.adHolder != null) {
                this.adHolder.setClickX(upX);
                this.adHolder.setClickY(upY);
                AdItem holder = this.adHolder;
                holder.clickHandler.onClick(holder, view);
            }
        }
    }

    /**
     * Holds the activity weakly so a pending loader callback does not keep a finished reader
     * alive. Once the activity is collected, callbacks do nothing.
     */
    private static class WeakActivityCallback extends BookLoader.Callback {
        private Reference<TextViewerActivity> activityRef;

        public WeakActivityCallback(TextViewerActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void onChapterReady(BookLoader chapter, int index) {
            TextViewerActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.refreshPageDraw();
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onMessage(String msg) {
        }
    }

    /**
     * Much of the setup has to run before super.onCreate, and the book-dependent part after it. If
     * bookInfo is still null, the rest is skipped, leaving receivers, textDraw and the TTS objects
     * unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        BookDataLoader.enabled = true;
        ReaderEnvironment.prepare();
        DrawConfig.setInitialized(false);
        isDebugMode = false;
        Logger.debug("on create start :" + this);
        // FEATURE_NO_TITLE. Android requires this before setContentView.
        requestWindowFeature(1);
        // 18 is SOFT_INPUT_ADJUST_RESIZE (16) plus SOFT_INPUT_STATE_HIDDEN (2).
        getWindow().setSoftInputMode(18);
        applyThemeChange();
        rootLayout = (FrameLayout) View.inflate(this, 2131428261, null);
        SmartSplitChapter.prepare();
        // A failed service start is only logged, and the reader opens without it.
        try {
            Intent intent = new Intent(getApplicationContext(), SmartSplitChapter.class);
            getApplicationContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Caches and the shared panel manager are reset before any TextDraw binds to that
        // singleton below.
        clearChapterCaches();
        TextPanelManager.getInstance().reset();
        useSysActivityAnim(true);
        setContentView(rootLayout);
        this.containerLayout = (ViewGroup) rootLayout.getParent();
        initView();
        rootLayout.setFocusable(true);
        isNeedSkinSwitch = false;
        setScreen(getOrientation(), false);
        super.onCreate(savedInstanceState);
        if (bookInfo == null) {
            return;
        }
        if (isOnlineBook()) {
            Utils.attach(this, BookDetailCallback.current(), "TextViewerActivity");
        }
        Logger.debug("draw onCreate ... ");

        dataLoader = new NetRequest();
        loadBookPrice2();
        Log.e("xxxxx", "rtb ad " + UrlBuilder.getRtbAdInfo(getBookId()));
        autoBuyTask = new AutoBuyTask(this, dataLoader, getBookId());
        NetworkChangeReceiver.getInstance().register(mNetworkListener);
        ReaderLoadEvents.getInstance().setListener(this);
        bookId = getBookId();
        // Only built for a non-empty book id. Mode 0 is used for online books and 1 for all
        // others.
        if (!TextUtils.isEmpty(getBookId())) {
            bookDataLoader = new BookDataLoader(getBookId(), isOnlineBook() ? 0 : 1);
            bookDataLoader.load();
        }
        if (isOnlineBook()) {
            prepareBookData(dataLoader);
            prepareReaderExtras(dataLoader);
            prepareReadState(dataLoader);
        }
        // The server progress is fetched only when the book carries none, or carries a position of
        // 0 or less.
        if (HomeConfig.isCloudProgressEnabled()) {
            this.hasCloudProgress = (bookInfo.getCloudProgress() == null || bookInfo.getCloudProgress().getPosition() <= 0) ? false : true;
            if (!this.hasCloudProgress) {
                fetchCloudProgress(dataLoader);
            }
        }
        bookPageHelper = new BookPageHelper(this, 0, new ReaderCallback(this));
        TtsConfigLoader.load(dataLoader, ttsConfigListener);
        // Delivered through LocalBroadcastManager. The buy action is keyed to this book id, so
        // purchases for other books do not reach the receiver.
        IntentFilter intentFilter = new IntentFilter("com.nd.android.pandareader.rerenderTextDraw");
        intentFilter.addAction("download_chapters");
        intentFilter.addAction("action.buyChapter");
        intentFilter.addAction(CheckBuyDialogController.getBuyAction(bookInfo.getBookId()));
        intentFilter.addAction("action.refreshChargeChapter");
        intentFilter.addAction("action_bind_device");
        intentFilter.addAction("action.changeAssetRefresh");
        intentFilter.addAction("action_audio_play");
        intentFilter.addAction("action_balance_enough");
        intentFilter.addAction("action.recharge.succ");
        intentFilter.addAction("com.nd.android.pandareader.action.PurchaseSuccess");
        intentFilter.addAction("com.nd.android.pandareader.action.PurchaseError");
        intentFilter.addAction("com.nd.android.pandareader.action.PurchaseGiveSuccess");
        intentFilter.addAction("com.nd.android.pandareader.action.PurchaseGiveError");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.actionReceiver, intentFilter);
        registerPackageReceiver();
        BookshelfEvents.getInstance().register(this.mBookshelfListener);
        this.screenWidth = ScreenUtils.getScreenWidth(this);
        this.screenHeight = ScreenUtils.getScreenHeight(this);
        this.clickActionHelper = (NdAction) getIntent().getSerializableExtra("key_entity");
        CMReadCompat.processEntity(this.clickActionHelper);
        // The full-book purchase state is fetched off the main thread. This happens only for a
        // non-empty book id and a CMRead full-book URL.
        if (this.clickActionHelper != null) {
            final String url = this.clickActionHelper.getUrl();
            final String bookId = bookInfo.getBookId();
            if (!TextUtils.isEmpty(bookId) && CMReadCompat.isCMLReadUrl(url) && CMReadCompat.isBuyFullBook(url)) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        CMReadCompat.fetchFullBookBuyState(bookId);
                    }
                });
            }
        }
        Logger.debug("load draw cache complete ... ");
        RelativeLayout layout = (RelativeLayout) findViewById(2131299746);
        // Reuses a TextDraw already in the layout under id 10011. Otherwise it creates one and
        // assigns that id so later lookups find it. Both paths bind the shared panel manager and
        // contentInfo the same way.
        if (layout.findViewById(10011) != null) {
            this.textDraw = (TextDraw) layout.findViewById(10011);
            this.textDraw.setComposing(TextPanelManager.getInstance());
            this.textDraw.init(this, contentInfo, true);
            updateLayerType();
        } else {
            this.textDraw = new TextDraw(this);
            this.textDraw.setComposing(TextPanelManager.getInstance());
            this.textDraw.init(this, contentInfo, true);
            this.textDraw.setId(10011);
            addTextDrawTo(layout);
        }
        locateTextOnScreen();
        Logger.debug("add textDraw complete ... ");
        this.textDraw.setTextDrawCallback(this.pageEventListener);
        this.textDraw.setNoteMenuCallback(this.noteTouchListener);
        this.textDraw.setInitFinishHandler(this.messageHandler);
        // The CMRead flag lives in static DrawConfig, so it is set to false explicitly when there
        // is no action. Otherwise a previous book's value would carry over.
        if (this.clickActionHelper != null) {
            boolean isCML = CMReadCompat.isCMLReadUrl(this.clickActionHelper.toString());
            DrawConfig.setCmRead(isCML);
            this.textDraw.setReadCMRead(isCML);
        } else {
            DrawConfig.setCmRead(false);
        }
        registerScreenReceiver();
        Utils.setWindowFlags(this, 34);
        this.bookReceiver = new TextPanelAssistant(this);
        Utils.setupDecorView(getWindow().getDecorView());
        this.jumpState = getIntent().getIntExtra("key_jump_state", 0);
        // A non-zero jump state opens the reader without a transition animation.
        if (this.jumpState != 0) {
            overridePendingTransition(0, 0);
        }
        if (hasNdAction()) {
            this.ndActionHandler = new NdActionHandler(this, this.clickActionHelper, getIntent().getBooleanExtra("key_create_ndl", false));
        }
        this.autoScroll = getIntent().getBooleanExtra("key_auto_scroll", false);
        // Registered on the context, unlike actionReceiver. onDestroy unregisters the two with
        // different flags to match.
        registerReceiver(this.fontRefreshReceiver, new IntentFilter("action.refreshFont"));
        AccountManager.getInstance().addListener(this.userInfoListener);
        DrawResources.init(this);
        this.powerManager = new PowerSaveController(this);
        this.ttsController = new TtsServiceConnector(this);
        this.ttsController2 = new TtsController(this, this.textDraw, this.ttsController, this.playerCallback);
        Logger.debug("on create end ");
        bookIdCache = UserPrefs.getCurrentId();
        UserInfoBean bean = AccountManager.getInstance().getUserInfo();
        if (bean != null) {
            isBookLoaded = bean.isVip();
        }
    }

    /**
     * Teardown order matters. Pending callbacks and caches go first. The TextDraw is released
     * before it is detached from its layout. Progress reporting and contentInfo teardown run after
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(progressChecker);
        }
        ReaderCache.getInstance().clear();
        RequestQueue.getInstance().clear();
        TaskScheduler.getInstance().cancelAll();
        loadBuyInfoAsync();
        ReadingTimeTracker.getInstance().stop();
        Utils.clearState(1);
        CloudProgressHelper.cancel(dataLoader);
        Logger.debug("onDestroy:" + this);
        notifyCatalogClosed();
        mBookmarkHelper.dismiss();
        if (shareHelper != null) {
            shareHelper.release();
        }
        if (paymentHelper != null) {
            paymentHelper.release();
        }
        // actionReceiver was registered via LocalBroadcastManager and fontRefreshReceiver on the
        // context, and the flag differs accordingly.
        unregisterSafely(this.actionReceiver, true);
        unregisterSafely(this.fontRefreshReceiver, false);
        unregisterSafely(this.screenOffReceiver, false);
        unregisterSafely(this.mPackageReceiver, false);
        this.isLoading = false;
        unregisterSafely(this.epubDownloadReceiver, true);
        AccountManager.getInstance().removeListener(this.userInfoListener);
        BookshelfEvents.getInstance().unregister(mBookshelfListener);
        if (textDraw != null) {
            textDraw.release();
            textDraw.clear();
            textDraw.removeAllViews();
            if (rootLayout != null) {
                ((RelativeLayout) rootLayout.findViewById(2131299746)).removeView(this.textDraw);
            }
        }
        unbindReaderService();
        ServiceHelper.getInstance().stopService(getApplicationContext(), SmartSplitChapter.class);
        this.messageHandler.removeMessages(0);
        if (this.containerLayout != null && this.containerLayout.indexOfChild(rootLayout) > -1) {
            this.containerLayout.removeView(rootLayout);
        }
        if (findViewById(2131299746) != null) {
            findViewById(2131299746).setBackgroundDrawable(null);
        }
        if (chmReader != null) {
            chmReader.close();
        }
        dismissPopups();
        DrawResources.release();
        super.onDestroy();
        if (bookInfo != null) {
            reportReadProgress("destroy", new Pair<Long, Long>(0L, 0L));
        }
        if (contentInfo != null) {
            contentInfo.onDestroy();
        }
        LoaderRegistry.unregister(getBookId(), this.purchaseCallback);
        if (this.settingsPopup != null) {
            this.settingsPopup.destroy();
        }
        try {
            // A still-running TTS session is exited, and auto-play state is cleared before the
            // service is unbound. Any failure is only logged so the remaining teardown still runs.
            if (this.ttsController.isRunning()) {
                this.ttsController2.exitTts();
                autoPlayType = 0;
                autoPlay = false;
                ReadingTimeTracker.getInstance().restart();
                isChapterLocked2 = true;
            }
            if (this.ttsController != null) {
                this.ttsController.unbindService();
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
        NetworkChangeReceiver.getInstance().unregister(mNetworkListener);
        ThemeChangeNotifier.unregister(autoBuyTask);
        if (autoBuyTask != null) {
            autoBuyTask.destroy();
        }
        ReaderLoadEvents.getInstance().setListener(null);
        // A failure releasing the ad loader at slot 0 is logged and not rethrown.
        try {
            AdLoader adLoader = AdLoaderFactory.get(0);
            if (adLoader != null) {
                adLoader.release();
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    /**
     * Every key press counts as reader activity for the reading-time tracker. While an overlay is
     * shown all keys are consumed, and BACK (4) additionally checks the buy state. MENU (82) is
     * swallowed during auto play.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ReadingTimeTracker.getInstance().onUserAction();
        if (isOverlayVisible()) {
            if (keyCode == 4) {
                checkBuyState();
            }
            return true;
        } else if (keyCode == 82 && autoPlay) {
            return true;
        } else {
            // Only VOLUME_UP (24), VOLUME_DOWN (25) or HEADSETHOOK (79) get through, unless the
            // chapter is ready or autoPlayType is 0. Any other key shows a toast, clears
            // autoPlayType and restarts the timer.
            if (keyCode == 24 || keyCode == 25 || this.chapterReady || autoPlayType == 0 || keyCode == 79) {
                // BACK during TTS records the exit statistics and leaves the reader.
                if (keyCode == 4 && this.ttsController.isRunning()) {
                    TtsExitStatisticManager statistic = TtsExitStatisticManager.getInstance();
                    statistic.setExit_state("1");
                    statistic.setReason("1");
                    statistic.statistic();
                    exitReader();
                    return true;
                } else if (this.isFirstInit) {
                    return true;
                } else {
                    // Once text has loaded or auto scroll is on, any key switches auto play on and
                    // is consumed.
                    if (this.hasLoadedText || this.autoScroll) {
                        setAutoPlay(true);
                        return true;
                    } else if (keyCode != 82) {
                        // Volume keys fall through to the system volume while TTS runs or when
                        // volume-key paging is off.
                        if ((keyCode == 24 || keyCode == 25) && (this.ttsController.isRunning() || !ReaderSettings.isVolumeKeyTurnPage())) {
                            return super.onKeyDown(keyCode, event);
                        }
                        if (keyCode == 24) {
                            // Volume-up turns back a page only when TTS is idle, the chapter is
                            // ready and nothing is pending. Otherwise the key is still consumed,
                            // so the volume does not change.
                            if (!this.ttsController.isRunning() && this.chapterReady && !isWaiting()) {
                                if (closeTouchPanel()) {
                                    return true;
                                }
                                // Presses that Utils.isClickAllowed filters out are still
                                // consumed.
                                if (Utils.isClickAllowed(100)) {
                                    chapterJumping = true;
                                    EMPTY_SEARCH_KEY = "1";
                                    this.textDraw.turnToPrevPage();
                                }
                                return true;
                            }
                            return true;
                        } else if (keyCode == 25) {
                            if (!this.ttsController.isRunning() && this.chapterReady && !isWaiting()) {
                                if (closeTouchPanel()) {
                                    return true;
                                }
                                // An exception while turning the page is logged, and the key still
                                // counts as handled.
                                try {
                                    if (Utils.isClickAllowed(100)) {
                                        chapterJumping = true;
                                        EMPTY_SEARCH_KEY = "1";
                                        this.textDraw.turnToNextPage();
                                    }
                                    return true;
                                } catch (Exception e) {
                                    Logger.debug(e);
                                    return true;
                                }
                            }
                            return true;
                        } else if (keyCode == 22) {
                            this.textDraw.turnToNextPage();
                            return true;
                        } else if (keyCode == 21) {
                            this.textDraw.turnToPrevPage();
                            return true;
                        } else if (keyCode == 4) {
                            if (closeTouchPanel()) {
                                return true;
                            }
                            checkBuyState();
                            return true;
                        } else {
                            return super.onKeyDown(keyCode, event);
                        }
                    } else if (closeTouchPanel()) {
                        return true;
                    } else {
                        if (isMenuShowing()) {
                            dismissSettingsPopup();
                        } else {
                            if (this.ttsController.isRunning()) {
                                this.ttsController2.showPlayerPanel();
                            } else {
                                showSettingsMenu();
                            }
                        }
                        return true;
                    }
                }
            } else {
                ToastUtil.show(2131624472);
                autoPlayType = 0;
                ReadingTimeTracker.getInstance().restart();
                return true;
            }
        }
    }

    /**
     * Volume key-ups are consumed whenever volume-key paging is on, so the system does not see a
     * release without its press.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ReadingTimeTracker.getInstance().onUserAction();
        if ((event.getKeyCode() != 24 && event.getKeyCode() != 25) || !ReaderSettings.isVolumeKeyTurnPage()) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        if (popupMenu != null) {
            popupMenu.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
            Logger.print("xxxxx", "test111 onMultiWindowModeChanged");
        }
    }

    /**
     * Reading progress is reported with the tracked durations before super.onPause. Auto play
     * stops on every pause.
     */
    @Override
    protected void onPause() {
        if (this.autoBuyTask != null) {
            this.autoBuyTask.pause();
        }
        reportReadProgress("pause", ReadingTimeTracker.getInstance().getDurations());
        // Snapshots footer visibility at pause time.
        this.isLoadingPayment = isFooterVisible();
        if (offsetHandler != null) {
            offsetHandler.removeMessages(113);
        }
        setAutoPlay(false);
        super.onPause();
        saveReadingProgress2();
        // The chapter index is written into the activity's own intent, so later reads of
        // getIntent() see where reading stopped.
        if (shouldSaveChapterIndex()) {
            getIntent().putExtra("chapterIndex", chapterIndex);
        }
        this.lastBitmapOpCount = TimeTracker.getInstance().current();
        // An active settings popup releases the draw resources instead of being paused.
        if (this.settingsPopup != null) {
            if (this.settingsPopup.isActive()) {
                releaseDraw();
            } else {
                this.settingsPopup.pause();
            }
        }
        if (this.activityListener != null) {
            LoaderRegistry.unregister(getBookId(), this.activityListener);
        }
        this.powerManager.pause();
        this.ttsController2.unregisterCallback();
        if (this.textDraw != null) {
            this.textDraw.pause();
        }
    }
}
