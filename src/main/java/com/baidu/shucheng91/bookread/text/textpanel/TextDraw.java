package com.baidu.shucheng91.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.pandareader.engine.bean.BookMark;
import com.baidu.pandareader.engine.bean.BookNote;
import com.baidu.pandareader.engine.document.selection.TextPoint;
import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.pandareader.engine.layout.note.NoteDrawInfo;
import com.baidu.pandareader.engine.note.NoteColors;
import com.baidu.pandareader.engine.render.page.PageBitmapCreator;
import com.baidu.pandareader.engine.render.page.PageView;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;
import com.baidu.shucheng.reader.jump.JumpEvent;
import com.baidu.shucheng91.bookread.text.textpanel.info.EpubDownloadStatusInfo;
import com.baidu.shucheng91.bookread.text.textpanel.source.TextSource;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
                if (onNoteTap(e.getX(), e.getY()) || onRewardTap(e.getX(), e.getY()) || onIdeaTap(e.getX(), e.getY())) {
                    return true;
                }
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
            public void onLongPress(MotionEvent e) {
                selectAt(e.getX(), e.getY());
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
        if (info instanceof com.baidu.shucheng91.bookread.epub.EpubContentInfo && !info.isBought()) {
            // an EPUB's sold chapter not bought: none of its text (nor the book's file) is shown
            pageBitmapCreator.release();
        } else if (info != null) {
            try {
                pageBitmapCreator.format = info instanceof com.baidu.shucheng91.bookread.epub.EpubContentInfo ? "epub" : "txt";
                pageBitmapCreator.open(info.getPath());
                pageBitmapCreator.chapterIndex = info.getChapterIndex();
                // a UMD book is one text: its chapters begin pages, so a chapter jump shows the chapter's head
                pageBitmapCreator.chapterStarts = info.getBookPath() != null && info.getBookPath().toLowerCase().endsWith(".umd")
                        ? com.baidu.shucheng91.bookread.umd.UMDContents.chapterOffsets : null;
            } catch (IOException e) {
                Logger.logError(e);
            }
        }
        applySettings();
        invalidate();
    }

    private void applySettings() {
        paint.setTextSize(Utils.dipToPx(ReaderSettings.getFontSize()));
        paint.setColor(TextPanelManager.getInstance().getTextColor());
        paint.setTypeface(com.baidu.shucheng91.setting.Typeface.TypefaceUtils.getTypeface(com.baidu.shucheng91.setting.AppSettings.getTypefaceName()));
        int side = Utils.dipToPx(16);
        pageBitmapCreator.setSpacing(ReaderSettings.getVerticalSpace(), ReaderSettings.getParagraphSpaceDp());
        int sides = ReaderSettings.getFormatType() == 4 ? Utils.dipToPx(ReaderSettings.getCustomizedLeftRightPadding()) : side;
        paint.setLetterSpacing(ReaderSettings.getFormatType() == 4 ? ReaderSettings.getHorizontalSpace() / paint.getTextSize() : 0f);
        pageBitmapCreator.setPageSize(getWidth(), getHeight(), sides, Utils.dipToPx(ReaderSettings.getTopPadding()), sides, side);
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
        android.graphics.Bitmap picture = TextPanelManager.getInstance().getBackgroundPicture();
        if (picture != null) {
            canvas.drawBitmap(picture, null, new android.graphics.Rect(0, 0, getWidth(), getHeight()), null);
        } else {
            canvas.drawColor(TextPanelManager.getInstance().getBackgroundColor());
        }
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
                canvas.drawText(line, x + page.getLineIndent(i), page.getBaseline(i), paint);
            }
        }
        drawNotes(canvas, page);
        drawRewardMark(canvas);
        drawIdeas(canvas, page);
    }

    // ---- the reader's calls (TextViewerActivity) ----

    /** Opens the content at a position (the paragraph's offset, pageOffset: the character in it) and tells the init-finish handler. */
    public void openAt(ContentInfo info, long offset, int pageOffset, String extraInfo) {
        if (info != null) {
            init(null, info, true);
        }
        setOffset(offset, pageOffset, false, true);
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

    // ---- text selection and the notes drawn in the text ----

    /** The text a long press marked (a fresh selection, not yet kept as a note), or null. */
    private NoteDrawInfo selection;
    /** The selection or note last handed to the note callback: the one its pop-up acts on. */
    private NoteDrawInfo shownNote;
    private final Paint notePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The selection or note whose pop-up the reader shows (the last one handed to the note callback), or null. */
    public NoteDrawInfo getSelectedNote() {
        return shownNote;
    }

    /**
     * A long press marks the word under the finger (the letters and digits of one kind around it, else the one
     * character) and hands it to the note callback as a new selection.
     */
    private void selectAt(float x, float y) {
        PageView page = getCurrentShowingPageBitmap();
        int line = page != null ? lineAt(page, y) : -1;
        if (line < 0 || noteMenuCallback == null || page.getLine(line).isEmpty()) {
            return;
        }
        String text = page.getLine(line);
        long location = page.getLineLocation(line);
        int paragraph = pageBitmapCreator.getParagraphIndex(location);
        String para = pageBitmapCreator.getParagraph(paragraph);
        int at = page.getLineStart(line) + Math.min(text.length() - 1,
                paint.breakText(text, true, Math.max(0f, x - pageBitmapCreator.getPaddingLeft() - page.getLineIndent(line)), null));
        int start = at;
        int end = at + 1;
        while (start > 0 && isSameWord(para.charAt(start - 1), para.charAt(at))) {
            start--;
        }
        while (end < para.length() && isSameWord(para.charAt(end), para.charAt(at))) {
            end++;
        }
        BookNote note = new BookNote();
        note.setSelectedText(para.substring(start, end));
        note.setChapterIndex(getChapterIndex());
        note.setOffset(location);
        note.setStartOffset(start);
        note.setEndOffset(end);
        note.setStartPosition(start);
        note.setParagraphs(paragraph, paragraph);
        note.setColor(ReaderSettings.getDefaultNoteColor());
        NoteDrawInfo info = new NoteDrawInfo();
        info.note = note;
        info.isNew = true;
        info.isSelecting = true;
        info.chapterIndex = note.getChapterIndex();
        List<RectF> rects = noteRects(page, info);
        info.startPoint = new TextPoint(paragraph, para, rects.get(0));
        info.endPoint = new TextPoint(paragraph, para, rects.get(rects.size() - 1));
        selection = info;
        setSelectionState(true, true);
        showNote(info, rects, false);
    }

    private static boolean isSameWord(char c, char word) {
        return Character.isLetterOrDigit(word) && Character.isLetterOrDigit(c)
                && Character.isIdeographic(c) == Character.isIdeographic(word);
    }

    /**
     * A tap while a selection or note pop-up shows closes it (and drops the selection); a tap on a note's text
     * opens its pop-up: the note itself when an idea was written on it, else its actions. False: the tap is a
     * plain one.
     */
    private boolean onNoteTap(float x, float y) {
        boolean selectionShown = selecting && selection != null && !notes.contains(selection);
        boolean dismissed = noteMenuCallback != null && noteMenuCallback.dismissNotePopup();
        if (selecting) {
            setSelectionState(false, true);
        }
        if (dismissed || selectionShown) {
            return true;
        }
        PageView page = getCurrentShowingPageBitmap();
        if (page == null || noteMenuCallback == null) {
            return false;
        }
        for (NoteDrawInfo info : notes) {
            List<RectF> rects = noteRects(page, info);
            for (RectF rect : rects) {
                if (rect.contains(x, y)) {
                    info.hasNote = true;
                    showNote(info, rects, !TextUtils.isEmpty(info.note.getNoteText()));
                    return true;
                }
            }
        }
        return false;
    }

    /** Hands the note (as it is now: text, idea, colour) to the note callback with its box on the page. */
    private void showNote(NoteDrawInfo info, List<RectF> rects, boolean detail) {
        shownNote = info;
        info.bookMark = new BookMark(info.note.getSelectedText(), info.note.getNoteText(), colorIndex(info.note));
        float top = rects.get(0).top;
        float bottom = rects.get(rects.size() - 1).bottom;
        if (detail) {
            noteMenuCallback.onNoteDetail(info, top, bottom);
        } else {
            noteMenuCallback.onNoteSelected(info, top, bottom);
        }
    }

    private static int colorIndex(BookNote note) {
        int color = note.getColor();
        return color >= 0 && color < NoteColors.getColors().length ? color : 0;
    }

    /** The page line whose text spans that height, or -1. */
    private int lineAt(PageView page, float y) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < page.getLineCount(); i++) {
            if (y >= lineTop(page.getBaseline(i), fm) && y <= page.getBaseline(i) + fm.descent) {
                return i;
            }
        }
        return -1;
    }

    /** The top of a line's text: its font's ascent, at least the text size above the baseline. */
    private float lineTop(float baseline, Paint.FontMetrics fm) {
        return baseline - Math.max(-fm.ascent, paint.getTextSize());
    }

    /** The boxes of the note's text on the page, one per line it covers (none when it is not on the page). */
    private List<RectF> noteRects(PageView page, NoteDrawInfo info) {
        List<RectF> rects = new ArrayList<>();
        BookNote note = info.note;
        if (note == null || note.getChapterIndex() != getChapterIndex()) {
            return rects;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float left = pageBitmapCreator.getPaddingLeft();
        for (int i = 0; i < page.getLineCount(); i++) {
            String line = page.getLine(i);
            int lineStart = page.getLineStart(i);
            int from = (int) Math.max(note.getStartOffset(), lineStart) - lineStart;
            int to = (int) Math.min(note.getEndOffset(), lineStart + line.length()) - lineStart;
            if (page.getLineLocation(i) == note.getOffset() && from < to) {
                float baseline = page.getBaseline(i);
                float start = left + page.getLineIndent(i);
                rects.add(new RectF(start + paint.measureText(line, 0, from), lineTop(baseline, fm),
                        start + paint.measureText(line, 0, to), baseline + fm.descent));
            }
        }
        return rects;
    }

    /** The kept notes are underlined in their colours; a fresh selection is shaded. */
    private void drawNotes(Canvas canvas, PageView page) {
        int[] colors = NoteColors.getColors();
        for (NoteDrawInfo info : notes) {
            notePaint.setColor(info.note != null ? colors[colorIndex(info.note)] : colors[0]);
            for (RectF rect : noteRects(page, info)) {
                canvas.drawRect(rect.left, rect.bottom - Utils.dipToPx(2), rect.right, rect.bottom, notePaint);
            }
        }
        if (selecting && selection != null && !notes.contains(selection)) {
            notePaint.setColor(colors[colorIndex(selection.note)] & 0x55FFFFFF);
            for (RectF rect : noteRects(page, selection)) {
                canvas.drawRect(rect, notePaint);
            }
        }
    }

    /** The reader's text source (it holds the listeners of what the page draws), or null outside the reader. */
    private TextSource textSource() {
        return getContext() instanceof com.baidu.shucheng91.bookread.text.ViewerActivity
                ? ((com.baidu.shucheng91.bookread.text.ViewerActivity) getContext()).getTextSource() : null;
    }

    // ---- reward mark ----

    /** The read reward's mark in the page's bottom margin (its can_open as the service last said). */
    private final com.baidu.pandareader.engine.note.NotePointer rewardPointer = new com.baidu.pandareader.engine.note.NotePointer();
    private final Paint rewardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Who hears a tap on the reward mark: the reader's source's listener while the read reward is on (the service's
     * home configuration and the reader's switch: the online one for an online book, else the local one); else null.
     */
    private com.baidu.pandareader.engine.note.NotePointer.NoteClickListener rewardListener() {
        TextSource source = textSource();
        if (source == null || source.getNoteClickListener() == null || !com.baidu.shucheng91.home.HomeConfig.isReadRewardOpen()) {
            return null;
        }
        boolean on = source instanceof com.baidu.shucheng91.bookread.text.textpanel.source.OnlineTextSource
                ? ReaderSettings.isOpenOnlineReadReward() : ReaderSettings.isOpenLocalReadReward();
        return on ? source.getNoteClickListener() : null;
    }

    /** Draws the mark at the bottom right (below the page's text) while the reward is on. */
    private void drawRewardMark(Canvas canvas) {
        if (rewardListener() != null) {
            RectF bounds = rewardBounds();
            canvas.drawText(rewardText(), bounds.left + Utils.dipToPx(8), getHeight() - Utils.dipToPx(4), rewardPaint);
        }
    }

    /** The mark's words: with the times the reward can still be opened, once the service told them. */
    private String rewardText() {
        int canOpen = rewardPointer.getRewardInfo().getCan_open();
        return canOpen > 0 ? getResources().getString(com.baidu.shucheng91.R.string.reward_mark_times, canOpen)
                : getResources().getString(com.baidu.shucheng91.R.string.reward_dialog_title);
    }

    /** Where the mark takes taps: its words (right-aligned to the text's right edge) to the page's bottom right corner. */
    private RectF rewardBounds() {
        rewardPaint.setColor(paint.getColor());
        rewardPaint.setTextSize(Utils.dipToPx(10));
        float left = getWidth() - pageBitmapCreator.getPaddingLeft() - rewardPaint.measureText(rewardText()) - Utils.dipToPx(8);
        return new RectF(left, getHeight() - Utils.dipToPx(18), getWidth(), getHeight());
    }

    /** A tap on the reward mark hands it to the source's listener (the reader fetches the reward). */
    private boolean onRewardTap(float x, float y) {
        com.baidu.pandareader.engine.note.NotePointer.NoteClickListener listener = rewardListener();
        if (listener == null || !rewardBounds().contains(x, y)) {
            return false;
        }
        listener.onNoteClick(getCurrentShowingPageBitmap(), rewardPointer);
        return true;
    }

    // ---- readers' ideas per paragraph and the chapter's end block (an online book's page) ----

    private final Paint ideaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The reader's online source (its chapters' ideas, likes and comments), or null for other books. */
    private com.baidu.shucheng91.bookread.text.textpanel.source.OnlineTextSource onlineSource() {
        TextSource source = textSource();
        return source instanceof com.baidu.shucheng91.bookread.text.textpanel.source.OnlineTextSource
                ? (com.baidu.shucheng91.bookread.text.textpanel.source.OnlineTextSource) source : null;
    }

    /** The ideas of the paragraph that line of the page ends (0 when the paragraph goes on past it, or no online book). */
    private int ideaCount(PageView page, int line) {
        com.baidu.shucheng91.bookread.text.textpanel.source.OnlineTextSource source = onlineSource();
        long location = page.getLineLocation(line);
        boolean ends = line + 1 < page.getLineCount() ? page.getLineLocation(line + 1) != location : page.getEndLocation() != location;
        return source != null && ends
                ? source.getNoteParagraph(getChapterIndex(), pageBitmapCreator.getParagraphIndex(location)).getCount() : 0;
    }

    /** Where the idea count of the paragraph that line ends is drawn on the page shown (after its text), or null: none. */
    public RectF getIdeaMark(int line) {
        PageView page = getCurrentShowingPageBitmap();
        int count = page != null && line >= 0 && line < page.getLineCount() ? ideaCount(page, line) : 0;
        if (count <= 0) {
            return null;
        }
        ideaPaint.setTextSize(paint.getTextSize() * 0.6f);
        float width = ideaPaint.measureText(String.valueOf(count)) + Utils.dipToPx(8);
        float left = Math.min(pageBitmapCreator.getPaddingLeft() + page.getLineIndent(line) + paint.measureText(page.getLine(line)) + Utils.dipToPx(4),
                getWidth() - width);
        float baseline = page.getBaseline(line);
        return new RectF(left, lineTop(baseline, paint.getFontMetrics()), left + width, baseline + paint.getFontMetrics().descent);
    }

    /** Where the chapter's end block shows its like [0] and its comments [1] on the page shown (the chapter's last), or null. */
    public RectF[] getChapterEndBlock() {
        PageView page = getCurrentShowingPageBitmap();
        com.baidu.shucheng91.bookread.text.textpanel.source.OnlineTextSource source = onlineSource();
        if (page == null || page.getLineCount() == 0 || !isLastPage()
                || (source == null || source.getChapterEndInfo(getChapterIndex()) == null) && epubLikeSource() == null) {
            return null;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float height = Math.max(fm.descent - fm.ascent, paint.getTextSize());
        // a line below the chapter's last line (at the foot of a full page, above the reward mark's bottom margin)
        float top = Math.min(page.getBaseline(page.getLineCount() - 1) + fm.descent + height, getHeight() - Utils.dipToPx(18) - height);
        float left = pageBitmapCreator.getPaddingLeft();
        return new RectF[] {new RectF(left, top, getWidth() / 2f, top + height),
                new RectF(getWidth() / 2f, top, getWidth() - left, top + height)};
    }

    /** The idea counts after their paragraphs, in a frame; the end block's like (with its count) and comments entries. */
    private void drawIdeas(Canvas canvas, PageView page) {
        ideaPaint.setColor(paint.getColor());
        for (int i = 0; i < page.getLineCount(); i++) {
            RectF mark = getIdeaMark(i);
            if (mark != null) {
                ideaPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(mark, Utils.dipToPx(4), Utils.dipToPx(4), ideaPaint);
                ideaPaint.setStyle(Paint.Style.FILL);
                canvas.drawText(String.valueOf(ideaCount(page, i)), mark.left + Utils.dipToPx(4),
                        page.getBaseline(i), ideaPaint);
            }
        }
        RectF[] block = getChapterEndBlock();
        if (block != null) {
            com.baidu.pandareader.engine.note.ChapterEndInfo end = onlineSource() != null ? onlineSource().getChapterEndInfo(getChapterIndex()) : null;
            com.baidu.pandareader.engine.note.BookNoteChapterLike like = end == null ? epubLikeSource().getChapterLike(getChapterIndex()) : null;
            float baseline = block[0].top - paint.getFontMetrics().ascent;
            canvas.drawText(getContext().getString((end != null ? end.isLiked() : like.isLiked()) ? com.baidu.shucheng91.R.string.chapter_end_liked
                    : com.baidu.shucheng91.R.string.chapter_end_like, end != null ? end.getLikeCount() : like.getLikeCount()), block[0].left, baseline, paint);
            canvas.drawText(getContext().getString(com.baidu.shucheng91.R.string.chapter_end_comments), block[1].left, baseline, paint);
        }
    }

    /**
     * A tap on a paragraph's idea count opens its ideas (the paragraph is the note, its text the marked stretch); a tap
     * on the end block's like or comments hands the chapter's end info to the source's action listener. False: neither.
     */
    private boolean onIdeaTap(float x, float y) {
        PageView page = getCurrentShowingPageBitmap();
        com.baidu.shucheng91.bookread.text.textpanel.source.OnlineTextSource source = onlineSource();
        if (page == null || source == null) {
            return page != null && onEpubChapterEndTap(page, x, y);
        }
        for (int i = 0; i < page.getLineCount(); i++) {
            RectF mark = getIdeaMark(i);
            if (mark != null && x >= mark.left - Utils.dipToPx(8) && x <= mark.right + Utils.dipToPx(8)
                    && y >= mark.top && y <= mark.bottom && source.getNoteDrawListener() != null) {
                int paragraph = pageBitmapCreator.getParagraphIndex(page.getLineLocation(i));
                String text = pageBitmapCreator.getParagraph(paragraph);
                source.getNoteDrawListener().onNoteClick(
                        new com.baidu.pandareader.engine.note.Note(String.valueOf(paragraph), String.valueOf(getChapterIndex() + 1)), // the chapter's id: its number from 1
                        new com.baidu.pandareader.engine.data.chapter.ChapterInfo(text, mark.left, mark.top, mark.bottom, 0, text.length()));
                return true;
            }
        }
        RectF[] block = getChapterEndBlock();
        com.baidu.pandareader.engine.note.ChapterEndInfo.OnActionListener listener = source.getNoteActionListener();
        if (block == null || listener == null) {
            return false;
        }
        if (block[0].contains(x, y)) {
            listener.onLikeClick(source.getChapterEndInfo(getChapterIndex()));
        } else if (block[1].contains(x, y)) {
            listener.onCommentClick(page, source.getChapterEndInfo(getChapterIndex()));
        } else {
            return false;
        }
        return true;
    }

    // ---- an EPUB chapter's end like block (the same block; the EPUB source keeps its like state) ----

    /** The reader's EPUB source while the reader listens to its chapter ends' like block, else null. */
    private com.baidu.shucheng91.bookread.epub.EpubTextSource epubLikeSource() {
        TextSource source = textSource();
        return source instanceof com.baidu.shucheng91.bookread.epub.EpubTextSource
                && ((com.baidu.shucheng91.bookread.epub.EpubTextSource) source).getNoteActionListener() != null
                ? (com.baidu.shucheng91.bookread.epub.EpubTextSource) source : null;
    }

    /** A tap on an EPUB chapter end's like or comments hands the chapter's like block to the reader's listener. */
    private boolean onEpubChapterEndTap(PageView page, float x, float y) {
        com.baidu.shucheng91.bookread.epub.EpubTextSource source = epubLikeSource();
        RectF[] block = getChapterEndBlock();
        if (source == null || block == null) {
            return false;
        }
        if (block[0].contains(x, y)) {
            source.getNoteActionListener().onLikeClick(source.getChapterLike(getChapterIndex()));
        } else if (block[1].contains(x, y)) {
            source.getNoteActionListener().onCommentClick(new com.baidu.pandareader.engine.layout.page.PageData(getChapterIndex(), currentPage),
                    source.getChapterLike(getChapterIndex()));
        } else {
            return false;
        }
        return true;
    }
}
