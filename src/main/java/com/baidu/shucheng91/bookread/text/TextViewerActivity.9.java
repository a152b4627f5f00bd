package com.baidu.shucheng91.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.netprotocol.BookChapterCatalogBean;
import com.baidu.netprotocol.BookPriceBean;
import com.baidu.netprotocol.CommonResponse;
import com.baidu.netprotocol.EpubBuyInfoBean;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.pandareader.engine.ad.AdItem;
import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;
import com.baidu.shucheng.ad.view.TouchClickRelativeLayout;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.setting.popupmenu.BrightnessPanel;
import com.baidu.shucheng.setting.popupmenu.NoteDetailPopup;
import com.baidu.shucheng.setting.popupmenu.NoteMenuPopup;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng.setting.popupmenu.SearchPopupMenu;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.EyestrainReminder;
import com.baidu.shucheng91.bookread.epub.EpubTextSource;
import com.baidu.shucheng91.bookread.text.dataload.BookDataLoader;
import com.baidu.shucheng91.bookread.text.helper.BookPageHelper;
import com.baidu.shucheng91.bookread.text.helper.ReaderCallback;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.bookread.text.textpanel.draw.PageHeaderDrawer;
import com.baidu.shucheng91.bookread.text.textpanel.source.TextSource;
import com.baidu.shucheng91.common.RemedyRewardWindow;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.favorite.BookMarkDao;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.menu.AbsPopupMenu;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.payment.BaseBuyPayment;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.power.PowerSaveHelper;
import com.baidu.shucheng91.share.ShareDialog2;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.loder.ZoneLoader;
import com.baidu.shucheng91.zone.novelzone.ChapterLockRegistry;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.third.compat.cmread.chapter.ChapterLoaderCompat;
import reader.core.base.ad.AdUrlBuilder;
import reader.core.base.data.book.OnlineTextSource;
import lib.core.base.net.api.ApiClient;
import reader.core.base.net.model.ApiResponse;
import reader.core.base.net.url.UrlBuilder;
import reader.core.base.net.url.UrlConfig;
import reader.helper.common.base.cache.BookCache;
import reader.helper.common.base.log.Logger;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class TextViewerActivity extends ViewerActivity implements PageNavigator.Listener, BookDetailCallback.BookDetailListener,
        RewardDialogHelper.RewardCallback, ReaderLoadHelper.ReaderLoadListener, ReaderCallback.ReaderCallbackListener {

    /**
     * Static, so the flag is shared by every reader instance. handleChapterSwipe always clears it.
     */
    public static boolean chapterJumping;

    static final Object lock = new Object();
    public static String EMPTY_SEARCH_KEY = "";

    private BookCache bookCache = null;
    private TextDraw textDraw = null;
    /**
     * Read by the screen-off receiver, so a screen-off broadcast before the text has loaded is
     * ignored.
     */
    private volatile boolean hasLoadedText = false;
    private boolean isFirstInit = true;

    private View overlayView;
    private ReaderMenuPopup popupMenu;
    private SearchPopupMenu settingsPopup;
    private NoteMenuPopup bookmarkPopup;
    private NoteDetailPopup settingsPopup2;
    private PendingMessage chapterListState = null;
    private FrameLayout adContainer;
    private boolean autoPlay = false;
    private BrightnessPanel brightnessPanel;
    private PowerSaveHelper powerManager;
    private BookStateHolder bookStateHolder;
    private float brightnessLevel;
    private boolean hasShownRecharge = false;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF) && hasLoadedText) {
                setAutoPlay(false);
            }
        }
    };

    private BrightnessPanel.Listener eyeCareListener = new BrightnessPanel.Listener() {
        @Override
        public void onEyeCareChanged(boolean enabled) {
            cn.computron.c.f_2.a(TextViewerActivity.this, "reader_eye");
            setEyeCareMode(enabled);
        }
    };
    AlertDialogBuilder loadingDialog;
    /**
     * Any message sent here resets the pending work and exits the reader.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            resetPendingTasks();
        }
    };
    private ShareDialog2 shareHelper;
    private BaseBuyPayment paymentHelper;
    private BookDataLoader bookDataLoader;
    String bookIdCache;
    int lastChapterId = -1;
    private boolean firstOpen = true;
    private boolean isPaused;
    private boolean isLoading = false;
    private boolean isBookLoaded;
    private boolean isBookDeleted = false;
    private TouchClickRelativeLayout touchClickLayout;
    private boolean isAutoPageTurnEnabled = false;
    private View bottomBar;
    private volatile boolean isLoadingChapter;
    private boolean activityLinkOpened = false;
    boolean pendingFlag = false;
    private TextView fontSizeText;
    private Boolean favorite;
    private RemedyRewardWindow adState;
    private TtsController ttsController2;
    private BookPageHelper bookPageHelper;
    private int autoPlayType;

    public static class BottomAdClickListener implements TouchClickRelativeLayout.OnTouchClickListener {

        private AdItem adHolder;

        public BottomAdClickListener(AdItem adHolder) {
            this.adHolder = adHolder;
        }

        @Override
        public void onTouchClick(View clickView, int position, int type, int x, int y) {
            // Coordinates are set before onAdClick so the handler sees them. Without an AdItem the
            // click is ignored.
            if (adHolder != null) {
                adHolder.setClickX(x);
                adHolder.setClickY(y);
                adHolder.clickHandler.onAdClick(adHolder, clickView);
            }
        }
    }

    private class PageInfoPair {
        public PageInfo first;
        public PageInfo second;
        public boolean forward;
        public boolean handled = false;
    }

    // Refreshes the page once the zone loader reports back, without keeping the activity alive.
    private static class LoaderCallback extends ZoneLoader.Callback {
        private Reference<TextViewerActivity> activityRef;

        public LoaderCallback(TextViewerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLoaded(ZoneLoader loader, int code) {
            // The activity may have been collected by the time the loader reports. Then nothing is
            // refreshed.
            TextViewerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.refreshPageDraw();
        }

        @Override
        public void onStart() {}

        @Override
        public void onMessage(String message) {}
    }

    /**
     * The order matters. An open menu is only dismissed. The BookDataLoader prompt comes next and
     * returns early, so none of the later branches run while it is showing.
     */
    private void checkBuyState() {
        if (isMenuShowing()) {
            dismissSettingsPopup();
        } else {
            bookPageHelper.setExitHandled(true);
            if (bookDataLoader != null && bookDataLoader.shouldShow(getReadProgress())) {
                bookDataLoader.show(this, new BookDataLoader.Callback() {
                    @Override
                    public Context getContext() {
                        return null;
                    }

                    @Override
                    public boolean isOnline() {
                        return bookInformation.isOnline();
                    }

                    @Override
                    public void onKeep() {
                        if (bookInformation != null) {
                            bookInformation.setPromptShelf(false);
                        }
                    }

                    @Override
                    public void onRemove() {
                        if (bookInformation.isOnline() && isOnlineChapterBook()) {
                            markBookDeleted();
                        } else if (bookInformation.isOnline() && isOnlineEpubBook()) {
                            removeBookFromShelf();
                        }
                    }

                    @Override
                    public void onDismiss(boolean isFree) {
                        setFullScreenMode(false);
                    }
                });
                return;
            }

            if (bookInformation.isOnline() && isOnlineChapterBook()) {
                if (isPaidPageVisible()) {
                    stopSyncTimer();
                } else {
                    showNovelZoneDialog();
                }
            } else if (bookInformation.isOnline() && isOnlineEpubBook()) {
                showProgressConfirmDialog();
            } else if (isPaidPageVisible()) {
                stopSyncTimer();
            } else {
                setFullScreenMode(true);
            }
        }
    }

    private void resetReader() {
        clearLoadState();

        // The content info is released only when both the cache and the source exist. The cache is
        // then dropped.
        if (bookCache != null && textSource != null) {
            ContentInfo info = textSource.getContentInfo(false);
            if (info != null) {
                info.release();
            }
            bookCache = null;
        }

        chapterListState = null;
        unbindReaderService();
        if (uiHandler != null) {
            uiHandler.removeMessages(4);
        }

        if (textDraw != null) {
            textDraw.setup(this, textSource, true);
        }
    }

    private void handleChapterSwipe() {
        // Logged only for a swipe that is not a chapter jump, in simulated page-turn mode, and
        // when the click check with 1000 passes. The jump flag is always cleared afterwards, so it
        // applies to a single swipe.
        if (!chapterJumping && ReaderSettings.isSimulatedPageTurn() && Utils.isClickAllowed(1000)) {
            cn.computron.c.f_2.a(this, "reader_jumpChapter_sliding");
        }
        chapterJumping = false;

        if (isPageLocked()) {
            setPageLockState(1);
            textDraw.redraw();
        } else {
            // While an animation runs or on first init, the page is only redrawn rather than
            // turned.
            if (textDraw.isAnimating() || isFirstInit) {
                textDraw.redraw();
            } else {
                turnToNextPage(hasLoadedText, true, 0, true);
            }
        }
    }

    private void loadBookPrice() {
        final String bookId = getBookId();
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        final String url = UrlBuilder.bookPriceUrl(bookId);
        // A null API response becomes an empty CommonResponse, so the consumer always receives an
        // object. Its code and result then decide whether anything is updated.
        h.a.p.a(new h.a.s<CommonResponse<BookPriceBean>>() {
            @Override
            public void a(h.a.q<CommonResponse<BookPriceBean>> emitter) throws Exception {
                CommonResponse response = ApiClient.request(url, BookPriceBean.class);
                if (response != null) {
                    emitter.onSuccess(response);
                } else {
                    emitter.onSuccess(new CommonResponse());
                }
            }
        }).b(h.a.c0.a.a(ThreadUtils.getExecutor())).a(h.a.u.b.a.a()).a(new h.a.x.d_2<CommonResponse<BookPriceBean>>() {
            @Override
            public void b(CommonResponse<BookPriceBean> response) throws Exception {
                // The activity may have finished while the request was in flight. In that case the
                // result is dropped.
                if (TextViewerActivity.this.isFinishing()) {
                    return;
                }

                BookPriceBean result = response.getResult();
                if (response.getCode() == 0 && result != null) {
                    CacheLoader.savePrice(bookId, result, TextViewerActivity.this.getBookType());
                    // Marking the source dirty and clearing cached pages forces the pages to be
                    // laid out again with the new price.
                    if (textSource instanceof OnlineTextSource) {
                        ((OnlineTextSource) textSource).setDirty(true);
                    }
                    if (textDraw != null) {
                        textDraw.clearPages();
                        textDraw.setNeedInitPageBitmap(true);
                        refreshPageDraw();
                        textDraw.refreshView();
                    }
                }
            }
        });
    }

    /**
     * A stored "0" counts as empty. The result is also written back to the static field, so later
     * calls see the normalised value.
     */
    private String takePendingText() {
        if ("0".equals(EMPTY_SEARCH_KEY)) {
            EMPTY_SEARCH_KEY = "";
        } else {
            EMPTY_SEARCH_KEY = Utils.getOrDefault(EMPTY_SEARCH_KEY, "");
        }
        return EMPTY_SEARCH_KEY;
    }

    private void markChapterDirty() {
        if (textSource instanceof OnlineTextSource) {
            ((OnlineTextSource) textSource).setDirty(true);
        }
    }

    /**
     * Both the first and second line heads must exist, otherwise nothing is saved and the method
     * returns false. Progress is truncated to int. The DAO is closed in finally, and an exception
     * leaves saved as false.
     */
    private boolean saveFavorite() {
        LineHeadInfo firstLineHeadInfo = textDraw.getFirstLineHeadInfo();
        LineHeadInfo secondLineHeadInfo = textDraw.getSecondLineHeadInfo();

        if (firstLineHeadInfo != null && secondLineHeadInfo != null) {
            long firstPosition = firstLineHeadInfo.filePosition;
            int firstOffset = firstLineHeadInfo.lineOffset;
            int firstProgress = (int) firstLineHeadInfo.progress;
            long secondPosition = secondLineHeadInfo.filePosition;
            int secondOffset = secondLineHeadInfo.lineOffset;
            int secondProgress = (int) secondLineHeadInfo.progress;

            textSource.setBookmarkRange(firstProgress, secondProgress);
            BookMarkDao dao = new BookMarkDao();
            dao.open();
            boolean saved = false;

            try {
                String bookId = getBookId();
                String primevalUrl = getIntent().getStringExtra("key_primeval_url");
                saved = dao.insertBookmark(filePath, bookId, primevalUrl, chapterIndex, chapterName, firstPosition,
                        firstOffset, secondPosition, secondOffset, firstProgress, secondProgress);
            } catch (Exception ex) {
                Logger.logError();
            } finally {
                dao.close();
            }

            return saved;
        }

        return false;
    }

    private void openBookCatalog() {
        ModuleRouter.open(this, AdUrlBuilder.buildUrl(getBookId()));
    }

    private void dismissPopups() {
        dismissMenu(popupMenu);
        dismissMenu(settingsPopup);
        dismissMenu(brightnessPanel);
    }

    private void showEyeCareMenu() {
        if (brightnessPanel == null) {
            brightnessPanel = new BrightnessPanel(this, eyeCareListener);
        }
        brightnessPanel.show();
    }

    private void releaseDraw() {
        if (textDraw != null) {
            textDraw.stopAutoScroll();
        }
    }

    private void scheduleTextPreload() {
        // Preloading waits 2 seconds and is skipped entirely on slow devices.
        if (textSource instanceof OnlineTextSource && !Utils.isSlowDevice()) {
            postDelayed(() -> ((OnlineTextSource) textSource).preloadText(), 2000L);
        }
    }

    private String getBookName() {
        // A title of "Foo" gives "《Foo》".
        return "《" + getBookTitle() + "》";
    }

    /**
     * Returns 0 while there is no TextDraw.
     */
    private int getCurrentChapterId() {
        int index = 0;
        if (textDraw != null) {
            index = textDraw.getChapterIndex();
        }
        return index;
    }

    private void showReturnMessage() {
        String returnMsg = extras.getString("returnMsg");
        if (!TextUtils.isEmpty(returnMsg)) {
            Toast.makeText(getApplicationContext(), "" + returnMsg, 0).show();
            getIntent().putExtra("returnMsg", "");
        }

        PageHeaderDrawer.setBookName(getBookTitle());
        PageHeaderDrawer.setChapterInfo(textSource.getChapterInfo());
    }

    /**
     * Acts only while EyestrainReminder is paused. Every refusal path also clears the paused flag,
     * so a refused request is not retried.
     */
    private void startVoiceRead() {
        if (EyestrainReminder.isPaused()) {
            if (FavoriteHelper.isRestricted(getBookId())) {
                EyestrainReminder.setPaused(false);
                ToastUtil.showResource(2131625657);
                return;
            }

            BookPriceBean bean = CacheLoader.getPrice(getBookId());
            if (bean != null && !bean.canVoiceRead()) {
                EyestrainReminder.setPaused(false);
                // The server toast is preferred. An empty one falls back to the resource string.
                ToastUtil.showText(TextUtils.isEmpty(bean.getToast())
                        ? getResources().getString(2131625657)
                        : bean.getToast());
                return;
            }

            if (textDraw == null) {
                return;
            }

            textDraw.stopAutoScroll();
            closeTouchPanel();
            ttsController2.start();
            EyestrainReminder.setPaused(false);
        }
    }

    /**
     * Pending messages are removed before exiting so they cannot fire against a reader that is
     * closing.
     */
    private void resetPendingTasks() {
        uiHandler.removeMessages(105);
        uiHandler.removeMessages(2);
        messageHandler.removeMessages(60634);
        messageHandler.removeMessages(0);
        exitReader();
    }

    private void showDownloadPrompt() {
        // Both checks must pass, otherwise no window is shown.
        if (!Utils.passesTimeCheck(2147483646, 500)) {
            return;
        }
        if (!Utils.checkCount(1, 5)) {
            return;
        }

        if (!TextUtils.isEmpty(getBookId())) {
            adState = RemedyRewardWindow.show(this, getBookId(), new RemedyRewardWindow.RemedyListener() {
                @Override
                public void onShown() {
                    hasShownRecharge = true;
                }

                @Override
                public void onClosed() {
                    hasShownRecharge = true;
                }

                @Override
                public void onCancel() {
                    bookPageHelper.setExitHandled(true);
                    if (bookInformation.isOnline()) {
                        showNovelZoneDialog();
                    } else {
                        setFullScreenMode(true);
                    }
                }

                @Override
                public void onSuccess() {
                    syncShelfState();
                    if (bookInformation != null) {
                        bookInformation.setPromptShelf(false);
                    }

                    // loadChapterInBackground blocks on the network, so it is handed to a worker
                    // thread.
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            loadChapterInBackground();
                        }
                    });
                }

                @Override
                public void onFail() {}
            }, false);
        }
    }

    private void initView() {
        adContainer = (FrameLayout) findViewById(R.id.bookread_ad_container);
        bottomBar = findViewById(R.id.userview_bottomband);
        fontSizeText = (TextView) findViewById(R.id.tv_font_size);
    }

    private void exitReader() {
        AbsPopupMenu menu = popupMenu;
        if (menu != null && menu.isShowing()) {
            popupMenu.hideMenuWithoutAnimation();
        }

        boolean isVertical = getOrientation() == 1;
        if (isVertical) {
            setRequestedOrientation(1);
        }

        // With no page to show, the activity finishes.
        if (bookPageHelper.hasPage()) {
            bookPageHelper.showPage(isVertical);
        } else {
            finish();
        }
    }

    private void registerCatalogReceiver() {
        IntentFilter filter = new IntentFilter("com.nd.android.pandareader.catalogReload");
        LocalBroadcastManager.getInstance(this).registerReceiver(bookUpdateReceiver, filter);
    }

    private void resetAfterClear() {
        ttsController2.stop();
        ToastUtil.showResource(2131625815);

        autoPlayType = 0;
        autoPlay = false;
        AutoPageManager.getInstance().stop();
        resetPageTurnState();
    }

    /**
     * The filter also lets through media-mounted and screen-on broadcasts, but the receiver acts
     * only on screen off. A failed registration is logged rather than thrown.
     */
    private void registerScreenReceiver() {
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, filter);
        } catch (Throwable t) {
            Logger.logThrowable(t);
        }
    }

    /**
     * downloadPath wins when it is non-empty. Otherwise filePath is returned only for .epub or
     * .chm files, and null for anything else.
     */
    private String getBookFilePath() {
        if (!TextUtils.isEmpty(downloadPath)) {
            return downloadPath;
        } else {
            return isFileType(".epub") ? filePath : isFileType(".chm") ? filePath : null;
        }
    }

    /**
     * Does blocking network work on the calling thread, so it must not run on the main thread (see
     * the ThreadUtils.execute call in onSuccess). UI changes are posted with runOnUiThread.
     */
    private void loadChapterInBackground() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaiting(false, 0);
            }
        });

        String bookPath = bookInformation.getId();

        try {
            // The lock flag is set before entering the per-book monitor and cleared in finally, so
            // it is reset even if clearCatalog throws.
            ChapterLockRegistry.setLocked(bookPath, true);
            synchronized (ChapterLockRegistry.getLock(bookPath)) {
                // clearCatalog runs while holding the per-book lock.
                FavoriteHelper.clearCatalog(bookPath);
            }
        } finally {
            ChapterLockRegistry.setLocked(bookPath, false);
        }

        String url = UrlBuilder.bookPriceUrl(bookPath);
        ApiResponse response = new NetRequest(Looper.getMainLooper())
                .requestSync(NetRequest.RequestType.ACT, 0, url, ApiResponse.class);

        // A null response leaves both the price cache and the shelf-off map untouched.
        if (response != null) {
            if (response.getCode() == 0) {
                CacheLoader.savePrice(bookPath, BookPriceBean.getIns(response.getData()), getBookType());
            }
            // 10004 marks a book that has been taken off the shelf
            ChapterLoaderCompat.sBookShelfOff.put(bookPath, response.getCode() == 10004 ? true : false);
        }

        // The catalog reload is posted to the main thread, while loadChapterList runs right away
        // on this thread, so the two may overlap.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ROChapterActivity.reloadCatalog(bookInformation.getId());
            }
        });

        loadChapterList(true);
    }

    /**
     * Returns the chapter id, not its name, or "" when there is no source or current chapter.
     */
    private String getChapterTitle() {
        String title = "";
        if (textSource != null) {
            ZoneChapter chapter = textSource.getCurrentChapter();
            if (chapter != null) {
                title = chapter.getId();
            }
        }
        return title;
    }

    private void clearBookshelfCache() {
        BookshelfManager.clearCache();

        String path = getBookPath();
        new File(path);
    }

    /**
     * Strips only a .txt or .zip extension, ignoring case. For example "Book.TXT" becomes "Book",
     * while "Book.epub" keeps its extension. The result is also written back to bookFileName.
     */
    private String normalizeBookName() {
        if (TextUtils.isEmpty(bookFileName)) {
            return "";
        }

        if (bookFileName.lastIndexOf('.') != -1
                && (bookFileName.toLowerCase(Locale.getDefault()).endsWith(".txt")
                || bookFileName.toLowerCase(Locale.getDefault()).endsWith(".zip"))) {
            bookFileName = bookFileName.substring(0, bookFileName.lastIndexOf('.'));
        }

        bookFileName = Utils.sanitizeName(bookFileName.trim());
        return bookFileName;
    }

    private void openChapterWeb() {
        String chapterId;
        String currentChapterName;

        // EPUB sources use the numeric chapter index and the stored name. Other sources use the
        // current chapter's id, and an empty name when there is no chapter.
        if (textSource instanceof EpubTextSource) {
            chapterId = String.valueOf(chapterIndex);
            currentChapterName = chapterName;
        } else {
            chapterId = getChapterTitle();
            currentChapterName = "";

            if (textSource != null) {
                ZoneChapter chapter = textSource.getCurrentChapter();
                if (chapter != null) {
                    currentChapterName = chapter.getChapterName();
                }
            }
        }

        String url = UrlConfig.chapterReportUrl(getBookId(), chapterId, currentChapterName);
        CommWebViewActivity.open((Context) this, url);
    }

    private String getOrientationName() {
        if (getOrientation() == 1) {
            return "horizontal";
        }
        return "vertical";
    }

    /**
     * Online sources reset their chapters, send message 6, reload content on a worker thread, then
     * send 5 once the reload returns. EPUB sources get message 4 (arg 0) after 700 ms and message
     * 2 at once. Other sources are left as they are.
     */
    private void refreshPageDraw() {
        if (textSource instanceof OnlineTextSource) {
            ((OnlineTextSource) textSource).resetChapters();
            uiHandler.sendEmptyMessage(6);

            // textDraw is read again inside the worker, since it may be null by the time the task
            // runs.
            ThreadUtils.execute(() -> {
                if (textDraw != null) {
                    textDraw.reloadContent();
                }
                uiHandler.sendEmptyMessage(5);
            });
        } else if (textSource instanceof EpubTextSource) {
            Handler handler = uiHandler;
            handler.sendMessageDelayed(Message.obtain(handler, 4, Integer.valueOf(0)), 700);
            uiHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Fills bookInformation from the intent when it is missing. Restricted books always get 0
     * instead of the reader setting.
     */
    private int getOrientation() {
        if (bookInformation == null) {
            bookInformation = (BookInformation) getIntent().getParcelableExtra("book_information");
        }

        return FavoriteHelper.isRestricted(getBookId()) ? 0 : ReaderSettings.getReadScreenSet();
    }

    /**
     * Type 0 reads the chapter catalog and type 1 reads the EPUB buy info. Other types do nothing,
     * and exceptions are only logged.
     */
    private void loadBuyInfoAsync() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int type = getBookType();
                    if (type == 0) {
                        BookChapterCatalogBean bean = FavoriteHelper.getChapterCatalog(getBookId());
                        if (bean != null) {
                            saveChapterFreeInfo(getBookId(), bean);
                        }
                    } else if (type == 1) {
                        EpubBuyInfoBean bean = CacheLoader.getEpubBuyInfo(getBookId());
                        if (bean != null) {
                            saveEpubFreeInfo(getBookId(), bean);
                        }
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        });
    }

    /**
     * Returns "" when there is no user info.
     */
    private String getUserId() {
        UserInfoBean bean = AccountManager.getInstance().getUserInfo();
        return bean != null ? bean.getUserID() : "";
    }

    private void applyOverlayTextColor() {
        if (overlayView != null) {
            TextView progressText = (TextView) overlayView.findViewById(R.id.reader_progress);
            TextView chapterText = (TextView) overlayView.findViewById(R.id.reader_zone_chapter);
            int color = TextPanelManager.getInstance().getTextColor();
            progressText.setTextColor(color);
            chapterText.setTextColor(color);
        }
    }

    private void hideOverlayViews() {
        if (overlayView != null) {
            // 8 is View.GONE.
            overlayView.setVisibility(8);
            overlayView.findViewById(R.id.tv_lock_screen).setVisibility(8);
            overlayView.findViewById(R.id.lock_screen_ll).setVisibility(8);
            overlayView.findViewById(R.id.make_note_tv).setVisibility(8);
        }
    }

}
