package com.baidu.shucheng91.bookread.text;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.baidu.netprotocol.AdConfiguration;
import com.baidu.netprotocol.BookPriceBean;
import com.baidu.pandareader.engine.ad.AdItemHandler;
import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.pandareader.engine.bean.BookNoteData;
import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.pandareader.engine.bean.NoteMark;
import com.baidu.pandareader.engine.draw.page.PageView;
import com.baidu.pandareader.engine.txt.contentinfo.ChapterContentInfo;
import com.baidu.shucheng.ad.db.AdConfigDb;
import com.baidu.shucheng.reader.jump.JumpEvent;
import com.baidu.shucheng.reader.tts.TtsServiceConnector;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.ui.download.DownloadStatusUtils;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.epub.EpubBookSource;
import com.baidu.shucheng91.bookread.epub.EpubChapter;
import com.baidu.shucheng91.bookread.ndb.NdbType1Activity;
import com.baidu.shucheng91.bookread.text.reader.ReaderCallback;
import com.baidu.shucheng91.bookread.text.textpanel.BottomMentionLayout;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.bookread.text.textpanel.source.BookSource;
import com.baidu.shucheng91.bookread.text.textpanel.source.CachedBookSource;
import com.baidu.shucheng91.bookread.text.textpanel.source.RemoteBookSource;
import com.baidu.shucheng91.bookread.text.textpanel.source.callback.SourceCallback;
import com.baidu.shucheng91.bookread.umd.UMDContents;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.net.NetRequest;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.favorite.FavoriteUtils;
import com.baidu.shucheng91.favorite.NoteMarkDao;
import com.baidu.shucheng91.favorite.db.RemindDb;
import com.baidu.shucheng91.favorite.db.RemindRecord;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.power.PowerSaveHelper;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.novelzone.ChapterDownloadManager;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.third.compat.cmread.CMReadCompat;
import com.third.compat.cmread.chapter.GeneralChapterLoaderCompat;
import com.baidu.shucheng.ui.account.AccountManager;
import sdk.core.reader.ad.AdConfigLoader;
import sdk.core.reader.ad.AdProviderFactory;
import sdk.core.reader.ad.AdUrlBuilder;
import sdk.core.reader.ad.BottomAdManager;
import sdk.core.reader.content.result.ChapterLoadResult;
import sdk.core.reader.content.source.OnlineChapterSource;
import sdk.log.android.core.util.Logger;
import java.util.ArrayList;
import java.util.List;

/**
 * Text reader screen. It loads chapters on a worker thread and hands results to mainHandler, saves
 * notes and bookmarks, reports reading progress and attaches the bottom ad layout.
 */
public class TextViewerActivity extends ViewerActivity implements PageNavigator.Callback, BookDetailCallback.BookDetailListener, RewardDialogHelper.RewardCallback, ReaderDialogHelper.Listener, ReaderCallback.ReaderCallbackListener {
    public static boolean chapterJumping = false;
    public static int jumpMode;
    AlertDialogBuilder loadingDialog;
    private ReaderMenuPopup popupMenu;
    private PowerSaveHelper powerManager;
    private float brightnessLevel;
    private BottomMentionLayout bottomMentionLayout;
    private boolean bottomMentionEnabled;
    private BottomAdManager adLayout;
    private boolean isPaused;
    private TtsServiceConnector ttsController;
    private int autoPlayType;
    private TextDraw textDraw = null;
    private ArrayList<BookMarkData> bookMarks = null;
    private boolean isLoading = false;
    private boolean isBookDeleted = false;
    private boolean activityLinkOpened = false;
    /**
     * Page-turn callback may run off the main thread, so saving progress is posted to mainHandler.
     * Nothing is saved once mainHandler is null.
     */
    private SourceCallback pageTurnCallback = () -> {
        if (mainHandler != null) {
            mainHandler.post(() -> saveReadingProgress());
        }
    };
    boolean hasNotifiedChapter = false;
    /**
     * When online chapter content changes, the current page is re-read and redrawn. This does
     * nothing while textDraw is null.
     */
    OnlineChapterSource.ContentListener chapterListener = new OnlineChapterSource.ContentListener() {
        @Override
        public void onContentChanged(String data) {
            if (TextViewerActivity.this.textDraw != null) {
                TextViewerActivity.this.textDraw.refreshContent();
                TextViewerActivity.this.textDraw.redraw();
            }
        }
    };

    /**
     * 保存摘记
     */
    private void saveNote(long startoffset, float progress, int len, int length, NoteMark _mark) {
        // The DAO is closed in finally. Any exception is only logged, the note is not stored, and
        // _mark keeps its previous note id.
        noteDao.open();
        try {
            ChapterContentInfo info;
            Logger.debug("xxxxxx", "所在段落位置 " + length);

            info = bookSource.getChapterInfo(_mark.getChapterIndex(), true);
            String chapterFile = info.getFilePath();


            BookNoteData mark = new BookNoteData();
            mark.setNoteText(_mark.getContent());
            mark.setBookName(getDisplayBookName());
            mark.setChapterIndex(_mark.getChapterIndex());
            mark.setStartLocation(startoffset);
            mark.setStartPosition(_mark.getStartPosition());
            // Progress is a 0..1 fraction stored as a truncated whole percent, e.g. 0.457 gives
            // 45.
            mark.setPercent((int) (progress * 100));
            mark.setTime(System.currentTimeMillis());
            mark.setLength(len);
            mark.setBookType(bookInfo.getBookType());
            mark.setSiteId(siteId);
            mark.setSourceInfo(sourceInfo);
            // Online reads store jump type 0, all others -1.
            int jumpType = isOnlineReadAction() ? 0 : -1;
            mark.setPrimevalUrl(getIntent().getStringExtra("key_primeval_url"));
            mark.setJumpType(jumpType);
            mark.setOffset((int) _mark.getOffset());
            mark.setExactOffset(_mark.getOffset());
            mark.setEndPosition(_mark.getEndOffset());
            mark.setStartParagraph(_mark.getStartParagraph());
            mark.setEndParagraph(_mark.getEndParagraph());
            mark.setMarkStart(_mark.getStartPosition());
            mark.setStartLine(_mark.getStartLine());
            mark.setEndLine(_mark.getEndLine());

            mark.setParagraphIndex(length);
            if (isBookType(2130903060)
                    || isBookType(2130903051)) {

                // The chapter name is the file name between the last '/' and the last '.'. For
                // example "/a/b/ch03.html" gives "ch03", and with no dot it runs to the end. A
                // slash only at index 0 does not count, so the title or the current chapter name
                // is used instead.
                int idx = chapterFile.lastIndexOf('/');
                int dot = chapterFile.lastIndexOf('.');
                if (dot < 0) {
                    dot = chapterFile.length();
                }
                if (idx > 0) {
                    mark.setChapterName(chapterFile.substring(idx + 1, dot));
                } else if (!TextUtils.isEmpty(info.getTitle())) {
                    mark.setChapterName(info.getTitle());
                } else {
                    mark.setChapterName(currentChapterName);
                }

            } else if (isFileType(".umd")) {

                // UMD and NDB chapter names are looked up by the note's end position, len +
                // startoffset, not by its start.
                mark.setChapterName(UMDContents.getChapterName(len + startoffset));

            } else if (isFileType(".ndb")) {

                long lines = len + startoffset;
                // The NDB book must be loaded before getChapterName can resolve a position.
                if (!NdbType1Activity.isBookLoaded(chapterFile)) {
                    NdbType1Activity.loadBook(chapterFile);
                }
                mark.setChapterName(NdbType1Activity.getChapterName(lines));

            } else if (!TextUtils.isEmpty(info.getTitle())) {

                mark.setChapterName(info.getTitle());

            } else {

                mark.setChapterName(currentChapterName);
            }
            // The DAO does not return the new row id, so it is read back by querying on the same
            // fields.
            noteDao.addNote(mark);
            int id = insertNote(mark);
            _mark.setNoteId(id);
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            noteDao.close();
        }
    }

    /**
     * Returns the id of the note matching these fields, or 0 when the query fails or finds no row.
     * An empty cursor makes getInt throw, and that is caught here. When several notes share the
     * fields, the first row wins.
     */
    private int insertNote(BookNoteData mark) {
        int id = 0;
        Cursor cursor = null;
        try {
            cursor =
                    noteDao.queryNoteId(mark.getBookName(),
                            mark.getChapterIndex(),
                            mark.getStartLocation(),
                            mark.getLength(),
                            mark.getParagraphIndex(),
                            mark.getNoteText());
            cursor.moveToFirst();
            id = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    private void saveNoteRecord(NoteMark mark) {
        // Uses its own DAO instance, opened and closed around the single save. Errors are only
        // logged.
        NoteMarkDao favDao = new NoteMarkDao();
        favDao.open();
        try {
            favDao.saveMark(mark);
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            favDao.close();
        }
    }

    /**
     * Plain chapter load outside a purchase flow, with no purchase ad time.
     */
    private void loadChapter(int chapterIndex,
                             boolean goEnd,
                             int jumpType,
                             boolean fromStart,
                             boolean showLoadingText,
                             boolean showAd) {
        loadChapterAsync(chapterIndex, goEnd, jumpType, fromStart, showLoadingText, showAd, false, 0.0F);
    }

    private void loadChapterAsync(final int chapterIndex,
                                  final boolean goEnd,
                                  final int jumpType,
                                  final boolean fromStart,
                                  final boolean showLoadingText,
                                  final boolean showAd,
                                  final boolean inPurchaseProcess,
                                  final float purchaseAdTime) {

        // A load already in progress makes this call a no-op.
        if (isWaiting()) {
            return;
        }

        final int oldIndex = currentChapterIndex;
        // Loading proceeds only while previousChapterIndex still equals the current index.
        // Otherwise the request is dropped without changing state.
        if (previousChapterIndex != oldIndex) {
            return;
        }

        previousChapterIndex = oldIndex;
        currentChapterIndex = chapterIndex;

        // Negative index means before the first chapter. The index is restored, the page turn is
        // undone and a toast is shown.
        if (chapterIndex < 0) {
            currentChapterIndex = oldIndex;
            textDraw.resetTurning();
            ToastUtil.show(2131624604);
            return;
        }

        if (textDraw != null) {
            textDraw.setWaiting(true);
        }

        ThreadUtils.execute(() -> {
            // For ad loads, any pending online chapter fetch is cancelled and the source is reset
            // before the new load starts.
            if (showAd) {
                BookSource notice = bookSource;
                if (notice instanceof OnlineChapterSource) {
                    ((OnlineChapterSource) notice).cancelLoad();
                    bookSource.reset();
                }
            }

            // Checked before and again after the load, since reaching a chapter end aborts the
            // jump and restores the old index either way.
            if (handleChapterEnd(currentChapterIndex)) {
                currentChapterIndex = oldIndex;
                return;
            }

            // Message 4 fires only if the load takes more than 500 ms, because it is removed as
            // soon as the load returns.
            if (textDraw != null && textDraw.getChapterSwitcherState() != TextDraw.STATE_IDLE) {
                loadingHandler.sendMessageDelayed(Message.obtain(loadingHandler, 4, 1), 500);
            }

            ChapterLoadResult param =
                    loadChapterContent(0, true, goEnd, false, isDrawReady(), showLoadingText, showAd);

            if (loadingHandler != null) {
                loadingHandler.removeMessages(4);
                loadingHandler.sendMessageDelayed(Message.obtain(loadingHandler, 5, 1), 100);
            }

            if (handleChapterEnd(currentChapterIndex)) {
                currentChapterIndex = oldIndex;
                return;
            }

            // Signed distance of the jump, e.g. from chapter 4 to 5 gives 1, and from 4 to 2 gives
            // -2.
            int chapterOffset = chapterIndex - oldIndex;

            // Every failure path below restores currentChapterIndex to oldIndex, so the reader
            // stays on the chapter it was showing.
            if (param == null) {
                currentChapterIndex = oldIndex;
                if (mainHandler != null) {
                    mainHandler.sendEmptyMessage(3);
                }
                return;
            }

            // Result status mapping: 15 sends message 2 with the result. 6 and 17 are loaded
            // content, 14 sends message 6, 16 sends message 7, and a null result or any other
            // status sends message 3.
            switch (param.getStatus()) {
                case 15:
                    currentChapterIndex = oldIndex;
                    if (mainHandler != null) {
                        mainHandler.sendMessage(mainHandler.obtainMessage(2, param));
                    }
                    return;
                case 6:
                case 17:
                    chapterLoadInfo = param.getLoadInfo();
                    // With a page count, the whole result is sent as message 8. Without one, only
                    // the pages and the chapter offset go out as message 1. Both forms always set
                    // goEnd to false, whatever the caller passed.
                    if (param.getPageCount() > 0) {
                        ReadStatus status = new ReadStatus();
                        status.setResult(param);
                        status.setGoEnd(false);
                        status.setJumpType(jumpType);
                        status.setFromStart(fromStart);
                        status.setChapterIndex(chapterIndex);
                        status.setInPurchase(inPurchaseProcess);
                        status.setAdTime(purchaseAdTime);
                        if (mainHandler != null) {
                            mainHandler.sendMessage(mainHandler.obtainMessage(8, status));
                        }
                    } else {
                        ReadStatus status = new ReadStatus();
                        status.setChapterOffset(chapterOffset);
                        status.setPages(param.getPages());
                        status.setGoEnd(false);
                        status.setJumpType(jumpType);
                        status.setFromStart(fromStart);
                        status.setChapterIndex(chapterIndex);
                        status.setInPurchase(inPurchaseProcess);
                        status.setAdTime(purchaseAdTime);
                        if (mainHandler != null) {
                            mainHandler.sendMessage(mainHandler.obtainMessage(1, status));
                        }
                    }
                    break;
                case 14:
                    currentChapterIndex = oldIndex;
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(6);
                    }
                    break;
                case 16:
                    currentChapterIndex = oldIndex;
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(7);
                    }
                    break;
                default:
                    currentChapterIndex = oldIndex;
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(3);
                    }
                    break;
            }
        });
    }

    /**
     * Returns a bookmark location relative to offset, loading bookmarks on first use. When no mark
     * matches, offset is returned unchanged.
     */
    public long findBookmarkPosition(int direction, boolean includeCurrent, long offset, boolean outOfRangeOk) {
        if (bookMarks == null) {
            loadBookmarks();
        }

        // Scans from the last mark backwards and takes the first location below offset, or equal
        // to it when outOfRangeOk is set. direction is not used on this path.
        if (includeCurrent) {
            int i = bookMarks.size() - 1;
            while (i >= 0) {
                BookMarkData mark = bookMarks.get(i);
                long markOffset = mark.getLocation();
                if (markOffset < offset || outOfRangeOk && markOffset == offset) {
                    offset = markOffset;
                    break;
                }
                i--;
            }
        } else {
            // Takes the first mark past offset, then steps direction entries from it. The index is
            // clamped at 0, so stepping back from the first mark stays on it.
            for (int j = 0; j < bookMarks.size(); j++) {
                BookMarkData mark = bookMarks.get(j);
                if (mark == null) {
                    continue;
                }

                long markOffset = mark.getLocation();
                if (markOffset > offset || outOfRangeOk && markOffset == offset) {
                    int targetIndex = Math.max(j + direction, 0);
                    offset = bookMarks.get(targetIndex).getLocation();
                    // A first mark at location 0 is skipped in favour of the second when one
                    // exists.
                    if (offset == 0 && targetIndex == 0 && bookMarks.size() > 1) {
                        offset = bookMarks.get(1).getLocation();
                    }
                    break;
                }
            }
        }

        return offset;
    }

    /**
     * True only when offset lies before the first bookmark's location. With no bookmarks this is
     * false.
     */
    public boolean hasBookmarkBefore(long offset) {
        if (bookMarks == null) {
            loadBookmarks();
        }

        if (bookMarks == null || bookMarks.isEmpty()) {
            return false;
        }

        boolean result = false;
        if (bookMarks != null) {
            BookMarkData firstMark = bookMarks.get(0);
            if (firstMark != null && offset < firstMark.getLocation()) {
                result = true;
            }
        }
        return result;
    }

    private void openBookDetail(NdAction action, String bookId, String bookName) {
        // CMRead links need the real book id before opening details. For a book taken off the
        // shelf, progress is saved and no detail page opens.
        if (action != null && CMReadCompat.isCMLReadUrl(action.toString())) {
            bookId = CMReadCompat.getRealBookId(bookId);
        } else if (GeneralChapterLoaderCompat.isBookShelfOff(bookId)) {
            saveReadingProgress();
            return;
        }
        BaseBookDetailActivity.start(this, bookId, bookName, isOnlineBook() && bookInfo.isOnlineSource());
    }

    /**
     * Sends a reading statistic. Books without an id are reported as local reading with "-1" ids,
     * and nothing is sent while there is no book source.
     */
    private void reportReadProgress(String event, Pair<Long, Long> timeInfo) {
        String bookId = getBookId();
        String bookName = getBookName();
        String converterFlag = normalizeBookName();

        if (TextUtils.isEmpty(bookId)) {
            StatHelper.reportLocalReading(this, "-1", bookName, "-1", converterFlag, brightnessLevel, event, timeInfo);
            return;
        }

        BookSource notice = bookSource;
        if (notice == null) {
            return;
        }

        ZoneChapter zoneChapter = notice.getCurrentChapter();
        if (zoneChapter != null || isOnlineBook()) {
            int totalChapters = bookSource.getChapterCount();
            int chapterIndex = bookSource.getChapterIndex();
            String chapterId = zoneChapter != null ? zoneChapter.getChapterId() : "-1";
            // Progress is the chapter index over the chapter count, e.g. chapter 3 of 12 gives
            // 0.25. A zero count reports 0.
            float progress = totalChapters == 0 ? 0F : chapterIndex * 1F / totalChapters;
            StatHelper.reportReading(this, bookId, bookName, chapterId, converterFlag,
                    progress, event, timeInfo,
                    AdUrlBuilder.build(bookId));
            return;
        }

        // The EPUB path reports through the application context, and any failure is only printed.
        if (isEpubBook()) {
            try {
                int totalChapters = bookSource.getChapterCount();
                int chapterIndex = bookSource.getChapterIndex();
                EpubChapter chapterInfo = epubContents.getChapter(chapterIndex);
                String chapterId = chapterInfo != null ? chapterInfo.getChapterId() : "-1";
                float progress = totalChapters == 0 ? 0F : chapterIndex * 1F / totalChapters;
                StatHelper.reportReading(ApplicationInit.baseContext, bookId, bookName, chapterId, converterFlag, progress, event, timeInfo, AdUrlBuilder.build(bookId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startReader(String filePath,
                             int chapterIndex,
                             String bookId,
                             String bookName,
                             String source,
                             String primevalUrl,
                             String extra,
                             boolean autoScroll,
                             int readType,
                             int jumpType,
                             boolean hasProgress,
                             float progress) {
        Intent intent = new Intent();
        intent.putExtra("absolutePath", filePath);
        intent.putExtra("key_auto_scroll", autoScroll);
        intent.putExtra("key_auto_playbook", readType);
        intent.putExtra("from", source);
        intent.putExtra("chapterIndex", chapterIndex);
        intent.putExtra("siteID", bookId);
        intent.putExtra("key_primeval_url", primevalUrl);
        intent.putExtra("key_jump_state", jumpType);
        intent.putExtra("siteFlag", 1);
        intent.putExtra("ro", true);
        intent.putExtra("returnMsg", extra);
        // Stored progress is reset to the start of the target chapter. A percent position is
        // applied only when hasProgress is set.
        BookProgress progressInfo = bookInfo.getProgress();
        progressInfo.reset();
        progressInfo.setChapterIndex(chapterIndex);
        if (hasProgress) {
            progressInfo.setUsePercent(true);
            progressInfo.setPercent(progress);
        }
        openBook(null, intent);
    }

    private void onPageChanged(PageView view) {
        final BottomMentionLayout mentionLayout = bottomMentionLayout;
        boolean shouldShow = false;
        // For these pages the remind record is read on a worker thread, and any view change is
        // posted back to the UI thread.
        if (view instanceof RemoteBookSource || view instanceof CachedBookSource) {
            shouldShow = true;
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    String bookId = TextViewerActivity.this.getBookId();
                    RemindRecord favData = RemindDb.find(TextViewerActivity.this.getBookId(), TextViewerActivity.this.getUserId());
                    int status = -1;
                    boolean isOverdue = false;
                    if (favData != null && favData.getNotifyState() == 0) {
                        String remindTime = favData.getRemindTime();
                        status = favData.getRemindType();
                        long expireTime = Utils.parseTime(remindTime);
                        Logger.debug("xxxxxx", "lastStatusOverdue remindTime " + (expireTime - System.currentTimeMillis()));
                        // Overdue only when the parsed remind time is positive and already past.
                        // Records whose notify state is not 0 never count.
                        isOverdue = expireTime > 0 && expireTime < System.currentTimeMillis();
                    }
                    Logger.debug("xxxxxx", "isOverdue " + false + ", isLastOverdue " + isOverdue);
                    final int statusFinal = status;
                    if (isOverdue) {
                        if (TextViewerActivity.this.isFinishing()) {
                            return;
                        }
                        TextViewerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextViewerActivity.this.showMentionLayout(statusFinal);
                            }
                        });
                        // The record is marked with state 1 so the same reminder is not shown
                        // again.
                        RemindDb.update(bookId, TextViewerActivity.this.getUserId(), 1);
                    } else if (mentionLayout != null && bottomMentionEnabled) {
                        TextViewerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mentionLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
        } else if (mentionLayout != null && bottomMentionEnabled) {
            mentionLayout.setVisibility(View.GONE);
        }
        // The open popup menu is refreshed only when visibility of the mention changes between
        // pages.
        if (shouldShow != hasNotifiedChapter) {
            if (popupMenu != null && popupMenu.isShowing()) {
                popupMenu.refresh((Boolean) null);
            }
        }
        hasNotifiedChapter = shouldShow;
    }

    private void onReaderEvent(JumpEvent event, int type) {
        if (textDraw != null) {
            // When textDraw does not handle the jump itself, the book is reopened at the target
            // position. Nothing happens while textDraw is null.
            if (!textDraw.handleJumpEvent(event, type)) {
                jumpToPosition(event.getChapterIndex(), event.getOffset(), event.getJumpType());
            }
        }
    }

    private void jumpToPosition(int chapterIndex, long offset, int jumpType) {
        bookInfo.setPosition(chapterIndex, offset, jumpType);
        currentChapterIndex = chapterIndex;
        // Auto-play and jump-state extras are cleared so reopening the book at the new position
        // does not restart auto-play.
        Intent intent = getIntent();
        intent.putExtra("chapterIndex", chapterIndex);
        intent.putExtra("key_auto_playbook_from_bookshop", 0);
        intent.putExtra("key_jump_state", 0);
        intent.putExtra("key_auto_playbook", 0);
        bookInfo.applyIntent(intent);
        openBook(null, intent);
    }

    /**
     * Checks run in this order: shelf-off book, network, open panel, then login, which is skipped
     * for free books. Each failed check stops the download.
     */
    private void tryDownloadChapter(boolean goEnd, boolean fromStart) {
        if (GeneralChapterLoaderCompat.isBookShelfOff(getBookId())) {
            saveReadingProgress();
            return;
        }

        if (!NetworkUtils.isConnected()) {
            ToastUtil.show(2131625724);
            return;
        }

        if (isAnyPanelVisible()) {
            ToastUtil.show(2131625653);
            return;
        }

        if (!AccountManager.isLoggedIn() && !FavoriteUtils.isFreeBook(getBookId())) {
            LoginActivity.start(this);
            return;
        }

        BookSource notice = bookSource;
        // EPUB books go through purchase, and only when price info is available. Other books read
        // online unless a download of this book is already running.
        if (notice instanceof EpubBookSource) {
            BookPriceBean priceInfo = ((EpubBookSource) notice).getPriceInfo();
            if (priceInfo != null) {
                purchaseListener.onPurchase(priceInfo, fromStart);
            }
        } else if (TextUtils.equals(DownloadStatusUtils.getStatus(getBookId()), "正在下载") || ChapterDownloadManager.getInstance().isDownloading(getBookId())) {
            ToastUtil.show(2131624487);
        } else {
            readOnline(goEnd);
        }
    }

    /**
     * Both the loaded and the failed callbacks fall back to ad configs of type 2 stored for this
     * book. Only the loaded path installs a fresh ad provider.
     */
    private void loadAdConfig(NetRequest request) {
        String bookId = getBookId();
        AdConfigLoader.load(this, bookId, request, new AdConfigLoader.Callback() {
            @Override
            public void onLoaded(List<AdConfiguration> data) {
                AdItemHandler adHandler = AdProviderFactory.create(TextViewerActivity.this, TextPanelManager.getInstance(),
                        TextViewerActivity.this.getBookId(), TextViewerActivity.this.isOnlineBook());
                if (TextViewerActivity.this.textDraw != null) {
                    TextViewerActivity.this.textDraw.setAdProvider(adHandler);
                }
                List<AdConfiguration> adConfigList = AdConfigDb.getConfigs(bookId, 2);
                if (adConfigList != null && !adConfigList.isEmpty()) {
                    // With bottom ad configs, jumpMode is 60dp converted to pixels. Without them
                    // it is 0.
                    TextViewerActivity.jumpMode = Utils.dipToPx(TextViewerActivity.this, 60F);
                    adLayout = BottomAdManager.getInstance();
                    adLayout.attach(TextViewerActivity.this, TextViewerActivity.this.textDraw.getComposing(), TextViewerActivity.this.getBookId(), adConfigList);
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            // wait up to 10 seconds for the text view to become ready
                            int waitCount = 0;
                            while ((TextViewerActivity.this.textDraw == null || TextViewerActivity.this.textDraw.isBusy()) && waitCount < 10000) {
                                SystemClock.sleep(30);
                                waitCount += 30;
                            }
                            TextViewerActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // pageIndex stays -1 when no page is showing yet.
                                    int pageIndex = -1;
                                    if (TextViewerActivity.this.textDraw != null) {
                                        PageView page = TextViewerActivity.this.textDraw.getCurrentShowingPageBitmap();
                                        if (page != null) {
                                            pageIndex = page.getChapterIndex();
                                        }
                                    }
                                    boolean inBookIdList = TextViewerActivity.this.isInBookIdList(pageIndex);
                                    // The bottom ad loads only when ads are allowed for the book,
                                    // the page's chapter is not in the book-id list, and view
                                    // 2131296551 exists and is hidden.
                                    if (TextViewerActivity.this.adLayout != null && !inBookIdList && FavoriteUtils.isAdAllowed(TextViewerActivity.this.getBookId()) && TextViewerActivity.this.findViewById(2131296551) != null && TextViewerActivity.this.findViewById(2131296551).getVisibility() == View.GONE) {
                                        loadBottomAd();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    TextViewerActivity.jumpMode = 0;
                }
            }

            @Override
            public void onFailed() {
                List<AdConfiguration> adConfigList = AdConfigDb.getConfigs(bookId, 2);
                if (adConfigList != null && !adConfigList.isEmpty()) {
                    TextViewerActivity.jumpMode = Utils.dipToPx(TextViewerActivity.this, 60F);
                    adLayout = BottomAdManager.getInstance();
                    adLayout.attach(TextViewerActivity.this, TextViewerActivity.this.textDraw.getComposing(), TextViewerActivity.this.getBookId(), adConfigList);
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            // wait up to 10 seconds for the text view to become ready
                            int waitCount = 0;
                            while ((TextViewerActivity.this.textDraw == null || TextViewerActivity.this.textDraw.isBusy()) && waitCount < 10000) {
                                SystemClock.sleep(30);
                                waitCount += 30;
                            }
                            TextViewerActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Same readiness wait as the loaded path, without the book-id
                                    // list check.
                                    if (TextViewerActivity.this.adLayout != null && FavoriteUtils.isAdAllowed(TextViewerActivity.this.getBookId()) && TextViewerActivity.this.findViewById(2131296551) != null && TextViewerActivity.this.findViewById(2131296551).getVisibility() == View.GONE) {
                                        loadBottomAd();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    TextViewerActivity.jumpMode = 0;
                }
            }
        });
    }
}
