package com.baidu.shucheng91.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.baidu.netprotocol.BookPriceBean;
import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.pandareader.engine.layout.page.PageData;
import com.baidu.pandareader.engine.note.BookNoteChapterLike;
import com.baidu.pandareader.engine.note.like.OnChapterLikeListener;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;
import com.baidu.shucheng.setting.popupmenu.ActionPopupMenu;
import com.baidu.shucheng.setting.popupmenu.SettingsPopupMenu;
import com.baidu.shucheng.ui.bookdetail.BookDetailHelper;
import com.baidu.shucheng.ui.bookshelf.BookShelfManager;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.LockManager;
import com.baidu.shucheng91.bookread.epub.EpubBook;
import com.baidu.shucheng91.bookread.epub.EpubBookInfo;
import com.baidu.shucheng91.bookread.epub.EpubBuyHelper;
import com.baidu.shucheng91.bookread.epub.EpubChapter;
import com.baidu.shucheng91.bookread.epub.EpubTextSource;
import com.baidu.shucheng91.bookread.text.panel.PanelManager;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.source.LocalTextSource;
import com.baidu.shucheng91.bookread.text.textpanel.source.TextSource;
import com.baidu.shucheng91.bookread.text.textpanel.source.callback.RefreshCallback;
import com.baidu.shucheng91.bookshelf.BookshelfHelper;
import com.baidu.shucheng91.common.widget.dialog.CommonDialog;
import com.baidu.shucheng91.favorite.FavoriteManager;
import com.baidu.shucheng91.favorite.ReadProgressStore;
import com.baidu.shucheng91.menu.panel.MenuListener;
import com.baidu.shucheng91.payment.PaymentHelper;
import com.baidu.shucheng91.setting.power.PowerSaveHelper;
import com.baidu.shucheng91.util.AnalyticsUtils;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.ndaction.NdActionHandler;
import com.baidu.shucheng91.zone.ndaction.click.ClickActionHelper;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;
import ext.reader.engine.model.ReadRecord;
import ext.reader.engine.online.source.OnlineTextSource;
import ext.util.core.common.data.BookCacheInfo;
import ext.util.core.common.log.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

/**
 * Reader screen for local, epub and online books. applyReaderState picks the TextSource for the
 * book kind and wires this activity's listeners into it.
 */
public class TextViewerActivity extends ViewerActivity
        implements MenuListener, BookDetailHelper.Callback, ReaderMenuController.Callback, ReaderStateHelper.Callback,
        PanelManager.Callback {
    private NdActionHandler ndActionHandler;
    private View overlayView;
    private PowerSaveHelper powerSaveHelper;
    CommonDialog alertDialog;
    private PaymentHelper paymentHelper;
    private boolean hasCloudProgress;
    private ReadRecord readRecord;
    private ClickActionHelper clickActionHelper;
    private BookCacheInfo bookCache = null;
    private TextDraw textDraw = null;
    private float lastTouchX;
    private float brightnessLevel;
    private int autoPlayType;
    public int pageIndex = 0;
    private boolean isAudioBook;
    private boolean isPaused;
    private volatile boolean hasLoadedText = false;
    private boolean initialized = false;
    private boolean isEyeProtect;
    private boolean autoPlay = false;
    public boolean readyFlag;
    private ArrayList<BookMarkData> bookMarks = null;
    private boolean shouldReportStats = true;
    private ActionPopupMenu actionPopupMenu;
    private SettingsPopupMenu settingsPopup2;
    private EpubBuyCallback menuHelper;
    /**
     * Any message refreshes the window state. setFullScreenMode sends one with a 1 ms delay, so
     * the refresh runs on a later pass of the loop, after the flag change.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TextViewerActivity.this.refreshWindowState();
        }
    };
    private boolean firstOpen = true;
    private boolean isLoading = false;
    private boolean isBookDeleted = false;
    private PageData currentChapter;
    /**
     * Progress is saved on mainHandler's thread. While mainHandler is null, page turns do not
     * save.
     */
    private RefreshCallback pageTurnCallback = () -> {
        if (mainHandler != null) {
            mainHandler.post(() -> saveReadingProgress());
        }
    };
    /**
     * A chapter update invalidates cached layout, so the cache is cleared before redrawing. Page
     * and book updates only redraw.
     */
    OnlineTextSource.OnChapterUpdateListener chapterListener = new OnlineTextSource.OnChapterUpdateListener() {
        @Override
        public void onUpdate(String id) {
            if (TextViewerActivity.this.textDraw != null) {
                TextViewerActivity.this.textDraw.clearCache();
                TextViewerActivity.this.textDraw.redraw();
            }
        }
    };
    OnlineTextSource.OnPageUpdateListener mPageListener = new OnlineTextSource.OnPageUpdateListener() {
        @Override
        public void onUpdate(String id) {
            if (TextViewerActivity.this.textDraw != null) {
                TextViewerActivity.this.textDraw.redraw();
            }
        }
    };
    OnlineTextSource.OnBookUpdateListener mBookListener = new OnlineTextSource.OnBookUpdateListener() {
        @Override
        public void onUpdate(String id) {
            if (TextViewerActivity.this.textDraw != null) {
                TextViewerActivity.this.textDraw.redraw();
            }
        }
    };

    /**
     * isEyeProtect is only ever set to true here, never cleared.
     */
    public void hideOverlayView(boolean eyeProtect) {
        if (eyeProtect) {
            isEyeProtect = eyeProtect;
        }
        View overlay = findViewById(R.id.overlay);
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }

    public void setLoading(boolean z) {
        hasLoadedText = z;
    }

    /**
     * The title is the last path segment, or the file name from key_primeval_url, with the text
     * from the last dot removed. For example, "/sdcard/books/novel.epub" gives "novel" and
     * "a.b.txt" gives "a.b". A path ending in '/' keeps the whole path. An empty result is
     * returned as is.
     */
    @Override
    protected String resolveBookTitle() {
        String title = getBookPath();
        String urlStr = getIntent().getStringExtra("key_primeval_url");
        if (!isExtension(".txt") && TextUtils.isEmpty(urlStr) && !TextUtils.isEmpty(title)) {
            int index = title.lastIndexOf('/');
            if (index >= 0 && ++index < title.length()) {
                title = title.substring(index);
            }
        } else if (!TextUtils.isEmpty(urlStr)) {
            title = Utils.getUrlFileName(urlStr);
        } else if (!TextUtils.isEmpty(title)) {
            int index = title.lastIndexOf('/');
            if (index >= 0 && ++index < title.length()) {
                title = title.substring(index);
            }
        } else {
            title = null;
        }
        if (TextUtils.isEmpty(title)) {
            return title;
        }
        int dotIndex = title.lastIndexOf('.');
        if (dotIndex != -1) {
            title = title.substring(0, dotIndex);
        }
        return title;
    }

    /**
     * A local non-txt file with no URL returns brightnessLevel for the listed extensions, and 0
     * for others. With a URL the ratio is (readPosition + 1) / chapter count. For example,
     * readPosition 4 with 50 chapters gives 0.1. A txt file with no URL returns brightnessLevel.
     */
    @Override
    protected float getProgressRatio() {
        String urlStr = getIntent().getStringExtra("key_primeval_url");
        return !isExtension(".txt") && TextUtils.isEmpty(urlStr)
                ? isExtensionInArray(R.array.book_open_menu_mark) ? this.brightnessLevel
                : isExtension(".ndb") ? this.brightnessLevel
                : isExtension(".umd") ? this.brightnessLevel
                : isExtension(".ndz") ? this.brightnessLevel
                : isExtension(".chm") ? this.brightnessLevel
                : isExtension(".epub") ? this.brightnessLevel
                : isExtension(".zip") || isExtension(".rar") ? this.brightnessLevel : 0.0F
                : urlStr != null && !urlStr.equals("")
                ? (this.readPosition + 1) * 1.0F / ReadProgressStore.getChapterCount(this.bookInfo.getId(), 10000)
                : this.brightnessLevel;
    }

    @Override
    protected float getLastTouchX() {
        return lastTouchX;
    }

    /**
     * Returns null until a draw view exists.
     */
    @Override
    protected LineHeadInfo getFirstLineHeadInfo() {
        TextDraw draw = textDraw;
        if (draw == null) {
            return null;
        }
        return draw.getFirstLineHeadInfo();
    }

    @Override
    protected String getBookPath() {
        return bookInfo.getPath();
    }

    /**
     * Always returns false. When the source is ready, null content shows the error view. Otherwise
     * bookCache is fetched once, the activity finishes if that throws, and message 105 goes to
     * workHandler.
     */
    @Override
    protected boolean loadBookContent() {
        ContentInfo currentContentInfo = bookView.getContentInfo(true);
        if (isSourceReady(bookView)) {
            if (currentContentInfo == null) {
                hideLoadingView();
                showErrorView();
            } else {
                if (!TextUtils.isEmpty(this.bookPath) && this.bookCache == null) {
                    try {
                        this.bookCache = currentContentInfo.getBookCache();
                    } catch (Exception e) {
                        Logger.error(e);
                        finish();
                        return false;
                    }
                }

                if (this.workHandler != null) {
                    this.workHandler.sendEmptyMessage(105);
                }
            }
        }

        return false;
    }

    @Override
    public boolean isCloudProgressPending() {
        return this.hasCloudProgress;
    }

    @Override
    protected void onEndReached() {
        openEndPage();
    }

    /**
     * chapterIndex is taken from the extras only when opened from "RARBrowser" or "history", and
     * readPosition then follows it. A nonzero bookshop auto-play extra overrides
     * key_auto_playbook. autoPlay is only ever set to true here.
     */
    @Override
    protected void onBookOpened() {
        super.onBookOpened();
        loadBookState();
        if (sourcePage != null && (sourcePage.equals("RARBrowser") || sourcePage.equals("history"))) {
            chapterIndex = extras.getInt("chapterIndex");
        }

        readPosition = chapterIndex;
        int currentPage = pageIndex;
        updateFavoriteState();
        this.autoPlayType = getIntent().getIntExtra("key_auto_playbook", 0);
        if (getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0) != 0) {
            this.autoPlayType = getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0);
        }

        if (this.autoPlayType != 0) {
            autoPlay = true;
        }
        updateBookName();
        BookshelfHelper.updateBookRecord(bookPathCopy, bookInfo.getId());
        this.clearBookshelfCache();
    }

    /**
     * Rebuilds the content source for the current book and chapter, then asks workHandler to
     * continue with message 1. It does nothing once the activity is finishing. Epub books of type
     * "little" return early, so no message 1 is sent and no reports run for them.
     */
    @Override
    protected void applyReaderState() {
        if (!isFinishing()) {
            // Normalised to "" so the isExtension checks below never see null.
            if (TextUtils.isEmpty(extension)) {
                Logger.warnMessage("extension is empty or null may be has bug");
                extension = "";
            }

            if (textDraw != null) {
                textDraw.reset();
            }

            // Captured before the branches run, so the report decision reflects the flag as it was
            // on entry.
            boolean shouldReport = shouldReportStats;
            if (isBookOpened()) {
                // An online book cannot be shown without a ready action handler, so the screen
                // closes instead.
                if (ndActionHandler == null || !ndActionHandler.isReady()) {
                    this.finish();
                    return;
                }

                super.applyReaderState();
                onBookOpened();
                TextSource oldSource = this.bookView;

                bookView = new OnlineTextSource(this, clickActionHelper, getIntent().getStringExtra("key_primeval_url"), bookInfo.getId(), getBookName(), chapterCount, bookCacheName, chapterIndex);
                ((OnlineTextSource) bookView).setPreviousSource(oldSource);
                ((OnlineTextSource) bookView).setPurchaseListener(purchaseListener);
                ((OnlineTextSource) bookView).setModeToggleListener(modeToggleListener);
                ((OnlineTextSource) bookView).setReloadListener((OnlineTextSource.OnReloadListener) () -> {
                    // Copied to a local so the null check and the posted call use the same draw
                    // instance, even if the field changes.
                    TextDraw draw = textDraw;
                    if (draw != null) {
                        draw.post(() -> draw.refresh());
                    }
                });
                ((OnlineTextSource) bookView).setPageTurnCallback(pageTurnCallback);
                ((OnlineTextSource) bookView).setBindPhoneCallback(bindPhoneCallback);
                ((OnlineTextSource) bookView).setChapterListener(chapterListener);
                ((OnlineTextSource) bookView).setPageListener(mPageListener);
                ((OnlineTextSource) bookView).setBookListener(mBookListener);
                ((OnlineTextSource) bookView).setNoteActionListener(noteActionListener);
                ((OnlineTextSource) bookView).setNoteDrawListener(noteDrawListener);
                ((OnlineTextSource) bookView).setNoteAdListener(mNoteAdListener);
                ((OnlineTextSource) bookView).setNoteClickListener(mNoteClickListener);
                ((OnlineTextSource) bookView).setMenuListener(mMenuListener);
                bookView.load();
                // bookPath comes from the loaded source's content info, and is null when there is
                // none. bookPathCopy is kept in step for setCachePath and the bookshelf record.
                if (bookView.getContentInfo(true) != null) {
                    bookPath = bookView.getContentInfo(true).getPath();
                } else {
                    bookPath = null;
                }
                bookPathCopy = bookPath;
            } else {
                super.applyReaderState();
                onBookOpened();
                // The cache is only refreshed here when one was already held.
                if (bookCache != null) {
                    bookCache = bookView.getContentInfo(true).getBookCache();
                }

                ContentInfo contentInfo = new ContentInfo(this);
                contentInfo.setChapterIndex(chapterIndex);
                contentInfo.setBookName(normalizeBookName());
                contentInfo.setBookPath(this.bookPath);
                contentInfo.setOriginalPath(originalPath);
                if (isExtension(".ndz")) {
                    String path = originalPath;
                    Utils.prepareFile(path);
                    contentInfo.setFilePath(Utils.resolvePath(path));
                } else if (isExtension(".epub")) {
                    //epub不走Utils.resolvePath
                    if ((TextUtils.isEmpty(bookPath) ||
                            new File(bookPath).exists())
                            && epubBook != null) {
                        //阅读epub
                        EpubBookInfo book = epubBook.getBookInfo();
                        // Books of type "little" are read chapter by chapter through
                        // loadNextChapter, so the rest of the setup is skipped.
                        if (book != null && TextUtils.equals(book.getType(), "little")) {
                            registerReaderReceiver(book.getBookId());
                            loadNextChapter(book);
                            return;
                        }
                    }
                    if (originalPath != null) {
                        contentInfo.setFilePath(originalPath);
                    }
                    // A missing or unset epub file marks the content unavailable. The purchase
                    // checks below may still enable page turning.
                    if (TextUtils.isEmpty(bookPath) ||
                            !new File(bookPath).exists()) {
                        contentInfo.setAvailable(false);
                    }
                    // Charge type 1 is used when there is no book info or the chapter is not
                    // charged. Charge type 0 is used only for a known charged chapter.
                    if (epubBook == null || epubBook.getBookInfo() == null || !epubBook.getBookInfo().isChargeChapter(chapterIndex)) {
                        contentInfo.setChargeType(1);
                    } else {
                        contentInfo.setChargeType(0);
                    }
                    TextSource previousSource = bookView;

                    bookView = new EpubTextSource(this, chapterIndex, contentInfo, epubBook);
                    // The previous source is handed over only when it is also an EpubTextSource.
                    if (previousSource != null && previousSource instanceof EpubTextSource) {
                        ((EpubTextSource) bookView).setPreviousSource((EpubTextSource) previousSource);
                    }

                    ((EpubTextSource) bookView).setPageTurnCallback(pageTurnCallback);
                    ((EpubTextSource) bookView).setBindPhoneCallback(bindPhoneCallback);
                    ((EpubTextSource) bookView).setNoteActionListener(new OnChapterLikeListener() {
                        @Override
                        public void onLikeClick(BookNoteChapterLike bookNoteChapterLike) {
                            boolean isLike = bookNoteChapterLike.isLiked();
                            bookNoteChapterLike.setLiked(!isLike);
                            // The like state and count change locally before the redraw. For
                            // example, 12 likes becomes 13 on like and 11 on unlike.
                            bookNoteChapterLike.setLikeCount(bookNoteChapterLike.getLikeCount() + (isLike ? -1 : 1));
                            if (TextViewerActivity.this.textDraw != null) {
                                TextViewerActivity.this.textDraw.redraw();
                            }

                            String action = !isLike ? "clickFollow" : "clickCancel";
                            Map<String, Object> params = new HashMap<>();
                            params.put("book_id", bookNoteChapterLike.getBookId());
                            params.put("chapter_id", bookNoteChapterLike.getChapterId());
                            AnalyticsUtils.onEvent(TextViewerActivity.this, action, "endOfChapterPage", "button", params);
                            Logger.debug("xxxxxx", "章节" + bookNoteChapterLike.getChapterId() + "被点赞了");
                        }

                        @Override
                        public void onCommentClick(PageData page, BookNoteChapterLike chapterLike) {
                            Logger.debug("xxxxxx", "章节" + chapterLike.getChapterId() + "被评论了");
                        }
                    });
                    // Only on the first epub open with a book id: the receiver is registered and
                    // epub info opens after a 1 s delay.
                    if (firstOpen) {
                        firstOpen = false;
                        if (!TextUtils.isEmpty(bookInfo.getId())) {
                            TextSource source = bookView;
                            if (source instanceof EpubTextSource) {
                                ((EpubTextSource) source).setBookId(bookInfo.getId());
                            }

                            registerReaderReceiver(bookInfo.getId());
                            postDelayed(() -> {
                                openEpubInfo();
                            }, 1000L);
                        }
                    }

                    ((EpubTextSource) bookView).prepare();
                    if (!TextUtils.isEmpty(bookPath) && !new File(bookPath).exists()
                            && epubBook != null) {
                        EpubBookInfo bookData = epubBook.getBookInfo();
                        if (bookData != null && ((EpubTextSource) bookView).isBought() == null) {
                            // Without a book id the book is treated as bought and page turning is
                            // enabled.
                            if (bookData.getBookId() == null) {
                                this.setEpubTurnEnabled(true);
                            } else {
                                if (menuHelper == null) {
                                    menuHelper = new EpubBuyCallback(new WeakReference<>(this));
                                }

                                // Books found in favourites are queried with the weakly held
                                // callback. Others use the plain query, and only its isBuy result
                                // is used.
                                this.setEpubTurnEnabled(FavoriteManager.findBook(bookData.getBookId()) != null ? Boolean.valueOf(EpubBuyHelper.queryWithCallback(bookData.getBookId(), null, menuHelper, true).isBuy()) : Boolean.valueOf(EpubBuyHelper.query(bookData.getBookId(), null).isBuy()));
                            }
                        }
                    } else if (epubBook != null) {
                        EpubBookInfo book = epubBook.getBookInfo();
                        if (book != null && TextUtils.equals(book.getType(), "little")) {
                            loadNextChapter(book);
                            return;
                        }
                        EpubChapter chapter = epubBook.getChapter(chapterIndex);
                        if (book != null && chapter != null) {
                            Boolean isBuy = ((EpubTextSource) bookView).isBought();
                            if (isBuy == null) {
                                if (book.getBookId() == null) {
                                    isBuy = true;
                                    this.setEpubTurnEnabled(isBuy);
                                } else {
                                    if (menuHelper == null) {
                                        menuHelper = new EpubBuyCallback(new WeakReference<>(this));
                                    }

                                    isBuy = FavoriteManager.findBook(book.getBookId()) != null ? Boolean.valueOf(EpubBuyHelper.queryWithCallback(book.getBookId(), null, menuHelper, true).isBuy()) : Boolean.valueOf(EpubBuyHelper.query(book.getBookId(), null).isBuy());
                                    this.setEpubTurnEnabled(isBuy);
                                }
                            }

                            // isBuy is never null here: it is either the source's answer or set in
                            // the branch above.
                            if (!isBuy) {
                                BookPriceBean priceBean = ((EpubTextSource) bookView).getPriceInfo();
                                if (priceBean != null) {
                                    book.setFreeChapter(priceBean.getFreechapter());
                                }

                                List<EpubBookInfo.BoughtChapter> boughtChapters = book.getBoughtChapters();
                                // A null list leaves availability unchanged. An empty list, or one
                                // with no entry matching the chapter by id or by index, marks the
                                // content unavailable.
                                if (boughtChapters != null) {
                                    Iterator<EpubBookInfo.BoughtChapter> iterator = boughtChapters.iterator();

                                    boolean found = false;
                                    while (true) {
                                        if (iterator.hasNext()) {
                                            EpubBookInfo.BoughtChapter chapterBuyBean = iterator.next();
                                            String boughtId = chapterBuyBean.id;
                                            if (boughtId != null && boughtId.equals(chapter.getId()) || chapterBuyBean.contains(chapter.getIndex())) {
                                                found = true;
                                            } else {
                                                continue;
                                            }
                                        }

                                        if (!found) {
                                            contentInfo.setAvailable(false);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    ((EpubTextSource) bookView).setPurchaseListener(purchaseListener);
                    ((EpubTextSource) bookView).sourceTag = sourceTag;
                } else if (!isExtension(".ndz") && !isExtension(".chm")) {
                    contentInfo.setFilePath(getChapterFilePath());
                } else {
                    contentInfo.setFilePath(Utils.resolvePath(originalPath));
                }


                contentInfo.setBookCache(bookCache);
                // Any source that is not epub is replaced by a fresh LocalTextSource, and the old
                // one is destroyed first. An EpubTextSource is kept as built above.
                if (bookView == null || !(bookView instanceof EpubTextSource)) {
                    if (bookView != null) {
                        bookView.onDestroy();
                    }

                    bookView = new LocalTextSource(this, chapterIndex, contentInfo, extension);
                    ((LocalTextSource) bookView).setBookListener(mBookListener);
                    ((LocalTextSource) bookView).setNoteClickListener(mNoteClickListener);
                }

                // The cache path must be set before load.
                bookView.setCachePath(bookPathCopy);
                bookView.load();
            }
            if (workHandler != null) {
                if (isBookOpened()) {
                    // Waits up to 30 s for this book's "downloadChapter" lock, then sends message
                    // 1 whether the lock was taken, timed out or was interrupted. The lock is
                    // released only if it was actually acquired.
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            Lock lock = LockManager.getInstance().getLock("downloadChapter" + getBookId());
                            boolean locked = false;

                            try {
                                locked = lock.tryLock(30L, TimeUnit.SECONDS);
                                TextViewerActivity.this.workHandler.sendEmptyMessage(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                TextViewerActivity.this.workHandler.sendEmptyMessage(1);
                            } finally {
                                if (locked) {
                                    try {
                                        lock.unlock();
                                    } catch (Exception e) {
                                        Logger.warn(e);
                                    }
                                }

                            }

                        }
                    });
                } else {
                    workHandler.sendEmptyMessage(1);
                }
            }

            if (shouldReport) {
                this.reportReadingProgress();
                this.reportTxtSetting();
            }

            // Pay info is reported every time, unlike the two reports gated by shouldReport.
            this.reportPayInfo();
        }
    }

    /**
     * The shelf handler gets message 101 after 100 ms only when asked and when the handler exists.
     */
    private void setFullScreenMode(boolean shouldRefresh) {
        this.getWindow().addFlags(2048);
        refreshHandler.sendEmptyMessageDelayed(0, 1L);
        if (shouldRefresh) {
            Handler mFileShelfHandler = BookShelfManager.getInstance().getHandler();
            if (mFileShelfHandler != null) {
                mFileShelfHandler.sendEmptyMessageDelayed(101, 100L);
            }
        }

    }

    private void showDownloadProgress(int progress) {
        // Any pending message 4 is dropped so it cannot act after progress is shown. workHandler
        // must be non-null.
        workHandler.removeMessages(4);
        ensureLoadingView();
        overlayView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
        overlayView.findViewById(R.id.tv_fail).setVisibility(View.INVISIBLE);
        ((TextView) overlayView.findViewById(R.id.loading_info)).setText(R.string.loading_progress);
        ((TextView) overlayView.findViewById(R.id.loading_count)).setText(String.valueOf(progress));
    }

    /**
     * All four chapter name and file fields are reset, and only epub books fill them again.
     * Offsets are not reset, so they mean something only when the matching file is set. For
     * example, chapterIndex 0 gets no previous chapter and the last chapter gets no next. Files
     * live under "temp/" + root dir + file name. Any exception is logged and leaves the fields as
     * far as they got.
     */
    private void loadAdjacentChapterFiles(boolean unused) {
        try {
            prevChapterFile = null;
            nextChapterFile = null;
            nextChapterName = null;
            prevChapterName = null;
            if (isExtension(".epub")) {
                if (chapterIndex - 1 >= 0 && chapterIndex - 1 < epubBook.getChapterCount()) {
                    int prevIndex = epubBook.getPrevIndex(chapterIndex);
                    EpubChapter chapter = epubBook.getChapter(prevIndex);
                    if (chapter != null) {
                        prevChapterName = chapter.getFileName();
                        prevChapterOffset = chapter.getOffset();
                        String relativePath = "temp/" + epubBook.getRootDir() + chapter.getFileName();
                        prevChapterFile = new File(StorageUtils.getFilePath(relativePath));
                    } else {
                        prevChapterFile = null;
                    }
                }

                if (chapterIndex + 1 >= 0 && chapterIndex + 1 < epubBook.getChapterCount()) {
                    int nextIndex = epubBook.getNextIndex(chapterIndex);
                    EpubChapter chapter = epubBook.getChapter(nextIndex);
                    if (chapter != null) {
                        nextChapterName = chapter.getFileName();
                        nextChapterOffset = chapter.getOffset();
                        String relativePath = "temp/" + epubBook.getRootDir() + chapter.getFileName();
                        nextChapterFile = new File(StorageUtils.getFilePath(relativePath));
                    } else {
                        nextChapterFile = null;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

    }

}
