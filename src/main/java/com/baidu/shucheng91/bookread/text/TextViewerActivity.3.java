package com.baidu.shucheng91.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import base.log.Logger;
import com.baidu.netprotocol.BookGuide;
import com.baidu.netprotocol.BookPriceBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.tts.TtsServiceConnector;
import com.baidu.shucheng.setting.popupmenu.NoBookMenu;
import com.baidu.shucheng.setting.popupmenu.NoteDetailPopup;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.epub.EpubReader;
import com.baidu.shucheng91.bookread.epub.helper.EpubBookHelper;
import com.baidu.shucheng91.bookread.text.callback.ReaderCallback;
import com.baidu.shucheng91.bookread.text.helper.ReaderLayoutHelper;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.draw.DrawHelper;
import com.baidu.shucheng91.bookread.text.textpanel.reader.BookReader;
import com.baidu.shucheng91.bookread.text.textpanel.reader.PurchasePage;
import com.baidu.shucheng91.bookread.text.textpanel.reader.listener.PageChangeCallback;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.data.DataPuller;
import com.baidu.shucheng91.download.NetworkState;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.payment.BaseBuyPayment;
import com.baidu.shucheng91.payment.BookBuyService;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.power.PowerSetting;
import com.baidu.shucheng91.util.StatHelper;
import com.third.compat.cmread.chapter.ChapterLoaderCompat;
import com.third.compat.cmread.chapter.GeneralChapterLoaderCompat;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.util.HashMap;
import java.util.Map;
import reader.chapter.loader.ChapterLoader;

public class TextViewerActivity extends ViewerActivity implements PageNavigator.OnNavigateListener,
        BookDetailCallback.BookDetailListener, RewardDialogHelper.RewardCallback, ReaderLoadEvents.ReaderLoadListener,
        ReaderCallback.ReaderCallbackListener {
    DataPuller dataPuller;
    private ReaderMenuPopup readerMenu;
    private NoBookMenu noBookMenu;
    private ReaderLayoutHelper layoutHelper;
    public boolean redrawPending;
    private NoteDetailPopup noteDetailPopup;
    private PowerSetting powerSetting;
    private ChapterTipHelper chapterTipHelper;
    private float spChapter;
    private BaseBuyPayment buyPayment;
    private boolean chapterChanged;
    private boolean settingChanged;
    private volatile boolean accountRefreshing;
    private Boolean inShelf;
    private ShelfGuideHelper shelfGuideHelper;
    private TtsServiceConnector ttsConnector;
    private TextDraw textDraw = null;
    private boolean contentReady = false;
    private boolean ignoreNextUpdate = false;
    private boolean openedActivityLink = false;
    /**
     * The refresh always goes through uiHandler instead of running inline. If uiHandler is null, a
     * page turn triggers no refresh.
     */
    private PageChangeCallback pageTurnCallback = () -> {
        Handler handler = uiHandler;
        if (handler != null) {
            TextViewerActivity activity = this;
            handler.post(() -> activity.refreshReaderView());
        }
    };
    boolean isSub = false;
    /**
     * Cached pages are cleared before the redraw so the freshly loaded chapter text replaces stale
     * page bitmaps.
     */
    ChapterLoader.ChapterListener chapterListener = new ChapterLoader.ChapterListener() {
        @Override
        public void onChapterLoaded(String chapterId) {
            if (TextViewerActivity.this.textDraw != null) {
                TextViewerActivity.this.textDraw.clearCache();
                TextViewerActivity.this.textDraw.redraw();
            }
        }
    };
    /**
     * Handles book update broadcasts. inShelf is refreshed before any filtering, so every
     * broadcast updates it, including skipped ones and ones for other books. A failure there is
     * only logged and handling goes on.
     */
    private BroadcastReceiver bookUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Exception failure;
            try {
                TextViewerActivity.this.inShelf = FavoriteHelper.isInShelf(TextViewerActivity.this.getBookId());
            } catch (Exception e) {
                try {
                    Logger.error(e);
                } catch (Exception logError) {
                    failure = logError;
                    Logger.error(failure);
                    return;
                }
            }
            try {
                // This flag is one-shot. The first broadcast after it is set clears it and is
                // dropped. That happens before the book id is checked, so the dropped broadcast
                // can be for any book.
                boolean skip = TextViewerActivity.this.ignoreNextUpdate;
                int oldChapter = 0;
                if (skip) {
                    TextViewerActivity.this.ignoreNextUpdate = false;
                    return;
                }
                String bookId = intent.getStringExtra("book_id");
                if (!TextUtils.isEmpty(bookId)
                        && TextUtils.equals(bookId, TextViewerActivity.this.getBookId())) {
                    int orientationSetting = TextViewerActivity.this.getScreenOrientationSetting();
                    // Android's Configuration uses 1 for portrait and 2 for landscape. Setting 0
                    // expects 1 and setting 1 expects 2. Any mismatch reapplies the setting; other
                    // setting values never trigger it.
                    if (orientationSetting == 0 && TextViewerActivity.this.getResources().getConfiguration().orientation != 1
                            || orientationSetting == 1 && TextViewerActivity.this.getResources().getConfiguration().orientation != 2) {
                        TextViewerActivity.this.setScreen(orientationSetting, false);
                    }
                    if (TextViewerActivity.this.readerMenu != null) {
                        boolean favorite = FavoriteHelper.isInShelf(TextViewerActivity.this.getBookId());
                        TextViewerActivity.this.readerMenu.setInShelf(favorite);
                        TextViewerActivity.this.readerMenu.setCacheState(CacheLoader.hasCache(TextViewerActivity.this.getBookId(), false));
                    }
                    if (TextViewerActivity.this.noBookMenu != null) {
                        TextViewerActivity.this.noBookMenu.refresh();
                    }
                    // The chapter index is captured before currentBook is cleared and
                    // reloadBookInfo runs. The redraw below compares against it to tell whether
                    // the reload moved the reader to another chapter.
                    if (TextViewerActivity.this.reader != null) {
                        oldChapter = TextViewerActivity.this.reader.getChapterIndex();
                    }
                    TextViewerActivity.this.currentBook = null;
                    TextViewerActivity.this.reloadBookInfo();
                    if (TextViewerActivity.this.readerMenu != null) {
                        TextViewerActivity.this.readerMenu.refresh();
                    }
                    if (TextViewerActivity.this.reader != null) {
                        int chapterBefore = oldChapter;
                        // Reload the chapter list off the main thread, then redraw on the main thread
                        Single.create(new SingleOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                                ((ChapterLoader) TextViewerActivity.this.reader).reloadChapters();
                                TextViewerActivity.this.reader.openChapter();
                                emitter.onSuccess(true);
                            }
                        }).subscribeOn(Schedulers.from(ThreadUtils.getExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean result) throws Exception {
                                DrawHelper.setLayoutInfo(TextViewerActivity.this.reader.getLayoutInfo());
                                // No redraw happens if textDraw is gone or the book was closed
                                // while the chapter list reloaded in the background.
                                if (TextViewerActivity.this.textDraw != null && !TextViewerActivity.this.bookInformation.isClosed()) {
                                    // If the chapter is unchanged and nothing marked
                                    // chapterChanged, only the current page is refreshed in place.
                                    // Otherwise currentChapter and lastChapter are synced to the
                                    // reader, pages are rebuilt and chapterChanged is cleared.
                                    if (!TextViewerActivity.this.chapterChanged && chapterBefore == TextViewerActivity.this.reader.getChapterIndex()) {
                                        ThreadUtils.postOnUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                TextViewerActivity.this.textDraw.setPageBitmapCreator();
                                                TextViewerActivity.this.textDraw.refreshPage(false);
                                            }
                                        });
                                    } else {
                                        int chapterIndex = TextViewerActivity.this.reader.getChapterIndex();
                                        TextViewerActivity activity = TextViewerActivity.this;
                                        activity.currentChapter = chapterIndex;
                                        activity.lastChapter = chapterIndex;
                                        activity.textDraw.resetPages();
                                        TextViewerActivity.this.textDraw.setPageBitmapCreator();
                                        TextViewerActivity.this.textDraw.reloadPages();
                                        TextViewerActivity.this.chapterChanged = false;
                                    }
                                }
                                try {
                                    boolean favorite = FavoriteHelper.isInShelf(TextViewerActivity.this.getBookId());
                                    // If the book has left the shelf while the guide is showing,
                                    // the guide is dismissed and replaced by a fresh helper. If
                                    // the book is on the shelf, guides are enabled and none is
                                    // showing, the guide is shown. Errors here are only logged, so
                                    // they cannot undo the redraw above.
                                    if (!favorite && TextViewerActivity.this.shelfGuideHelper != null && TextViewerActivity.this.shelfGuideHelper.isShowing()) {
                                        TextViewerActivity.this.dismissShelfGuide();
                                        TextViewerActivity.this.shelfGuideHelper = new ShelfGuideHelper(TextViewerActivity.this,
                                                TextViewerActivity.this.dataPuller, TextViewerActivity.this.getBookId());
                                    } else if (favorite && ReaderSettings.isShelfGuideEnabled()
                                            && (TextViewerActivity.this.shelfGuideHelper == null || !TextViewerActivity.this.shelfGuideHelper.isShowing())) {
                                        TextViewerActivity.this.showShelfGuide(true);
                                    }
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                            }
                        });
                        // Both returns skip the Logger.error at the end, which runs only when the
                        // catch below stored an exception.
                        return;
                    }
                }
                return;
            } catch (Exception e) {
                failure = e;
            }
            Logger.error(failure);
        }
    };
    /**
     * Callbacks from the purchase page. Reload, retry and buy first check whether the book is off
     * the shelf and, if so, only refresh the view.
     */
    private PurchasePage.NoticeCallback noticeCallback = new PurchasePage.NoticeCallback() {
        @Override
        public void onReload(int chapterIndex) {
            if (GeneralChapterLoaderCompat.isBookShelfOff(TextViewerActivity.this.getBookId())) {
                TextViewerActivity.this.refreshReaderView();
                return;
            }
            if (!NetworkState.isConnected()) {
                ToastUtil.show(2131625724);
                return;
            }
            BookReader currentReader = TextViewerActivity.this.reader;
            // An epub reader opens the buy flow only when it returns a non-null price bean. A
            // chapter loader's price request result is not used: buy-service state is cleared and
            // the chapter is loaded again.
            if (currentReader instanceof EpubReader) {
                BookPriceBean bean = ((EpubReader) currentReader).requestPriceBean();
                if (bean != null) {
                    onBuy(bean, false);
                }
            } else if (currentReader instanceof ChapterLoader) {
                ((ChapterLoader) currentReader).requestPriceBean();
                BookBuyService.clear();
                TextViewerActivity.this.loadChapter(chapterIndex, false, 0, false, false, false);
            }
        }

        @Override
        public void onRefreshAccount() {
            // While a refresh is pending, further taps only show a toast. The flag is set after
            // the request is made.
            if (TextViewerActivity.this.accountRefreshing) {
                ToastUtil.show(2131624580);
                return;
            }
            AccountManager.getInstance().refreshUserInfo(true);
            TextViewerActivity.this.accountRefreshing = true;
        }

        @Override
        public void onRetry() {
            if (GeneralChapterLoaderCompat.isBookShelfOff(TextViewerActivity.this.getBookId())) {
                TextViewerActivity.this.refreshReaderView();
                return;
            }
            if (!NetworkState.isConnected()) {
                // Without a network this only shows a toast and does not retry.
                ToastUtil.show(2131625724);
            } else {
                TextViewerActivity.this.reloadChapter();
            }
        }

        @Override
        public void onBuy(BookPriceBean bean, boolean showToast) {
            if (GeneralChapterLoaderCompat.isBookShelfOff(TextViewerActivity.this.getBookId())) {
                TextViewerActivity.this.refreshReaderView();
                return;
            }
            ViewerActivity activity = TextViewerActivity.this;
            // For epub, an already downloaded file or an already purchased book finishes the
            // purchase flow without a payment dialog. The purchased path reopens the book and
            // shows its toast only when showToast is true.
            if (activity.reader instanceof EpubReader) {
                if (EpubBookHelper.isDownloaded(activity.bookInformation.getFilePath())) {
                    ToastUtil.show(2131624526);
                    TextViewerActivity.this.onBuyFinished();
                    return;
                }
                if (((EpubReader) TextViewerActivity.this.reader).isPurchased()) {
                    ViewerActivity activity1 = TextViewerActivity.this;
                    EpubBookHelper.openBook(activity1, activity1.bookInformation.getFilePath());
                    if (showToast) {
                        ToastUtil.show(2131625124);
                    }
                    TextViewerActivity.this.onBuyFinished();
                    return;
                }
            }
            // At most one payment dialog is kept. The previous one is dismissed before the field
            // is replaced.
            if (TextViewerActivity.this.buyPayment != null) {
                TextViewerActivity.this.buyPayment.dismiss();
            }
            TextViewerActivity activity1 = TextViewerActivity.this;
            BaseBuyPayment payment;
            activity1.buyPayment = payment = new BaseBuyPayment(activity1, activity1.getBookId(),
                    TextViewerActivity.this.getBookName(), TextViewerActivity.this.chapterId, bean.isEpub() == 1);
            TextViewerActivity.this.buyPayment.setListener(new BaseBuyPayment.BuyListener() {
                @Override
                public void onSuccess(String result) {
                    TextViewerActivity activity2 = TextViewerActivity.this;
                    if (activity2.reader instanceof EpubReader) {
                        activity2.setNeedReload(true);
                        ViewerActivity activity3 = TextViewerActivity.this;
                        // Only when downloadBook returns 3 and the visible page is a PurchasePage
                        // does it jump to the reader's current chapter, which replaces the
                        // purchase page.
                        if (EpubBookHelper.downloadBook(activity3, activity3.bookInformation.getFilePath(),
                                TextViewerActivity.this.getBookName(), result, "full") == 3 && TextViewerActivity.this.textDraw != null
                                && TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap() instanceof PurchasePage) {
                            TextViewerActivity activity4 = TextViewerActivity.this;
                            activity4.jumpToChapter(activity4.reader.getChapterIndex(), false, 0, 0);
                        }
                        TextViewerActivity.this.updateMenuState();
                        TextViewerActivity.this.onBuyFinished();
                    } else {
                        // The chapter list reloads off the main thread. Pages are then reset,
                        // marked for bitmap init, reloaded and redrawn on the main thread, and the
                        // book's needRefresh flag is cleared last.
                        Single.create(new SingleOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                                BookReader currentReader = TextViewerActivity.this.reader;
                                if (currentReader instanceof ChapterLoader) {
                                    ((ChapterLoader) currentReader).reloadChapters();
                                    TextViewerActivity.this.reader.openChapter();
                                }
                                emitter.onSuccess(true);
                            }
                        }).subscribeOn(Schedulers.from(ThreadUtils.getExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean loaded) throws Exception {
                                if (TextViewerActivity.this.textDraw != null) {
                                    TextViewerActivity.this.textDraw.resetPages();
                                    TextViewerActivity.this.textDraw.setNeedInitPageBitmap(true);
                                    TextViewerActivity.this.reloadChapter();
                                    TextViewerActivity.this.textDraw.redraw();
                                }
                                TextViewerActivity.this.updateMenuState();
                                TextViewerActivity.this.onBuyFinished();
                                BookInformation info = TextViewerActivity.this.bookInformation;
                                if (info != null) {
                                    info.setNeedRefresh(false);
                                }
                            }
                        });
                    }
                    // This runs 200 ms after any successful purchase, whichever branch ran. For
                    // non-epub books it can run before the background chapter reload completes.
                    TextViewerActivity.this.postDelayed(() -> {
                        if (TextViewerActivity.this.textDraw != null) {
                            TextViewerActivity.this.textDraw.refreshState();
                        }
                    }, 200L);
                }

                @Override
                public void onBookShelfOff(String bookId) {
                    // The off-shelf state is recorded by book id, so the isBookShelfOff checks at
                    // the top of these callbacks short-circuit later reload, retry and buy actions
                    // into a plain view refresh.
                    ChapterLoaderCompat.sBookShelfOff.put(bookId, true);
                    TextViewerActivity.this.refreshReaderView();
                }

                @Override
                public void onCancel() {}

                @Override
                public void onFailed(String message, int code) {}
            });
            TextViewerActivity.this.buyPayment.setMode(0);
            TextViewerActivity.this.buyPayment.setFree(bean.isFree());
            TextViewerActivity.this.buyPayment.show();
        }

        @Override
        public void onLogin() {
            LoginActivity.start(TextViewerActivity.this);
        }

        @Override
        public void onGuideClick(BookGuide guide) {
            if (guide != null) {
                // map stays null unless an activity id is present, and in that case the stat event
                // is sent with null extras.
                Map<String, Object> map = null;
                String eventName;
                // Each guide type routes to its own action and reports its own event name to
                // StatHelper. Nothing is reported when guide is null.
                if (guide.getType() == 1) {
                    TextViewerActivity.this.showBatchBuy(true, false);
                    eventName = "piliang";
                } else if (guide.getType() == 2) {
                    if (!TextUtils.isEmpty(guide.getLink())) {
                        ModuleRouter.open(TextViewerActivity.this, guide.getLink());
                    }
                    eventName = "huiyuan";
                } else {
                    if (!TextUtils.isEmpty(guide.getLink())) {
                        // Only guides of a type other than 1 or 2 with a non-empty link set this
                        // flag.
                        TextViewerActivity.this.openedActivityLink = true;
                        ModuleRouter.open(TextViewerActivity.this, guide.getLink());
                    }
                    String activity_id = guide.getActivity_id();
                    if (!TextUtils.isEmpty(activity_id)) {
                        map = new HashMap<>(1);
                        map.put("activity_id", activity_id);
                    }
                    eventName = "huodong";
                }
                StatHelper.onEvent(TextViewerActivity.this, eventName, "orderChapterPage", "link", map);
            }
        }
    };
    /**
     * A Handler built without a Looper binds to the Looper of the thread constructing the
     * activity. Every message, whatever its content, calls onTimer.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            TextViewerActivity.this.onTimer();
        }
    };
}
