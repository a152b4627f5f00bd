package com.baidu.shucheng91.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import base.tools.android.app.util.Logger;
import base.tools.android.app.util.ScreenUtils;
import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.pandareader.engine.bean.PageElement;
import com.baidu.pandareader.engine.draw.chapter.ChapterInfo;
import com.baidu.pandareader.engine.draw.page.LineHeadInfo;
import com.baidu.pandareader.engine.draw.page.PageElementInfo;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng91.bookread.text.TtsController;
import com.baidu.shucheng.setting.popupmenu.CommentPopupMenu2;
import com.baidu.shucheng.setting.popupmenu.FloatInputPopupMenu;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng91.bookread.epub.EpubBook;
import com.baidu.shucheng91.bookread.epub.EpubChapter;
import com.baidu.shucheng91.bookread.epub.EpubPageSource;
import com.baidu.shucheng91.bookread.ndb.NdbType1Activity;
import com.baidu.shucheng91.bookread.ndz.NdzHelper;
import com.baidu.shucheng91.bookread.text.cover.ProgressRefresher;
import com.baidu.shucheng91.bookread.text.reader.ReaderCallback;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.page.ExtraPage;
import com.baidu.shucheng91.bookread.text.textpanel.page.PageSource;
import com.baidu.shucheng91.bookread.text.textpanel.page.listener.PageChangeCallback;
import com.baidu.shucheng91.bookread.umd.UMDContents;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.menu.AbsPopupMenu;
import com.baidu.shucheng91.menu.listener.MenuCallback;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.power.PowerController;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.zone.loder.BatchChapterLoader;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.loder.LoaderConfig;
import com.third.compat.cmread.chapter.GeneralChapterLoaderCompat;

import java.io.File;

public class TextViewerActivity extends ViewerActivity implements MenuCallback, BookDetailCallback.Listener,
        ReaderMenuHelper.OnMenuActionListener, ReaderViewHelper.Callback,
        ReaderCallback.Listener {
    public static boolean chapterJumping;
    private PowerController powerManager;
    private TtsController ttsController;
    public boolean isTouchLocked;

    public static String EMPTY_SEARCH_KEY = "";
    private FloatInputPopupMenu localJumpPopup;
    private ChapterInfo currentChapter;
    private ProgressRefresher bookmarkPanel;
    private CommentPopupMenu2 actionPopupMenu;
    private PopupWindow popupWindow;
    private boolean isPaused;
    /**
     * Page-turn callback. The save is posted to mainHandler so it runs on that handler's thread.
     * The field is copied to a local first so the null check and the post see the same handler.
     * While mainHandler is null, turns are not saved.
     */
    private PageChangeCallback pageTurnCallback = () -> {
        Handler uiHandler = mainHandler;
        if (uiHandler != null) {
            uiHandler.post(() -> saveReadingProgress());
        }
    };

    private boolean isLoadingPayment = false;
    private boolean audioFinished;
    private ReaderState bookStateHolder;
    static final Object lock = new Object();

    private PendingMessage chapterListState = null;
    private Boolean chapterReady = false;

    /**
     * Every message, whatever its what, refreshes the popup menu's chapter. Senders use what 0 so
     * a pending refresh can be removed and requeued.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            refreshPopupMenuChapter();
        }
    };
    String bookIdCache;
    private boolean isLoading = false;
    private boolean isBookDeleted = false;

    /**
     * Handles the reader messages posted to this activity.
     */
    @Override
    protected void dispatchEvent(int msgWhat, Object data, Bundle extra) {
        // Once the activity is finishing, all reader messages are dropped so no view is touched
        // after finish().
        if (isFinishing()) {
            return;
        }
        switch (msgWhat) {
            case 105:
                try {
                    initializeReader();
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
                break;

            case 7:
                // Drops any queued message 4 so a later loading check cannot cover the error view.
                if (handler != null) {
                    handler.removeMessages(4);
                }
                showErrorView();
                break;

            case 6:
                // Cancels a queued message 4 so that loading check cannot run again after this
                // one.
                if (handler != null) {
                    handler.removeMessages(4);
                }
                showLoadingIfNeeded();
                break;

            case 5:
                hideWaiting();
                break;

            case 4:
                // Message 4 does nothing while the book is off the shelf.
                if (GeneralChapterLoaderCompat.isBookShelfOff(getBookId())) {
                    break;
                }

                // isEnable and the page state are read under the shared lock. This keeps the
                // loading decision consistent with other users of the lock.
                synchronized (lock) {
                    if (!isEnable) {
                        break;
                    }

                    // data must be an Integer. Loading shows for type 1 only while a chapter
                    // switch is pending. For any other type it shows when textDraw is absent or
                    // its page is not busy.
                    if (isChapterSwitchPending((Integer) data) ||
                            (((Integer) data).intValue() != 1 && (textDraw == null || !textDraw.isPageBusy))) {
                        showLoadingIfNeeded();
                    }
                }
                break;
        }
    }


    /**
     * True only for type 1 with a textDraw present. It holds while the switcher is moving to the
     * next or previous chapter. It also holds on the end page at a chapter's end, but only after
     * chapterReady is set.
     */
    private boolean isChapterSwitchPending(Integer rawType) {
        if (rawType == null || rawType.intValue() != 1 || textDraw == null) {
            return false;
        }

        return textDraw.getChapterSwitcherState() == TextDraw.STATE_NEXT_CHAPTER
                || textDraw.getChapterSwitcherState() == TextDraw.STATE_PREV_CHAPTER
                || (chapterReady &&
                textDraw.isAtChapterEnd() &&
                textDraw.getChapterSwitcherState() == TextDraw.STATE_END_PAGE);
    }

    /**
     * Only an EPUB source whose current chapter href is "little" hides the notice. Every other
     * source, including EPUB with no current chapter, shows it.
     */
    boolean isNoticeShowable(PageSource currentFile) {
        if (currentFile instanceof EpubPageSource) {
            EpubChapter parseFile = ((EpubPageSource) currentFile).getEpubBook().getCurrentChapter();
            if (parseFile != null && TextUtils.equals(parseFile.getHref(), "little")) {
                return false;
            }
        }
        return true;
    }

    private TextDraw textDraw = null;
    private volatile boolean hasLoadedText = false;
    private int currentPageIndex = 0;
    private long mExitTime = 0L;
    private boolean initialized = false;
    private boolean hasLastChapter = false;

    /**
     * Returns true once navigation to the previous content has been started. Returns false,
     * usually after a toast, when there is nothing to open.
     */
    protected boolean loadCurrentBook(int source, int paybook_source) {
        if (isFeatureEnabled(2130903060)
                && TextUtils.isEmpty(bookInfo.getOnlineBookId())
                && textDraw != null) {

            // -1 means no offset was found in the current book. The method then tries to open
            // currentFile instead of jumping.
            long bookmarkOffset = findBookmarkOffset(true);
            saveReadingProgress2();
            if (bookmarkOffset == -1L) {
                // A file inside an archive may only be left for another file when cross-file
                // reading is enabled.
                if ((currentFile == null && zipFilePath == null)
                        || (isInsideArchive(currentFile) && !ReaderSettings.isCrossFileEnabled())) {
                    ToastUtil.showMessage(2131625709);
                    return false;
                }
                if (currentFile != null
                        && matchesFormat(currentFile.getAbsolutePath(), 2130903060)) {
                    openBookFromPath(currentFile.getAbsolutePath(), null, false, 0, paybook_source);
                    return true;
                }
            }

            // Any earlier pending menu refresh is removed first, so quick successive jumps produce
            // a single refresh 200 ms after the last one.
            initialized = true;
            textDraw.jumpTo(bookmarkOffset, 0);
            refreshPage();
            mUiHandler.removeMessages(0);
            mUiHandler.sendEmptyMessageDelayed(0, 200L);
            return true;
        }

        // Same cross-file rule as the bookmark branch: an entry inside an archive needs cross-file
        // reading to move to a sibling.
        if ((currentFile != null || zipFilePath != null)
                && !(isInsideArchive(currentFile) && !ReaderSettings.isCrossFileEnabled())) {
            saveReadingProgress2();
            if (hasExtension(".zip")) {
                if (zipFilePath == null) {
                    return false;
                } else if (matchesFormat(zipFilePath, 2130903060)) {
                    openBookFromPath(bookPath, zipFilePath, false, 0, paybook_source);
                } else if (matchesFormat(zipFilePath, 2130903051)) {
                    openFile(bookPath, zipFilePath, false, 0, paybook_source);
                } else if (matchesFormat(zipFilePath, 2130903052)) {
                    openZipEntry(bookPath, zipFilePath);
                }
                // After the zip content is handed to another opener, this activity closes. It also
                // closes when no format matched.
                finish();
            } else if (hasExtension(".epub")) {

                if (epubBook == null) {
                    epubBook = EpubBook.open(bookPath);
                }
                // EpubBook is opened lazily on first use and then reused for later chapter moves.
                openEpubChapter(epubBook.getPreviousChapterIndex(chapterIndex), false, source, paybook_source);
            } else if (hasExtension(".ndz")) {
                openNdzFile(currentFile, false, source, paybook_source);
            } else if (hasExtension(".chm")) {
                openNdzFile(chmFile, false, source, paybook_source);
            } else if (matchesFormat(currentFile.getAbsolutePath(), 2130903060)) {
                openBookFromPath(currentFile.getAbsolutePath(), null, false, 0, paybook_source);

            } else if (matchesFormat(currentFile.getAbsolutePath(), 2130903051)) {
                openFile(currentFile.getAbsolutePath(), null, false, 0, paybook_source);

            } else {
                return false;
            }
            return true;
        }

        ToastUtil.showMessage(2131625709);
        return false;
    }

    /**
     * Rounds, then clamps to 12..60. For example 8.4 gives 12, 61.6 gives 60, and 23.5 rounds up
     * to 24.
     */
    private int clampTextSize(float textSize) {
        int size = Math.round(textSize);
        if (size > 60) {
            size = 60;
        }
        return size < 12 ? 12 : size;
    }

    /**
     * Decides whether a touch starts a two-finger gesture. It is synchronized on the activity.
     */
    private synchronized boolean isTwoFingerGesture(MotionEvent ev) {
        int width;
        int height;

        // No gesture while text is selected, the draw view is busy, or an ExtraPage is showing.
        if (textDraw == null ||
                textDraw.isSelecting() ||
                textDraw.isBusy(0) ||
                textDraw.getCurrentShowingPageBitmap() instanceof ExtraPage) {
            return false;
        }

        // Masking with 255 strips the pointer-index bits, leaving the bare action code.
        int action = ev.getAction() & 255;
        int pointerCount = ev.getPointerCount();

        if (hasLoadedText ||
                isTouchLocked ||
                textDraw.isSelecting() ||
                isWaiting() ||
                isMenuShowing()) {
            return false;
        }

        // Action 5 is a second pointer going down. Gestures are refused while text-to-speech is
        // speaking.
        if (action == 5) {
            if (ttsController.isSpeaking()) {
                return false;
            }

            width = ScreenUtils.getScreenWidth(this);
            height = ScreenUtils.getScreenHeight(this);

            // Both pointers have to stay away from the screen edges.
            if (ev.getX(0) < width / 10
                    || ev.getX(0) > (width * 7) / 8
                    || ev.getX(1) < width / 10
                    || ev.getX(1) > (width * 7) / 8
                    || ev.getY(0) < height / 10
                    || ev.getY(0) > (height * 7) / 8
                    || ev.getY(1) < height / 10
                    || ev.getY(1) > (height * 7) / 8) {
                return false;
            }
            return true;
        }

        // For any other action, exactly two pointers are enough.
        return pointerCount == 2;
    }

    /**
     * Places the shared TextDraw view into the provided container.
     *
     * @param container the layout that should host the text view
     */
    private void addTextDrawTo(RelativeLayout container) {
        // -1 is MATCH_PARENT for both sizes, and rule 10 aligns the view to the parent's top. The
        // layer type is updated only when the view is actually added.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        layoutParams.addRule(10);
        if (textDraw != null) {
            container.addView(textDraw, layoutParams);
            updateLayerType();
        }
    }

    /**
     * Null receivers are ignored. Throwables are printed, not rethrown, so unregistering a
     * receiver that is not registered does not crash teardown.
     */
    private void unregisterSafely(BroadcastReceiver receiver, boolean local) {
        if (receiver == null) {
            return;
        }
        try {
            if (local) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            } else {
                unregisterReceiver(receiver);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void dismissMenu(AbsPopupMenu menu) {
        if (menu != null) {
            menu.dismiss();
        }
    }

    /**
     * Copies the first visible line's offsets into positionInfo. Without a line head the position
     * stays unchanged.
     */
    private void applyFirstLineHead(ReadPosition positionInfo) {
        LineHeadInfo head = textDraw.getFirstLineHeadInfo();
        if (head != null) {
            positionInfo.setParagraphOffset(head.paragraphOffset);
            positionInfo.setCharOffset(head.charOffset);
            positionInfo.setLineOffset(head.lineOffset);
        }
    }

    /**
     * Ignored until chapterReady is set.
     */
    private void turnToPreviousPage(boolean targetLast, int direction, boolean wrap, boolean cacheAware) {
        if (!chapterReady) {
            return;
        }
        if (isOnlineReadAction() && isNavigationBlocked()) {
            goToPrevPage();
        } else if (launcherName == null || !launcherName.equals("RARBrowser")) {
            int page;
            // UMD and NDB books stay in one file. The target is a chapter offset found from the
            // first visible line, and position falls back to 0 without a line head.
            if (hasExtension(".umd") || hasExtension(".ndb")) {
                LineHeadInfo head = textDraw.getFirstLineHeadInfo();
                int position = head != null ? (int) (head.paragraphOffset + head.charOffset) : 0;
                if (hasExtension(".umd")) {
                    page = UMDContents.findChapterOffset(position, 1);
                } else {
                    if (!NdbType1Activity.isLoaded(bookPath)) {
                        NdbType1Activity.load(bookPath);
                    }
                    page = NdbType1Activity.findChapterOffset(position, 1);
                }
                // -1 means there is no previous chapter.
                if (page == -1) {
                    ToastUtil.showMessage(2131624604);
                    return;
                }
                showWaiting(false, 0);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                }
                textDraw.setOffset(page, 0, true, false);
                refreshPage();
                return;
            }
            // With page-turn animation enabled and cacheAware set, the turn parameters are kept in
            // chapterListState and only the animation starts here.
            if (isChapterSwitchable() && textDraw != null && textDraw.isPageTurnAnimEnabled()) {
                if (cacheAware) {
                    chapterListState = new PendingMessage();
                    chapterListState.setAutoPlaySource(direction);
                    chapterListState.setAutoScroll(false);
                    chapterListState.setTargetLast(targetLast);
                    textDraw.animateToPrevious();
                    return;
                }
            }
            unbindReaderService();
            unbindReaderService();
            if (bookStateHolder != null) {
                try {
                    bookStateHolder.saveState();
                } catch (Exception e2) {
                    Logger.logException(e2);
                }
            }
            // Source -3 is passed when wrap is false and -1 when it is true. On failure the draw
            // view's loading is aborted so it does not stay waiting.
            if (!loadCurrentBook(!wrap ? -3 : -1, direction)) {
                textDraw.abortLoading();
            }
        } else if (ReaderSettings.isCrossFileEnabled() && rarIndex > 0) {
            if (!canOpenPage(direction) && textDraw != null && textDraw.isPageTurnAnimEnabled() && cacheAware) {
                chapterListState = new PendingMessage();
                chapterListState.setAutoPlaySource(direction);
                chapterListState.setAutoScroll(false);
                chapterListState.setTargetLast(targetLast);
                textDraw.animateToPrevious();
                return;
            }
            // rarIndex moves before the lookups. rarChapterIndexes and rarEntries are indexed in
            // parallel. A non-numeric chapter index throws NumberFormatException.
            rarIndex--;
            if (rarChapterIndexes != null) {
                chapterIndex = Integer.parseInt(rarChapterIndexes.get(rarIndex));
            }
            rarEntryName = rarEntries.get(rarIndex);
            // Jump state is -1 when cacheAware and 0 otherwise.
            openRarEntry(rarIndex, false, !cacheAware ? 0 : -1, direction);
        } else {
            ToastUtil.showMessage(2131624604);
        }
    }

    private void turnToNextPage(boolean autoScroll, boolean targetLast, int autoPlaySource, boolean cacheAware) {
        if (hasLoadedText) {
            setAutoPlay(false);
        }
        // Values saved by a deferred turn take precedence over the arguments.
        PendingMessage pending = chapterListState;
        if (pending != null) {
            autoScroll = pending.isAutoScroll();
            targetLast = chapterListState.isTargetLast();
            autoPlaySource = chapterListState.getAutoPlaySource();
        }
        if (isOnlineReadAction() && isNavigationBlocked()) {
            goToNextPage();
        } else if (launcherName == null || !launcherName.equals("RARBrowser")) {
            int page;
            if (hasExtension(".ndb") || hasExtension(".umd")) {
                LineHeadInfo head = textDraw.getFirstLineHeadInfo();
                int position = head != null ? (int) (head.paragraphOffset + head.charOffset) : 0;
                if (hasExtension(".umd")) {
                    page = UMDContents.findChapterOffset(position, 2);
                } else {
                    if (!NdbType1Activity.isLoaded(bookPath)) {
                        NdbType1Activity.load(bookPath);
                    }
                    page = NdbType1Activity.findChapterOffset(position, 2);
                }
                if (page == -1) {
                    showOpenFailure();
                    return;
                }
                showWaiting(false, 0);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                }
                textDraw.setOffset(page, 0, true, false);
                refreshPage();
                return;
            }
            if (hasExtension(".epub")) {
                // For EPUB, the auto-play source is stored in the intent extras.
                getIntent().putExtra("key_auto_playbook", autoPlaySource);
            }
            if (isNavigationBlocked()) {
                goToNextPage();
                return;
            }
            if (isNextChapterSwitchable() && textDraw != null && textDraw.isPageTurnAnimEnabled()) {
                if (cacheAware) {
                    chapterListState = new PendingMessage();
                    chapterListState.setAutoPlaySource(autoPlaySource);
                    chapterListState.setAutoScroll(autoScroll);
                    chapterListState.setTargetLast(targetLast);
                    textDraw.animateToNext();
                    return;
                }
            }
            unbindReaderService();
            unbindReaderService();
            if (bookStateHolder != null) {
                try {
                    bookStateHolder.saveState();
                } catch (Exception e2) {
                    Logger.logException(e2);
                }
            }
            if (!loadNextChapter(autoScroll, autoPlaySource)) {
                textDraw.abortLoading();
            }
        } else if (ReaderSettings.isCrossFileEnabled() && rarIndex != rarEntries.size() - 1) {
            if (!canOpenPage(autoPlaySource) && textDraw != null && textDraw.isPageTurnAnimEnabled() && cacheAware) {
                chapterListState = new PendingMessage();
                chapterListState.setAutoPlaySource(autoPlaySource);
                chapterListState.setAutoScroll(autoScroll);
                chapterListState.setTargetLast(targetLast);
                textDraw.animateToNext();
                return;
            }
            rarIndex++;
            if (rarChapterIndexes != null) {
                chapterIndex = Integer.parseInt(rarChapterIndexes.get(rarIndex));
            }
            rarEntryName = rarEntries.get(rarIndex);
            // Jump state is -2 when cacheAware, else 0. If the page still cannot be opened after
            // the entry is started, the activity finishes.
            openRarEntry(rarIndex, autoScroll, cacheAware ? -2 : 0, autoPlaySource);
            if (!canOpenPage(autoPlaySource)) {
                finish();
            }
        } else {
            showOpenFailure();
        }
    }

    @Override
    protected boolean loadNextChapter(boolean forward, int cancelCheck) {
        // Returns false without doing anything until chapterReady. When the page cannot be opened,
        // the superclass handles the move.
        if (!chapterReady) {
            return false;
        }
        if (!canOpenPage(cancelCheck)) {
            return super.loadNextChapter(forward, cancelCheck);
        }
        if (isFeatureEnabled(2130903060)
                && TextUtils.isEmpty(bookInfo.getOnlineBookId())
                && textDraw != null) {

            long bookmarkOffset = findBookmarkOffset(false);
            saveReadingProgress2();
            if (bookmarkOffset == -1L) {
                // With no next offset in the book, moving on requires cross-file reading and a
                // next file or zip path.
                if (!ReaderSettings.isCrossFileEnabled()
                        || (altFile == null && zipFilePathAlt == null)) {
                    showOpenFailure();
                    return false;
                }
                if (altFile != null && matchesFormat(altFile.getAbsolutePath(), 2130903060)) {
                    openBookFromPath(altFile.getAbsolutePath(), null, false, 0, cancelCheck);
                    return true;
                }
            }

            initialized = true;
            textDraw.jumpTo(bookmarkOffset, 0);
            refreshPage();
            mUiHandler.removeMessages(0);
            mUiHandler.sendEmptyMessageDelayed(0, 200L);
            return true;
        } else if ((altFile != null || zipFilePathAlt != null)
                && !(isInsideArchive(altFile) && !ReaderSettings.isCrossFileEnabled())) {
            saveReadingProgress2();
            if (hasExtension(".zip")) {
                if (zipFilePathAlt == null) {
                    return false;
                } else if (matchesFormat(zipFilePathAlt, 2130903060)) {
                    openBookFromPath(bookPath, zipFilePathAlt, forward, 0, cancelCheck);
                } else if (matchesFormat(zipFilePathAlt, 2130903051)) {
                    openFile(bookPath, zipFilePathAlt, forward, 0, cancelCheck);
                } else if (matchesFormat(zipFilePathAlt, 2130903052)) {
                    openZipEntry(bookPath, zipFilePathAlt);
                }
            } else if (hasExtension(".epub")) {
                if (epubBook == null) {
                    epubBook = EpubBook.open(bookPath);
                }
                // The loop skips entries that share the href of chapter n-1. prev is fixed, so
                // with chapters 3, 4 and 5 all "a.html" and 6 "b.html", n goes from 4 to 6.
                int n = epubBook.getNextChapterIndex(chapterIndex);
                if (n < epubBook.getChapterCount()) {
                    try {
                        String href = epubBook.getChapter(n).getHref();
                        String prev = "";
                        if (n >= 1) {
                            prev = epubBook.getChapter(n - 1).getHref();
                        }
                        // Skip the entries that point to the same file as the previous chapter.
                        while (href != null && prev != null && prev.equals(href)) {
                            n++;
                            if (epubBook.getChapter(n) != null) {
                                href = epubBook.getChapter(n).getHref();
                            } else {
                                href = null;
                            }
                        }
                    } catch (NullPointerException e2) {
                        e2.printStackTrace();
                    }
                    // Running past the last chapter while skipping shows the end page instead of
                    // opening a chapter.
                    if (n >= epubBook.getChapterCount()) {
                        openEndPage();
                    } else {
                        openEpubChapter(n, forward, -2, cancelCheck);
                    }
                } else {
                    // No next chapter: the end page is shown, hasLastChapter is cleared and false
                    // is returned.
                    if (n >= epubBook.getChapterCount()) {
                        openEndPage();
                    }
                    hasLastChapter = false;
                    return false;
                }
            } else if (hasExtension(".chm")) {
                openNdzFile(nextChmFile, forward, -2, cancelCheck);
            } else if (hasExtension(".ndz")) {
                openNdzFile(altFile, forward, -2, cancelCheck);
            } else if (matchesFormat(altFile.getAbsolutePath(), 2130903060)) {
                openBookFromPath(altFile.getAbsolutePath(), null, forward, 0, cancelCheck);
            } else if (matchesFormat(altFile.getAbsolutePath(), 2130903051)) {
                openFile(altFile.getAbsolutePath(), null, forward, 0, cancelCheck);
            }
            return true;
        } else {
            showOpenFailure();
            return false;
        }
    }

    @Override
    protected void openNdzFile(File file, boolean autoScroll, int jumpState, int autoPlaySource) {
        // The chapter name is the file name after the last '/'. For example "/sdcard/b/ch01.txt"
        // gives "ch01.txt", and a path without '/' is kept whole. It is also stored in
        // chapterName.
        openNdzChapter(chapterName = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1), autoScroll, jumpState, autoPlaySource, false, 0.0f);
    }

    private void openNdzChapter(String title, boolean seek, int autoScr, int paybook_source, boolean progres, float progres2) {
        NdzHelper.setCurrentChapter(bookPath, title);

        Intent intent = new Intent();
        intent.putExtra("absolutePath", bookPath);
        intent.putExtra("key_auto_scroll", seek);
        intent.putExtra("key_auto_playbook", paybook_source);
        intent.putExtra("key_jump_state", autoScr);
        intent.putExtra("chaptersList", extras.getStringArrayList("chaptersList"));
        intent.putExtra("chapterName", title);
        BookProgress progress = bookInfo.getProgress();
        // The saved position is cleared before launch, so the chapter opens at its start unless a
        // percent is given.
        progress.resetPosition();
        if (progres) {
            progress.setUsePercent(true);
            progress.setPercent(progres2);
        }
        launchWithIntent(null, intent);

    }

    @Override
    protected void openChapterAt(int n, boolean seek, int autoScr, int paybook_source) {
        openChapterAndSeek(n, seek, autoScr, paybook_source, false, 0.0f);
    }


    @Override
    protected void openFile(String path, String entry, boolean mode, int reload, int autoScr) {
        // Extras mapping: mode goes to key_auto_scroll, autoScr to key_auto_playbook and reload to
        // key_jump_state. Nothing is launched when canOpen rejects the intent.
        ReaderLauncher.openBook(this, path, false, false, new ReaderLauncher.IntentCallback() {
            @Override
            public void onIntentReady(Intent intent) {
                if (canOpen(intent)) {
                    intent.putExtra("key_auto_scroll", mode);
                    intent.putExtra("key_auto_playbook", autoScr);
                    intent.putExtra("key_jump_state", reload);
                    launchWithIntent(null, intent);
                }
            }
        });
    }

    protected void openHistory(final int scr, final boolean mode, final int autoScr, final int reload, boolean seek, float progress) {
        // Without a book name no history entry is built and nothing opens.
        if (bookName == null) {
            return;
        }
        BookProgress info = new HistoryData();
        info.setChapterIndex(scr);
        info.setBookName(bookName);
        if (seek) {
            info.setUsePercent(true);
            info.setPercent(progress);
        }
        ReaderLauncher.openHistory(this, info, new ReaderLauncher.IntentCallback() {
            @Override
            public void onIntentReady(Intent intent) {
                hideWaiting();
                intent.putExtra("key_auto_scroll", mode);
                // Here reload is sent as key_auto_playbook and autoScr as key_jump_state.
                intent.putExtra("key_auto_playbook", reload);
                intent.putExtra("key_jump_state", autoScr);
                openFromIntent(intent);
            }
        });
    }

    /**
     * A null loader is ignored. Exceptions are logged, not rethrown.
     */
    public void startLoader(ChapterLoader loader, int type) {
        if (loader != null) {
            try {
                boolean onlyWifi = LoaderConfig.isOnlyWifi();
                // Batch loaders get a second flag that is true only for type 5. A failed prepare
                // hides the waiting view, and for type 5 it also checks whether the reader should
                // finish.
                if (!(loader instanceof BatchChapterLoader) ? !loader.prepare(onlyWifi) : !((BatchChapterLoader) loader).prepare(onlyWifi, type == 5)) {
                    hideWaiting();
                    if (type == 5) {
                        finishIfReaderNotReady();
                    }
                } else {
                    loader.start();
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * The chapter index is mirrored into the intent and extras so both agree with the loaded
     * content. A missing or empty chapter path marks the file as absent.
     */
    public void onContentInfoLoaded(ContentInfo info, boolean reload) {
        if (info != null) {
            chapterName = info.getChapterName();
            chapterFilePath = info.getChapterFilePath();
            chapterIndex = info.getChapterIndex();
            getIntent().putExtra("chapterIndex", chapterIndex);
            if (this.extras == null) {
                this.extras = getIntent().getExtras();
            }
            Bundle bundle = this.extras;
            if (bundle != null) {
                bundle.putInt("chapterIndex", chapterIndex);
            }
            String name = chapterName;
            if (name != null) {
                info.setChapterName(name);
            }
            if (TextUtils.isEmpty(chapterFilePath) || !new File(chapterFilePath).exists()) {
                info.setFileExists(false);
            }
        }
        // For an EPUB chapter with href "little", adjacent files load and the method returns. If
        // that check throws, nothing is loaded.
        if (reload) {
            try {
                if (hasExtension(".epub")) {
                    try {
                        if (epubBook != null && epubBook.getCurrentChapter() != null
                                && TextUtils.equals(epubBook.getCurrentChapter().getHref(), "little")) {
                            loadAdjacentChapterFiles(true);
                            return;
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                        return;
                    }
                }
                if (bookPath == null) {
                    return;
                }
                loadAdjacentChapterFiles(true);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    private void onPageElementClick(PageElementInfo info) {
        String bookId = getBookId();
        String title = getBookName();
        // "-1" stands in for both book and chapter id when the book has no id.
        String chapterId = TextUtils.isEmpty(bookId) ? "-1" : getCurrentChapterId();
        String chapterTitle = getCurrentChapterName();
        StatHelper.reportElementClick(this, TextUtils.isEmpty(bookId) ? "-1" : bookId, title, chapterId, chapterTitle);
        PageElement element = info.element;
        long offset = info.position.getOffset();
        int index = info.position.getIndex();
        int line = info.line.getLineIndex();
        handleElementClick(offset, getReadingChapter(), index, line, element);
    }
}
