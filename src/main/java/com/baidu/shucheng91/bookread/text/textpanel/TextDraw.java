package com.baidu.shucheng91.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.pandareader.engine.render.page.PageBitmapCreator;
import com.baidu.pandareader.engine.render.page.PageView;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;
import com.baidu.shucheng.reader.jump.JumpEvent;
import com.baidu.shucheng91.bookread.text.textpanel.info.EpubDownloadStatusInfo;
import com.baidu.shucheng91.bookread.text.textpanel.source.TextSource;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.IOException;

/**
 * The reader's text panel: lays the book's text out into pages on its own size and the reader's
 * font settings, draws the current page, and turns pages by tap (left/right third of the width),
 * swipe, or the turnTo*Page calls.
 */
public class TextDraw extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PageBitmapCreator pageBitmapCreator;
    private TextPanelManager panelManager;
    private ContentInfo contentInfo;
    private int currentPage;
    private LineHeadInfo pendingPosition;
    private final GestureDetector gestureDetector;
    private EpubDownloadStatusInfo epubDownloadStatusInfo;
    /** Chapter switch states (getChapterSwitcherState). */
    public static final int STATE_IDLE = 0;
    public static final int STATE_NEXT_CHAPTER = 1;
    public static final int STATE_PREV_CHAPTER = 2;
    public static final int STATE_END_PAGE = 3;
    /** Message to the init-finish handler once a book's page is shown after openAt/openAtPercent. */
    public static final int MSG_INIT_FINISHED = 60635;
    /** Message to the init-finish handler after MSG_INIT_FINISHED: the page shown is ready to read (the reader's chapterReady). */
    public static final int MSG_PAGE_READY = 0;
    /** Messages to the tool-control handler: a forward turn found no next page (1), a page turned (2), a turn back found no page before (5). */
    public static final int MSG_END_REACHED = 1;
    public static final int MSG_TURN_FINISHED = 2;
    public static final int MSG_HEAD_OR_END = 5;
    /** True while the page is scrolled by auto-scroll. */
    public boolean isScrolling;
    /** True while a page is being prepared. */
    public boolean isPageBusy;
    private Handler initFinishHandler;
    private Handler toolControlHandler;
    private boolean turned;
    private boolean drawing = true;
    private boolean waiting;
    private boolean selecting;
    private boolean scaleMode;
    private Matrix scaleMatrix;
    private boolean modeEnabled;
    private boolean locked;
    private boolean headOrEndShown;
    private boolean readCMRead;
    private boolean needInitPageBitmap;
    private String keywords;
    private int startIndex;
    private int videoJumpIndex = -1;
    private int chapterSwitcherState = STATE_IDLE;
    /** Auto page turn: the style and speed (1 slow .. 10 fast) it runs with, and whether it is paused. */
    private int autoScrollStyle;
    private int autoScrollSpeed;
    private boolean autoScrollPaused;
    private final Runnable autoScrollStep = new Runnable() {
        @Override
        public void run() {
            if (!isScrolling || autoScrollPaused) {
                return;
            }
            if (isLastPage()) {
                stopAutoScroll();
                return;
            }
            turnToNextPage();
            postDelayed(this, autoScrollDelay());
        }
    };

    public TextDraw(Context context) {
        super(context);
        setWillNotDraw(false);
        pageBitmapCreator = new PageBitmapCreator(paint);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int w = getWidth();
                if (e.getX() < w / 3f) {
                    turnToPrevPage();
                } else if (e.getX() > w * 2 / 3f) {
                    turnToNextPage();
                } else if (getContext() instanceof com.baidu.shucheng91.bookread.text.TextViewerActivity) {
                    // The middle third opens the reader's menu.
                    ((com.baidu.shucheng91.bookread.text.TextViewerActivity) getContext()).showMenuWithDelay();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    turnToNextPage();
                } else {
                    turnToPrevPage();
                }
                return true;
            }
        });
    }

    public void setComposing(TextPanelManager manager) {
        this.panelManager = manager;
        if (manager != null) {
            manager.attach(this);
        }
    }

    public PageBitmapCreator getPageBitmapCreator() {
        return pageBitmapCreator;
    }

    public void setPageBitmapCreator(PageBitmapCreator creator) {
        this.pageBitmapCreator = creator;
    }

    /**
     * Opens the content's text file and shows its first page (or the page set with setOffset
     * before the panel had its size). Without content (the reader has not read its book yet) the
     * panel stays empty.
     */
    public void init(Activity activity, ContentInfo info, boolean reset) {
        this.contentInfo = info;
        if (reset) {
            currentPage = 0;
        }
        if (info != null) {
            try {
                pageBitmapCreator.open(info.getPath());
                pageBitmapCreator.format = info instanceof com.baidu.shucheng91.bookread.epub.EpubContentInfo ? "epub" : "txt";
            } catch (IOException e) {
                Logger.logError(e);
            }
        }
        applySettings();
        invalidate();
    }

    private void applySettings() {
        paint.setTextSize(Utils.dipToPx(ReaderSettings.getFontSize()));
        paint.setColor(ThemeManager.getCurrentTheme().getTextColor());
        int side = Utils.dipToPx(16);
        pageBitmapCreator.setSpacing(ReaderSettings.getVerticalSpace(), ReaderSettings.getParagraphSpaceDp());
        pageBitmapCreator.setPageSize(getWidth(), getHeight(), side, Utils.dipToPx(ReaderSettings.getTopPadding()), side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LineHeadInfo head = pendingPosition != null ? pendingPosition : getFirstLineHeadInfo();
        applySettings();
        pendingPosition = null;
        if (head != null) {
            setOffset(head.location, head.index, false, true);
        }
    }

    private boolean hasSize() {
        return getWidth() > 0 && getHeight() > 0;
    }

    /** The page on screen; null before the panel has its size or when the text could not be read. */
    public PageView getCurrentShowingPageBitmap() {
        if (!hasSize() || !pageBitmapCreator.isOpen()) {
            return null;
        }
        try {
            return pageBitmapCreator.getPage(currentPage);
        } catch (IOException e) {
            Logger.logError(e);
            return null;
        }
    }

    public LineHeadInfo getFirstLineHeadInfo() {
        PageView page = getCurrentShowingPageBitmap();
        return page != null ? page.getFirstLineHeadInfo() : null;
    }

    private com.baidu.shucheng91.bookread.text.textpanel.page.listener.PageChangeCallback pageChangeCallback;

    /** Told after each page turn. */
    public void setTextDrawCallback(com.baidu.shucheng91.bookread.text.textpanel.page.listener.PageChangeCallback callback) {
        pageChangeCallback = callback;
    }

    private void notifyPageChanged() {
        if (pageChangeCallback != null) {
            pageChangeCallback.onPageChanged();
        }
    }

    public void turnToNextPage() {
        try {
            if (hasSize() && pageBitmapCreator.isOpen() && pageBitmapCreator.getPage(currentPage + 1) != null) {
                currentPage++;
                invalidate();
                notifyPageChanged();
            } else if (hasSize() && pageBitmapCreator.isOpen()) {
                notifyStopped(MSG_END_REACHED);
            }
        } catch (IOException e) {
            Logger.logError(e);
        }
    }

    public void turnToPrevPage() {
        if (currentPage > 0) {
            currentPage--;
            invalidate();
            notifyPageChanged();
        } else if (hasSize() && pageBitmapCreator.isOpen()) {
            notifyStopped(MSG_HEAD_OR_END);
        }
    }

    /** A turn found no page on that side: the reader hears of it (what: MSG_END_REACHED or MSG_HEAD_OR_END). */
    private void notifyStopped(int what) {
        turned = false;
        if (toolControlHandler != null) {
            toolControlHandler.sendEmptyMessage(what);
        }
    }

    public boolean isLastPage() {
        try {
            return hasSize() && pageBitmapCreator.isOpen() && pageBitmapCreator.getPage(currentPage + 1) == null;
        } catch (IOException e) {
            return true;
        }
    }

    /** Shows the page holding that position (paragraph byte offset, character index in it). */
    public void setOffset(long location, int index, boolean keep, boolean redraw) {
        if (!hasSize() || !pageBitmapCreator.isOpen()) {
            pendingPosition = new LineHeadInfo(location, index, 0f, null);
            return;
        }
        try {
            currentPage = pageBitmapCreator.findPage(location, index);
        } catch (IOException e) {
            Logger.logError(e);
        }
        if (redraw) {
            invalidate();
        }
    }

    public int getChapterIndex() {
        return contentInfo != null ? contentInfo.getChapterIndex() : -1;
    }

    /** Moves to a place in the chapter shown; false when the event names another chapter. */
    public boolean handleJumpEvent(JumpEvent event, int type) {
        if (event == null || event.getChapterIndex() != getChapterIndex()) {
            return false;
        }
        setOffset(event.getOffset(), 0, false, true);
        return true;
    }

    public String getRealPath() {
        return contentInfo != null ? contentInfo.getPath() : null;
    }

    public boolean isScrollMode() {
        return false;
    }

    public boolean isTurningPage() {
        return false;
    }

    /** Lays the pages out again (font or spacing changed) and keeps the current position. */
    public void refresh() {
        LineHeadInfo head = getFirstLineHeadInfo();
        applySettings();
        if (head != null) {
            setOffset(head.location, head.index, false, true);
        } else {
            invalidate();
        }
    }

    public void redraw() {
        invalidate();
    }

    public void reset() {
        currentPage = 0;
        pendingPosition = null;
        pageBitmapCreator.clearPages();
    }

    /** The download state shown, while the book's file is not there, in place of a page. */
    public void setEpubDownloadStatusInfo(EpubDownloadStatusInfo info) {
        this.epubDownloadStatusInfo = info;
    }

    public void release() {
        pageBitmapCreator.release();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!drawing) {
            return;
        }
        canvas.drawColor(ThemeManager.getCurrentTheme().getBackgroundColor());
        PageView page = getCurrentShowingPageBitmap();
        if (page == null) {
            EpubDownloadStatusInfo info = epubDownloadStatusInfo;
            if (info != null && info.getStatus() == EpubDownloadStatusInfo.STATUS_DOWNLOADING) {
                String text = info.getProgress() + "%";
                canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, getHeight() / 2f, paint);
            }
            return;
        }
        float x = pageBitmapCreator.getPaddingLeft();
        for (int i = 0; i < page.getLineCount(); i++) {
            String line = page.getLine(i);
            if (!TextUtils.isEmpty(line)) {
                canvas.drawText(line, x, page.getBaseline(i), paint);
            }
        }
    }

    // ---- the reader's calls (TextViewerActivity) ----

    /** Opens the content at a position (chapter offset + page offset) and tells the init-finish handler. */
    public void openAt(ContentInfo info, long offset, int pageOffset, String extraInfo) {
        if (info != null) {
            init(null, info, true);
        }
        setOffset(offset + pageOffset, 0, false, true);
        notifyInitFinished();
    }

    /** Opens the content at a share of its size (0..1). */
    public void openAtPercent(Float percent, long offset, int pageOffset) {
        long size = pageBitmapCreator.getFileSize();
        long position = percent == null ? offset : (long) (percent * size) + offset + pageOffset;
        setOffset(Math.max(0, Math.min(position, size)), 0, false, true);
        notifyInitFinished();
    }

    private void notifyInitFinished() {
        if (initFinishHandler != null) {
            initFinishHandler.sendEmptyMessage(MSG_INIT_FINISHED);
            initFinishHandler.sendEmptyMessage(MSG_PAGE_READY);
        }
    }

    public void setInitFinishHandler(Handler handler) {
        this.initFinishHandler = handler;
    }

    public void setToolControlHandler(Handler handler) {
        this.toolControlHandler = handler;
    }

    private void turn(boolean forward) {
        int before = currentPage;
        if (forward) {
            turnToNextPage();
        } else {
            turnToPrevPage();
        }
        turned = currentPage != before;
        if (turned) {
            chapterSwitcherState = STATE_IDLE;
        } else if (forward && isLastPage()) {
            chapterSwitcherState = STATE_END_PAGE;
        }
        if (turned && toolControlHandler != null) {
            toolControlHandler.sendEmptyMessage(MSG_TURN_FINISHED);
        }
    }

    public void turnForward() {
        turn(true);
    }

    public void turnBack() {
        turn(false);
    }

    public void animateToNext() {
        turn(true);
    }

    public void animateToPrevious() {
        turn(false);
    }

    /** Whether the last turn moved to another page. */
    public boolean hasTurned() {
        return turned;
    }

    public void finishTurning() {
        chapterSwitcherState = STATE_IDLE;
        invalidate();
    }

    public void pauseTurning() {
        pauseAutoScroll();
    }

    public void resetTurning() {
        turned = false;
        chapterSwitcherState = STATE_IDLE;
    }

    public int getChapterSwitcherState() {
        return chapterSwitcherState;
    }

    public void jumpTo(long location, int index) {
        setOffset(location, index, false, true);
    }

    /** The head of the line after the page shown (where the page ends). */
    public LineHeadInfo getSecondLineHeadInfo() {
        PageView page = getCurrentShowingPageBitmap();
        if (page == null) {
            return null;
        }
        long size = pageBitmapCreator.getFileSize();
        float percent = size > 0 ? page.getEndLocation() * 100f / size : 0f;
        return new LineHeadInfo(page.getEndLocation(), page.getEndIndex(), percent, null);
    }

    public boolean hasFullPage() {
        return getCurrentShowingPageBitmap() != null;
    }

    public boolean isContentReady() {
        return hasFullPage();
    }

    public boolean isLayoutValid() {
        return hasSize();
    }

    public boolean isAtChapterEnd() {
        return isLastPage();
    }

    public boolean isPageTurnAnimEnabled() {
        return false;
    }

    /** Page turns are not animated: nothing is ever in flight. */
    public boolean isAnimating() {
        return false;
    }

    public boolean isLoading() {
        return isPageBusy;
    }

    public boolean isBitmapInitializing() {
        return needInitPageBitmap && !hasFullPage();
    }

    public boolean isBusy() {
        return isPageBusy || waiting;
    }

    public boolean isBusy(int page) {
        return isBusy();
    }

    public void abortLoading() {
        isPageBusy = false;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public void setNeedInitPageBitmap(boolean need) {
        this.needInitPageBitmap = need;
    }

    // drawing on/off (the reader pauses drawing while covered)

    public void startDraw() {
        drawing = true;
        invalidate();
    }

    public void resumeDraw() {
        startDraw();
    }

    public void resumeFromMenu() {
        startDraw();
    }

    public void resumeAfterMenu() {
        startDraw();
    }

    public void stopDraw() {
        drawing = false;
    }

    public void stopDrawing() {
        stopDraw();
    }

    public void pauseDraw() {
        stopDraw();
    }

    public void pauseForMenu() {
        stopDraw();
    }

    public void pause() {
        stopDraw();
        pauseAutoScroll();
    }

    // auto page turn

    private long autoScrollDelay() {
        int speed = Math.max(1, Math.min(10, autoScrollSpeed));
        return 2000L + (10 - speed) * 1500L;
    }

    public void prepareAutoScroll() {
        removeCallbacks(autoScrollStep);
        autoScrollPaused = false;
    }

    public void startAutoScroll(int style, int speed) {
        autoScrollStyle = style;
        autoScrollSpeed = speed;
        autoScrollPaused = false;
        isScrolling = true;
        removeCallbacks(autoScrollStep);
        postDelayed(autoScrollStep, autoScrollDelay());
    }

    public void stopAutoScroll() {
        isScrolling = false;
        removeCallbacks(autoScrollStep);
    }

    public void pauseAutoScroll() {
        autoScrollPaused = true;
        removeCallbacks(autoScrollStep);
    }

    public void resumeAutoScroll(int speed) {
        if (!isScrolling) {
            return;
        }
        autoScrollSpeed = speed;
        autoScrollPaused = false;
        removeCallbacks(autoScrollStep);
        postDelayed(autoScrollStep, autoScrollDelay());
    }

    public void changeAutoScrollSpeed(int change, int speed) {
        autoScrollSpeed = speed;
        if (isScrolling && !autoScrollPaused) {
            removeCallbacks(autoScrollStep);
            postDelayed(autoScrollStep, autoScrollDelay());
        }
    }

    // selection, search, scale

    public boolean isSelecting() {
        return selecting;
    }

    public void setSelectionActive(boolean active) {
        selecting = active;
    }

    public void setSelectionState(boolean active, boolean redraw) {
        selecting = active;
        if (redraw) {
            invalidate();
        }
    }

    public void hideSelection(boolean redraw) {
        setSelectionState(false, redraw);
    }

    public void clearSelection() {
        setSelectionState(false, true);
    }

    /** The search words the page marks. */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
        invalidate();
    }

    public void setScaleMode(boolean scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setScaleMatrix(Matrix matrix) {
        this.scaleMatrix = matrix;
        invalidate();
    }

    public void onScaleStart() {
        scaleMode = true;
    }

    public void onScaleEnd() {
        scaleMode = false;
        scaleMatrix = null;
        refresh();
    }

    // modes, locks and reader flags

    public void enableMode() {
        modeEnabled = true;
    }

    public void disableMode() {
        modeEnabled = false;
    }

    public void clearModeCache() {
        pageBitmapCreator.clearPages();
    }

    public void confirmLock() {
        locked = true;
    }

    public void cancelLock() {
        locked = false;
    }

    public void closePanel(boolean redraw) {
        selecting = false;
        if (redraw) {
            invalidate();
        }
    }

    public void setHeadOrEndEShow(boolean shown) {
        headOrEndShown = shown;
    }

    public void setReadCMRead(boolean readCMRead) {
        this.readCMRead = readCMRead;
    }

    public void setVideoJumpIndex(int index) {
        videoJumpIndex = index;
    }

    public void setStartIndex(int index) {
        startIndex = index;
    }

    public void prepareForTts() {
        stopAutoScroll();
        selecting = false;
    }

    /**
     * Follows the text read aloud: location is the spoken paragraph's byte offset, start the
     * character of it the spoken slice begins at. While playing and following, shows the page that
     * holds it; true when the page changed.
     */
    public boolean updateTtsPosition(boolean playing, int chapterIndex, long location, int start, int end, int length,
                                     boolean follow) {
        if (!playing || !follow || !hasSize() || !pageBitmapCreator.isOpen()) {
            return false;
        }
        try {
            int page = pageBitmapCreator.findPage(location, start);
            if (page == currentPage) {
                return false;
            }
            currentPage = page;
        } catch (IOException e) {
            Logger.logError(e);
            return false;
        }
        invalidate();
        return true;
    }

    /** Read-aloud has ended: the page is drawn as for reading. */
    public void resetTtsState() {
        invalidate();
    }

    public void restoreTimers() {
        if (isScrolling) {
            resumeAutoScroll(autoScrollSpeed);
        }
    }

    // pages: clear, reset, reload, refresh

    public void clearPage(int which) {
        pageBitmapCreator.clearPages();
    }

    public void clearPages() {
        pageBitmapCreator.clearPages();
    }

    public void clearPageCache() {
        pageBitmapCreator.clearPages();
    }

    public void clearCache() {
        pageBitmapCreator.clearPages();
    }

    public void clear() {
        reset();
    }

    public void resetPage() {
        reset();
    }

    public void resetPages() {
        refresh();
    }

    public void resetPageBitmaps() {
        refresh();
    }

    public void resetLayout() {
        refresh();
    }

    public void restorePage() {
        refresh();
    }

    /** Opens the content's text again (its file changed) at the same place. */
    public void reloadContent() {
        LineHeadInfo head = getFirstLineHeadInfo();
        if (contentInfo != null) {
            try {
                pageBitmapCreator.open(contentInfo.getPath());
            } catch (IOException e) {
                Logger.logError(e);
            }
        }
        applySettings();
        if (head != null) {
            setOffset(head.location, head.index, false, true);
        } else {
            invalidate();
        }
    }

    public void reload() {
        reloadContent();
    }

    public void reloadPages() {
        reloadContent();
    }

    public void prepare() {
        applySettings();
    }

    public void refreshLayout() {
        refresh();
    }

    public void refreshView() {
        invalidate();
    }

    public void refreshState() {
        invalidate();
    }

    public void refreshPage(boolean relayout) {
        if (relayout) {
            refresh();
        } else {
            invalidate();
        }
    }

    public void refreshPage(int page) {
        invalidate();
    }

    public void refreshNotes(boolean redraw) {
        if (redraw) {
            invalidate();
        }
    }

    /** Shows the source's current content (as init with its ContentInfo). */
    public void setup(Activity activity, TextSource source, boolean reset) {
        init(activity, source != null ? source.getContentInfo(true) : null, reset);
    }

    /** Lays the pages out anew for the same content, at the same place. */
    public void setPageBitmapCreator() {
        refresh();
    }

    /** Keeps the page at that paragraph offset without drawing now (the next draw shows it). */
    public void keepPosition(long location) {
        setOffset(location, 0, true, false);
    }

    private final java.util.List<com.baidu.pandareader.engine.layout.note.NoteDrawInfo> notes = new java.util.ArrayList<>();
    private com.baidu.pandareader.engine.note.NoteController.Listener noteMenuCallback;

    /** Keeps a note of the shown text (a saved selection) and redraws. */
    public void addNote(com.baidu.pandareader.engine.layout.note.NoteDrawInfo note) {
        if (note != null && !notes.contains(note)) {
            notes.add(note);
        }
        invalidate();
    }

    public void removeNote(com.baidu.pandareader.engine.layout.note.NoteDrawInfo note) {
        notes.remove(note);
        invalidate();
    }

    /** A kept note changed (e.g. its colour): it is drawn anew. */
    public void updateNote(com.baidu.pandareader.engine.layout.note.NoteDrawInfo note) {
        if (note != null && !notes.contains(note)) {
            notes.add(note);
        }
        invalidate();
    }

    public java.util.List<com.baidu.pandareader.engine.layout.note.NoteDrawInfo> getNotes() {
        return notes;
    }

    /** The note whose marked text covers the point (from its start's top to its end's bottom), or null. */
    public com.baidu.pandareader.engine.layout.note.NoteDrawInfo findNoteDrawInfo(float x, float y) {
        for (com.baidu.pandareader.engine.layout.note.NoteDrawInfo note : notes) {
            if (note.startPoint != null && note.endPoint != null && note.startPoint.getRect() != null
                    && note.endPoint.getRect() != null && y >= note.startPoint.getRect().top
                    && y <= note.endPoint.getRect().bottom) {
                return note;
            }
        }
        return null;
    }

    /** The reader finished setting up: the page is drawn. */
    public void onReady() {
        invalidate();
    }

    private int pageMode;

    /** The page-turn mode to go back to (after auto-scroll): the page is drawn again in it. */
    public void setPageMode(int mode) {
        pageMode = mode;
        invalidate();
    }

    /** Who hears taps on the notes drawn in the text. */
    public void setNoteMenuCallback(com.baidu.pandareader.engine.note.NoteController.Listener callback) {
        noteMenuCallback = callback;
    }
}
