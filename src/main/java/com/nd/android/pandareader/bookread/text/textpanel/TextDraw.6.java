package com.nd.android.pandareader.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Scroller;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.BackgroundManager;
import com.nd.android.pandareader.bookread.text.TextCache;
import com.nd.android.pandareader.bookread.text.readfile.HandleResources;
import com.nd.android.pandareader.common.LayoutUtil;
import com.nd.android.pandareader.common.PageAnimator;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.favorite.note.SelectionRange;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.nd.android.pandareader.setting.color.FontLoader;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareaderlib.log.ErrorLogger;
import com.nd.android.pandareaderlib.reader.BookStream;
import com.nd.android.pandareaderlib.reader.TextStream;

import java.io.IOException;
import java.util.Timer;

/**
 * Lays out, draws and pages book text. In layout mode 0 pages come from pageList.getPage and the
 * position is scrollY. Otherwise a five-slot frame window (0..4) is used, and slot 2 is the page
 * shown.
 */
public class TextDraw extends View implements GestureDetector.OnGestureListener {
    // ==================== Fields ====================
    public static int bottomMargin = TextMetrics.getDefaultSpacing();
    public static int SPACE_SMALL = DensityUtil.dp(50.0F);
    public static int SPACE_LARGE = DensityUtil.dp(110.0F);
    public static int MODE_NONE = 0;
    public static int MODE_FLIP = 2;
    public static int marginLeft = DensityUtil.dp((float) ReaderSettings.getInstance().getMarginLeft());
    public static int contentLeftMargin = DensityUtil.dp((float) ReaderSettings.getInstance().getContentLeftMargin());
    public static int bottomPadding = DensityUtil.dp((float) ReaderSettings.getInstance().getBottomPadding());
    String bookName;
    PageAnimator clickAreaResolver;
    private volatile TextPage bufferPageA;
    private volatile TextPage bufferPageB;
    boolean isAnimating;
    boolean isAnimating2;
    boolean isMenuLocked;
    private int currentPageIndex;
    private String bookName2;
    PopupWindow magnifierPopup;
    boolean magnifierPending;
    int lineHeight;
    int lineSpacing;
    int charSpacing;
    boolean endReached;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int charOffset = 0;
    float pageTop = 0.0F;
    BookStream bookReader = null;
    float scrollY = 0.0F;
    int viewWidth = -1;
    int viewHeight = -1;
    boolean enabled = true;
    private Handler localHandler = null;
    Handler eventHandler = null;
    Handler auxHandler = null;
    private Handler secondaryHandler = null;
    int pendingIndex = -1;
    PageList pageList = new PageList();
    BookContext bookContext = null;
    boolean reachedEnd = false;
    private boolean hasPendingMessage = false;
    private boolean isFirstDraw = false;
    String bookmarkText = null;
    private FlingHelper flingHelper = new FlingHelper();
    private PageScroller pageScroller = new PageScroller();
    boolean flinging = false;
    volatile boolean isLoading = false;
    private boolean firstLayout = true;
    boolean isLoaded = false;
    boolean atEnd = false;
    int retryCount = 0;
    boolean isClicked = false;
    Context context = null;
    int lastPageIndex = 0;
    boolean isFlipDone = false;
    private boolean canFlip = true;
    private Timer autoPageTimer = null;
    private boolean isAutoPaging = false;
    boolean isCaching = false;
    float downY = 0.0F;
    float endY = 0.0F;
    int touchSlop = 0;
    private boolean atLastPage = false;
    boolean animatingFlag = false;
    private SelectionRange bookmark = null;
    private TextCache textCache = new TextCache();
    private float selectLeft = 0.0F;
    private float selectTop = 0.0F;
    private float selectRight = 0.0F;
    private float selectBottom = 0.0F;
    private float cursorTop = 0.0F;
    private boolean isPaging = false;
    private boolean isFirstDraw2 = true;
    private int drawMode = TextDraw.MODE_NONE;
    private int customWidth = -1;
    private int customHeight = -1;
    private int lastPageId = -1;
    private long lastOffset = -1L;
    Runnable flipRunnable = new FlipRunnable(this);
    Handler scrollHandler = new ScrollHandler(this);
    ReaderSettings readSettings = ReaderSettings.getInstance();
    private GestureDetector gestureDetector;
    Scroller scroller;
    private int touchState;

    // ==================== Navigation / Scroll ====================

    private void startPageTurn(int pageIndex) {
        ErrorLogger.debug(Integer.valueOf(pageIndex));
        // Both animation flags are cleared before the new scroll starts.
        isAnimating2 = isAnimating = false;
        PointF pointF = clickAreaResolver.getPosition();
        clickAreaResolver.setAlpha(255);
        int duration = clickAreaResolver.getDuration(pageIndex);

        // Only 65 and 66 (toward getEndPoint) and 1 and 2 (toward getEdgePoint) start a scroll.
        // Any other value only invalidates. The point is passed to Scroller.startScroll as the
        // dx/dy distance, not as an absolute target.
        if (pageIndex != 65 && pageIndex != 66) {
            if (pageIndex == 1 || pageIndex == 2) {
                Point edgePoint = clickAreaResolver.getEdgePoint(pageIndex);
                scroller.startScroll((int) pointF.x, (int) pointF.y, edgePoint.x, edgePoint.y, duration);
            }
        } else {
            Point endPoint = clickAreaResolver.getEndPoint(pageIndex);
            scroller.startScroll((int) pointF.x, (int) pointF.y, endPoint.x, endPoint.y, duration);
        }

        setPercentInvalidate();
        // invalidate may only be called on the UI thread; other threads must use postInvalidate.
        if (DensityUtil.isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    private void jumpToPage(int pageIndex) {
        resetRenderer();
        isMenuLocked = false;
        PointF startPoint = clickAreaResolver.getStartPoint(pageIndex);
        clickAreaResolver.setStart(startPoint.x, startPoint.y, false);
        currentPageIndex = pageIndex;
        clickAreaResolver.setPageIndex(currentPageIndex);

        // The animation begins and ends at the same point around initLayout, so the jump shows no
        // motion.
        clickAreaResolver.beginAnimation(startPoint.x, startPoint.y, false);
        initLayout();
        clickAreaResolver.endAnimation(startPoint.x, startPoint.y, false);
    }

    // ==================== Text Query / Rendering Helpers ====================

    public final int getChapterStart() {
        // Returns 0 when there is no list, no frame in slot 2, or any exception while reading it.
        if (pageList == null) return 0;
        try {
            return ((TextPage) pageList.getFrame(2)).getChapterValue(1);
        } catch (Exception e) {
            return 0;
        }
    }

    public final int getChapterEnd() {
        if (pageList == null) return 0;
        try {
            return ((TextPage) pageList.getFrame(2)).getChapterValue(2);
        } catch (Exception e) {
            return 0;
        }
    }

    public final String getPreviewText() {
        String previewText = "";
        if (pageList == null) return "";
        TextPage frame = (TextPage) pageList.getFrame(2);
        if (frame != null) {
            try {
                HandleResources handleResources = (HandleResources) frame.getTexts().get(0);
                previewText = handleResources.getSubText(handleResources.getCurrentIndex());
                // The preview is capped at 30 characters, and it is empty when the frame cannot be
                // read.
                if (previewText.length() > 30) {
                    previewText = previewText.substring(0, 30);
                }
            } catch (Exception e) {
                ErrorLogger.logError(e);
                previewText = "";
            }
            return previewText;
        }
        return previewText;
    }

    public final String getCurrentText() {
        if (pageList.size() == 0) return "";
        PagePosition pageAt = findLineAt(scrollY, false);
        int i = pageAt.pageIndex;
        // An out-of-range page index from findLineAt gives an empty string instead of an
        // exception.
        if (i < 0 || i >= pageList.size()) return "";
        TextPage page = (TextPage) pageList.getPage(i);
        if (page == null || page.getTexts() == null || page.getTexts().size() == 0) return "";
        LineLocation lineLocation = page.locate(pageAt.offset, readSettings.getContentWidth(),
                lineHeight + lineSpacing);
        int offsetFor = ((HandleResources) page.getTexts().get(lineLocation.lineIndex))
                .getOffsetFor(lineLocation.charIndex);
        return page.textAt(lineLocation.lineIndex, offsetFor);
    }

    public final void recycle() {
        if (bookReader != null) bookReader.close();

        if (pageList != null) {
            // Scroll mode recycles every page in the list; frame mode recycles only slots 0..4.
            // After this pageList is null.
            if (readSettings.getLayoutMode() == 0) {
                for (int i = 0; i < pageList.size(); i++) {
                    if (pageList.getPage(i) != null) ((TextPage) pageList.getPage(i)).recycle();
                }
            } else {
                for (int i = 0; i <= 4; i++) {
                    TextPage frame = (TextPage) pageList.getFrame(i);
                    if (frame != null) frame.recycle();
                }
            }
            pageList.clear();
            pageList = null;
        }
        if (this.clickAreaResolver != null) {
            PageAnimator animator = this.clickAreaResolver;
            this.clickAreaResolver = null;
        }
        bufferPageA = bufferPageB = null;
        textCache = null;
        textCache = new TextCache();
        bookContext = null;
        System.gc();
    }

    public final boolean isPaging() {
        return this.isPaging;
    }

    // ==================== Selection / Hit Testing ====================

    public final void abortScroll() {
        // Does nothing while a settle is in progress. Otherwise it stops the scroller at once and
        // tells the scroll handler with message 1.
        if (this.animatingFlag) return;
        this.isClicked = false;
        this.flinging = false;
        this.scroller.forceFinished(true);
        this.scrollHandler.sendEmptyMessage(1);
    }

    /**
     * Slides the five-frame window one step: [a,b,c,d,e] becomes [b,c,d,e,null]. Frame a is
     * recycled, and slot 4 is left empty for the next page.
     */
    public final void shiftPagesUp() {
        TextPage first = (TextPage) this.pageList.getFrame(0);
        if (first != null) first.recycle();
        // reachedEnd is cleared only when a frame was actually dropped from slot 0.
        if (this.pageList.getFrame(0) != null) this.reachedEnd = false;
        this.pageList.setFrame(null, 0);

        for (int i = 0; i < 4; i++) {
            this.pageList.setFrame((TextPage) this.pageList.getFrame(i + 1), i);
        }
        this.pageList.setFrame(null, 4);
    }

    /**
     * The reverse slide: [a,b,c,d,e] becomes [null,a,b,c,d]. Frame e is recycled, and endReached
     * is cleared only if slot 4 held a frame.
     */
    public final void shiftPagesDown() {
        TextPage last = (TextPage) this.pageList.getFrame(4);
        if (last != null) last.recycle();
        if (this.pageList.getFrame(4) != null) this.endReached = false;
        this.pageList.setFrame(null, 4);

        // The loop runs from the top down so that each frame is copied before its slot is
        // overwritten.
        for (int i = 4; i > 0; i--) {
            this.pageList.setFrame((TextPage) this.pageList.getFrame(i - 1), i);
        }
        this.pageList.setFrame(null, 0);
    }

    // ==================== Gesture Helpers ====================

    public final void settleScroll() {
        // Acts only once the scroller has stopped. The flag it sets makes abortScroll a no-op from
        // then on.
        if (!scroller.isFinished()) return;
        animatingFlag = true;
        // With animations off, the final scroll step and redraw are skipped.
        if (!readSettings.isAnimationDisabled()) {
            computeScroll();
            invalidate();
        }
    }

    public final void clearNoteState() {
        // The pending flip callback is removed before the popup is dismissed, so it cannot fire
        // afterwards.
        if (magnifierPopup != null) {
            removeCallbacks(flipRunnable);
            magnifierPending = false;
            magnifierPopup.dismiss();
        }

        if (autoPageTimer != null) {
            autoPageTimer.cancel();
            autoPageTimer = null;
        }

        // The shared selection is cleared before neighbouring pages are redrawn, so they draw
        // without it.
        if (ApplicationInit.getCurrentSelection() != null) {
            setNoting(false);
            ApplicationInit.setCurrentSelection((SelectionRange) null);
            redrawAdjacentPages();
            invalidate();
        }
    }

    public final void pauseUpdates() {
        this.canFlip = false;
    }

    public final void resumeUpdates() {
        this.canFlip = true;
    }

    /**
     * Prefers a paragraph longer than 20 characters and falls back to any non-empty one; the
     * result is null if neither exists. The break leaves only the paragraph loop, so a later page
     * with a match overwrites an earlier one.
     */
    public final String getCurrentTitle() {
        String text = null;
        if (readSettings.getLayoutMode() == 0) {
            for (int i = 0; i < pageList.size(); i++) {
                TextPage p = (TextPage) pageList.getPage(i);
                if (p != null && p.getTexts() != null && p.getTexts().size() > 0) {
                    for (int j = 0; j < p.getTexts().size(); j++) {
                        StringBuffer curt = ((HandleResources) p.getTexts().get(j)).getText();
                        if (curt != null && curt.length() > 20) {
                            text = curt.toString();
                            break;
                        }
                    }
                }
            }
            if (text == null) {
                for (int i = 0; i < pageList.size(); i++) {
                    TextPage p = (TextPage) pageList.getPage(i);
                    if (p != null && p.getTexts() != null && p.getTexts().size() > 0) {
                        for (int j = 0; j < p.getTexts().size(); j++) {
                            StringBuffer curt = ((HandleResources) p.getTexts().get(j)).getText();
                            if (curt != null && curt.length() > 0) {
                                text = curt.toString();
                                break;
                            }
                        }
                    }
                }
            }
            return text;
        }

        // Frame mode searches the five-slot window, 0 to 4, in the same two passes.
        for (int i = 0; i <= 4; i++) {
            TextPage p = (TextPage) pageList.getFrame(i);
            if (p != null && p.getTexts() != null && p.getTexts().size() > 0) {
                for (int j = 0; j < p.getTexts().size(); j++) {
                    StringBuffer curt = ((HandleResources) p.getTexts().get(j)).getText();
                    if (curt != null && curt.length() > 20) {
                        text = curt.toString();
                        break;
                    }
                }
            }
        }
        if (text == null) {
            for (int i = 0; i <= 4; i++) {
                TextPage p = (TextPage) pageList.getFrame(i);
                if (p != null && p.getTexts() != null && p.getTexts().size() > 0) {
                    for (int j = 0; j < p.getTexts().size(); j++) {
                        StringBuffer curt = ((HandleResources) p.getTexts().get(j)).getText();
                        if (curt != null && curt.length() > 0) {
                            text = curt.toString();
                            break;
                        }
                    }
                }
            }
        }
        return text;
    }

    public final TextCache getTextCache() {
        return textCache;
    }

    public final void clearSelection() {
        bookContext = null;
    }

    public final void pageNext() {
        // isLoading stays set while the page is built, so a call that sees it set returns without
        // building.
        if (!isLoading) {
            isLoading = true;
            buildPage(1);
            isLoading = false;
        }
    }

    public final void refreshInBackground() {
        new RefreshThread(this).start();
    }

    public final boolean isNoting() {
        return this.isFlipDone;
    }

    public final float getTouchDownX() {
        return this.downY;
    }

    public final float getTouchDownY() {
        return this.endY;
    }

    // ==================== Accessors ====================

    public final int getCurrentPageIndex() {
        // Frame mode always reports slot 2 as the current page.
        return readSettings.getLayoutMode() == 0 ? findLineAt(scrollY, true).pageIndex : 2;
    }

    public final SelectionRange getBookmark() {
        return this.bookmark;
    }

    public final void cachePageBitmap() {
        BackgroundManager bm = BackgroundManager.getInstance();
        bm.cache(readSettings.getLayoutMode() == 0 ? getCurrentPage() : (TextPage) pageList.getFrame(2), paint);
        // isCaching stays true until endCachedDraw is called.
        isCaching = true;
    }

    public final void endCachedDraw() {
        isCaching = false;
    }

    // Walks down line by line until the selection end is reached, returns the top of the last line
    public final float fillSelection(SelectionRange range) {
        float endYPos = charOffsetAt(endY);
        float startX = contentLeftMargin + 1;
        int contentLeft = contentLeftMargin;

        long endCharOffset = getCharOffsetAt(startX, endYPos, endYPos);
        TextPage.clearAll();
        int right = viewWidth;
        int bottom = viewHeight;
        if (readSettings.getLayoutMode() == 1) {
            Rect rect = LayoutUtil.getContentRect();
            int rectLeft = rect.left;
            int rectRight = rect.right;
        }
        if (range != null) {
            while (endYPos <= bottom && endCharOffset < range.getEnd()) {
                endYPos += (float) (lineHeight + lineSpacing);
                endCharOffset = getCharOffsetAt(contentLeftMargin + 1, endYPos, endYPos);
            }
        }
        return endYPos - lineHeight;
    }

    // Walks up line by line until the selection start is reached
    public final float findPrevPageX(SelectionRange range, float pageTop) {
        if (pageTop < 0.0F) {
            pageTop = endY;
        }

        float endYPos = charOffsetAt(pageTop);
        float startX = contentLeftMargin + 1;
        int contentLeft = contentLeftMargin;

        long endCharOffset = getCharOffsetAt(startX, pageTop, pageTop);
        if (range != null) {
            while (endYPos >= 0.0F && endCharOffset > range.getStart()) {
                endYPos -= (float) (lineHeight + lineSpacing);
                endCharOffset = getCharOffsetAt(contentLeftMargin + 1, endYPos, endYPos);
            }
            return endYPos;
        }
        return endYPos;
    }

    public final long getCharOffsetAt(float x, float startY, float endYPos) {
        long computeCharOffset;
        if (readSettings.getLayoutMode() == 1) {
            float top = startY - getPaddingTop();
            float bottom = endYPos - getPaddingTop();

            if (pageList != null) {
                TextPage page = (TextPage) pageList.getFrame(2);
                // Only a point inside the vertical bounds of frame 2 is resolved; anything above
                // or below it falls through to -1.
                if (page != null && !(top < page.getTop()) && !(bottom > page.getBottom())) {
                    LineLocation lineLocation = page.locate(top, readSettings.getContentWidth(),
                            lineHeight + lineSpacing);
                    int lineIndex = lineLocation.lineIndex;
                    // locate can report a line outside the page, so the index is clamped into
                    // 0..size-1 before it is read.
                    if (lineIndex < 0) lineIndex = 0;
                    if (lineIndex >= page.getTexts().size()) lineIndex = page.getTexts().size() - 1;

                    int offsetFor = ((HandleResources) page.getTexts().get(lineIndex))
                            .getOffsetFor(lineLocation.charIndex);
                    computeCharOffset = page.packedOffset(lineIndex,
                            page.charIndexAt(lineIndex, offsetFor, x), false);

                    // -1 is kept as the not-found marker. Any other negative packed offset is
                    // turned into its absolute value.
                    if (computeCharOffset < -1L) {
                        computeCharOffset = Math.abs(computeCharOffset);
                    }
                    return computeCharOffset;
                }
            }
            computeCharOffset = -1L;
        } else if (pageList != null && pageList.size() != 0) {
            // In scroll mode the touch y is turned into a document y whose sign follows scrollY.
            // For example, with padding 20 and startY 300, scrollY 100 gives 380 and scrollY -100
            // gives -380.
            float lineY = scrollY <= 0.0F ? scrollY - startY + getPaddingTop()
                    : scrollY + startY - getPaddingTop();
            PagePosition pagePosition = findLineAt(lineY, false);
            TextPage page = (TextPage) pageList.getPage(pagePosition.pageIndex);

            if (pagePosition.pageIndex <= pageList.size() && page != null) {
                // A page with no paragraphs borrows the previous page, except at index 0, where
                // the empty page is used as is.
                if (page.getTexts().size() == 0 && pagePosition.pageIndex != 0) {
                    page = (TextPage) pageList.getPage(pagePosition.pageIndex - 1);
                }

                LineLocation lineLocation = page.locate(pagePosition.offset, readSettings.getContentWidth(),
                        lineHeight + lineSpacing);
                int offsetFor = ((HandleResources) page.getTexts().get(lineLocation.lineIndex))
                        .getOffsetFor(lineLocation.charIndex);
                int charIndexAt = page.charIndexAt(lineLocation.lineIndex, offsetFor, x);
                computeCharOffset = page.packedOffset(lineLocation.lineIndex, charIndexAt, false);

                if (computeCharOffset < -1L) {
                    computeCharOffset = Math.abs(computeCharOffset);
                }
            } else {
                computeCharOffset = -1L;
            }
        } else {
            // An empty page list returns 0 here, not -1, so callers cannot tell "no pages" from
            // offset 0.
            computeCharOffset = 0L;
        }
        return computeCharOffset;
    }

    public final void resetRenderState() {
        drawMode = MODE_NONE;
        isFirstDraw2 = true;
    }

    public final void flipPage(int i) {
        // Uses the same isLoading guard as pageNext, so the two never build at the same time.
        if (!isLoading) {
            isLoading = true;
            loadNextPage(i);
            isLoading = false;
        }
    }

    public final void startPageLoad(int pageId, Handler h) {
        new PageLoadThread(this, pageId, h).start();
    }

    public final void openChapter(long bytePos, int charPos, int pageId) {
        if (readSettings.getLayoutMode() == 1) {
            // Frame mode sizes the page animator from the custom size when set, otherwise from the
            // display. Without full screen, the status bar height is subtracted.
            int vWidth = customWidth == -1
                    ? context.getResources().getDisplayMetrics().widthPixels : customWidth;
            int vHeight = customHeight == -1
                    ? context.getResources().getDisplayMetrics().heightPixels : customHeight;
            if (!readSettings.isFullScreen()) {
                vHeight -= StatusBarUtil.getStatusBarHeight((Activity) context);
            }
            if (clickAreaResolver == null) {
                clickAreaResolver = new PageAnimator(vWidth, vHeight);
            } else {
                clickAreaResolver.setSize(vWidth, vHeight);
            }
        }

        if (lastPageIndex != 0) {
            scrollTo(0, 0);
            lastPageIndex = 0;
        }

        // Nothing is changed if the stream reports no open source.
        if (bookReader.isOpen() == null) return;

        long startOffset;
        try {
            bookName = bookReader.getName();

            // With no page id, a bytePos of -1 steps the stream back 60 from its current position,
            // or rewinds to 0 if it is not past 60. Any other bytePos is seeked to directly.
            if (pageId == 0) {
                if (bytePos == -1L) {
                    if (bookReader.getPosition() > 60L) {
                        bookReader.seek(bookReader.getPosition() - 60L, false);
                        startOffset = 0L;
                    } else {
                        bookReader.seek(0L, true);
                        startOffset = 0L;
                    }
                } else {
                    bookReader.seek(bytePos, true);
                    startOffset = 0L;
                }
            } else {
                bookReader.seek(pageId, true);
                bookReader.advance();
                if (bookReader.getLength() != 0L) bookReader.readNext();
                if (bookReader.getLength() > pageId) bookReader.advance();
                startOffset = bookReader.getLength();
            }

            PanelMetrics.getInstance().setPosition(bookReader.getPosition());
        } catch (Exception e) {
            ErrorLogger.logException(e);
            bookReader = null;
            return;
        }

        recyclePages();

        try {
            // This repeats the 60-step rewind test so that charOffset matches the seek above. On
            // an IOException charOffset keeps its previous value.
            if (bytePos == -1L && bookReader.getPosition() > 60L) {
                charOffset = ((TextStream) bookReader).findOffset(
                        bookReader.getLength(), bookReader.getPosition() - 60L);
            } else if (pageId == 0) {
                charOffset = charPos;
            } else {
                charOffset = ((TextStream) bookReader).findOffset(startOffset, pageId);
            }
        } catch (IOException e) {
            ErrorLogger.logWarning();
        }

        endReached = false;
        // pageTop must take scrollY before scrollY is reset to 0 below.
        pageTop = scrollY;
        lineSpacing = readSettings.getLineSpacing();
        charSpacing = readSettings.getCharSpacing();

        float density = getContext().getResources().getDisplayMetrics().scaledDensity;
        // The font size plus 12, scaled and rounded. For example, scaledDensity 2.0 and font size
        // 18 give 60.5, which becomes 60.
        lineHeight = new Float(density * (readSettings.getFontSize() + 12) + 0.5F).intValue();
        scrollY = 0.0F;

        // The text size uses the same pixel height as lineHeight, so line steps and glyph size
        // stay in step.
        paint.setTextSize(lineHeight);
        paint.setSubpixelText(true);
        paint.setStrokeWidth(1.0F);
        paint.setColor(readSettings.getTextColor());
        paint.setTypeface(FontLoader.getTypeface(readSettings.getFontId()));
    }

    public final void startLoad(Handler handler) {
        new ChapterLoadThread(this, handler).start();
    }

    public final void setBookName(String s) {
        this.bookName2 = s;
    }

    public final boolean scrollByOffset(float delta) {
        boolean consumed = true;
        // Moves only while enabled or loading, and returns true without moving otherwise. It
        // returns false when onDragDelta takes the drag. postInvalidate lets this run off the UI
        // thread.
        if (enabled || isLoading) {
            if (onDragDelta(delta, true)) {
                consumed = false;
            } else {
                scrollY -= delta;
                postInvalidate();
            }
        }
        return consumed;
    }

    // Computes the selection box around the line holding the given character of the given paragraph
    public final boolean locateSelection(long offset, int charIndex) {
        // A repeat call with the same (offset, charIndex) returns false without searching. The
        // pair is stored before the search, so a failed lookup is not retried with the same
        // arguments.
        if (isPageReady() && (this.lastPageId != charIndex || this.lastOffset != offset)) {
            if (reachedEnd && readSettings.getLayoutMode() == 0) {
                // Once the end is reached in scroll mode, scrollY is moved by getTopOffset before
                // positions are measured from it.
                scrollY -= getTopOffset();
            }
            this.lastPageId = charIndex;
            this.lastOffset = offset;
            long paragraphId = -1L;
            TextPage page = null;
            int index;
            int end;
            float top;
            // Scroll mode walks every page, starting from scrollY. Frame mode walks only frames
            // 2..4, starting at the top of the content rectangle plus padding.
            if (readSettings.getLayoutMode() == 0) {
                end = pageList.size();
                top = scrollY;
                index = 0;
            } else {
                top = LayoutUtil.getContentRect().top + getPaddingTop();
                index = 2;
                end = 5;
            }
            for (; index < end; index++) {
                if (pageList != null) {
                    if (readSettings.getLayoutMode() == 0) {
                        page = (TextPage) pageList.getPage(index);
                    } else {
                        page = (TextPage) pageList.getFrame(index);
                    }
                }
                // The search stops at the first missing or not yet laid out page; later pages are
                // never examined.
                if (page == null || !page.isLaidOut()) {
                    break;
                }
                int size = page.getTexts().size();
                for (int line = 0; line < size; line++) {
                    HandleResources paragraph = (HandleResources) page.getTexts().get(line);
                    // Each paragraph is checked only on its first line. A paragraph with no lines
                    // resets the id, so the next line is checked again.
                    if (paragraphId != paragraph.getId()) {
                        paragraphId = paragraph.getId();
                        if (paragraph.getLineCount() == 0) {
                            paragraphId = -1L;
                        }
                        if (paragraph.getId() == offset) {
                            // charIndex equal to the text length is still accepted; only values
                            // past it fail.
                            if (charIndex > paragraph.getText().length()) {
                                ErrorLogger.logWarning();
                                return false;
                            }
                            if (readSettings.getLayoutMode() == 0) {
                                top = pageTopAt(index) + top;
                            }
                            int[] range = paragraph.getLineRange(charIndex);
                            selectLeft = paragraph.getCharX(range[0]);
                            selectTop = page.getLineY(offset, paragraph.lineOf(range[0]),
                                    readSettings.getContentWidth(), lineHeight + lineSpacing) + top;
                            cursorTop = page.getLineY(offset, paragraph.lineOf(charIndex),
                                    readSettings.getContentWidth(), lineHeight + lineSpacing) + top;
                            // A match on a frame after the visible one puts the cursor just below
                            // the view.
                            if (readSettings.getLayoutMode() == 1 && index > 2) {
                                cursorTop = viewHeight + getPaddingTop() + 1;
                            }
                            selectRight = paragraph.getCharX(range[1] + 1);
                            // When the next character has no x (-1) or lies left of the last one,
                            // as at a line wrap, the right edge falls back to the last character's
                            // measured width, capped at viewWidth.
                            if (selectRight == -1.0F || selectRight < paragraph.getCharX(range[1])) {
                                selectRight = paragraph.getCharX(range[1])
                                        + paint.measureText("" + paragraph.getText().charAt(range[1]));
                                if (selectRight >= viewWidth) {
                                    selectRight = viewWidth;
                                }
                            }
                            // The box bottom is the top of the last line plus one full line step.
                            selectBottom = page.getLineY(offset, paragraph.lineOf(range[1]),
                                    readSettings.getContentWidth(), lineHeight + lineSpacing)
                                    + top + lineHeight + lineSpacing;
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }
}
