package com.nd.android.pandareader.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Scroller;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.text.readfile.HandleResources;
import com.nd.android.pandareader.common.PageAnimator;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.nd.android.pandareader.textchunk.TextChunkBuffer;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareaderlib.book.BookStream;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;

public class TextDraw
        extends View
        implements GestureDetector.OnGestureListener {
    /**
     * These statics are computed once, when the class is initialized. Later setting or density
     * changes do not reach them unless they are reassigned.
     */
    public static int bottomMargin = TextMetrics.getBottomMargin();

    public static int SPACE_SMALL = DensityUtil.dipToPx(50.0F);
    public static int SPACE_LARGE = DensityUtil.dipToPx(110.0F);

    /**
     * 翻页绘制模式。
     */
    public static int MODE_NONE = 0;
    public static int MODE_PREV = 1;
    public static int MODE_FLIP = 2;
    public static int MODE_NONE2 = 3;

    public static int marginLeft = DensityUtil.dipToPx((float) ReaderSettings.getInstance().getMarginLeft());

    public static int bottomPadding = DensityUtil.dipToPx((float) ReaderSettings.getInstance().getBottomPadding());

    String bookName;
    PageAnimator pageAnimator;
    private volatile TextPage bufferPageA;
    private volatile TextPage bufferPageB;
    boolean isAnimating;
    private boolean isAnimating3;
    private boolean isHandleLeftDrag;
    boolean isMenuLocked;
    private int currentPageIndex;
    private boolean animating;
    boolean drawFailed;
    private boolean searchPanelShowing;
    PopupWindow magnifierPopup;
    ZoomView magnifierView;
    Bitmap pageBitmap;
    int lineHeight;
    int lineSpacing;
    boolean endReached;
    final byte[] lock = new byte[0];
    Paint paint = new Paint(1);
    BookStream bookReader = null;
    float scrollY = 0.0F;
    int selectionStartLine = -1;
    int viewHeight = -1;
    boolean enabled = true;
    Handler eventHandler = null;
    Handler auxHandler = null;
    int pageHeight = -1;
    PageList pageList = new PageList();
    boolean reachedEnd = false;
    private boolean hasPendingMessage = false;
    boolean flinging = false;
    volatile boolean isLoading = false;
    private boolean firstLayout = true;
    private boolean heShowing = false;
    boolean atEnd = false;
    boolean isClicked = false;
    Context context = null;
    int currentPageIndex0 = 0;
    private boolean heFlagA = false;
    int loadedPageCount = -1;
    private boolean heFlagB = false;
    boolean hasTouch = false;
    boolean isFlipDone = false;
    boolean dragging = false;
    private boolean canFlip = true;
    MotionEvent downEvent = null;
    private Timer autoPageTimer = null;
    private boolean isAutoPaging = false;
    private boolean fling = false;
    boolean isCaching = false;
    private boolean pendingCancel = false;
    private boolean pageEmpty = false;
    Matrix matrix = new Matrix();
    boolean animatingFlag = false;
    private boolean isHandleRightDrag = false;
    private BitmapDrawable bgDrawable = null;
    private BitmapDrawable magnifierUp = null;
    private int scrollSteps = 0;
    private int drawMode = TextDraw.MODE_NONE;
    private ArrayList allPages = null;
    Handler scrollHandler = new TextDrawHandler(this);
    ReaderSettings settings = ReaderSettings.getInstance();
    Scroller scroller;
    private String fontName;
    private String fontPath;
    private int noteArgInt;

    /**
     * 从当前阅读位置开始收集文本片段，每次最多 256 个字符。
     */
    public final boolean fillTextChunks(TextChunkBuffer buffer) {
        // Returns false without touching the buffer when the buffer or page list is null. It also
        // returns false in read mode 0 when there are no pages. Read mode 1 is allowed through
        // with an empty list because it reads slots instead.
        if (buffer != null && this.pageList != null && (this.settings.getReadMode() == 1 || this.pageList.size() != 0)) {
            long startOffset;
            int startPage;
            int startIndex;
            // An empty buffer starts at the current reading position. A non-empty buffer resumes
            // from its last recorded offset and index, and is cleared first so it then holds only
            // the new chunks. In read mode 0 the rescan begins at page 0, and the file-offset test
            // below skips the earlier lines.
            if (!buffer.hasChunks()) {
                if (this.settings.getReadMode() == 0) {
                    PagePosition pagePosition = this.findLineAt(this.scrollY - 1.0F, true);
                    startPage = pagePosition.pageIndex;
                    LineLocation lineLocation = ((TextPage) this.pageList.get(startPage)).findLine(pagePosition.offset, this.settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    HandleResources line = (HandleResources) ((TextPage) this.pageList.get(startPage))
                            .getLines().get(lineLocation.lineIndex);
                    startOffset = line.getFileOffset();
                    startIndex = line.toTextIndex(lineLocation.charIndex);
                } else {
                    startOffset = ((HandleResources) ((TextPage) this.pageList.getSlot(2)).getLines().get(0)).getFileOffset();
                    startIndex = ((HandleResources) ((TextPage) this.pageList.getSlot(2)).getLines().get(0)).getFirstTextIndex();
                    startPage = 0;
                }
            } else {
                startOffset = buffer.getLastOffset();
                startIndex = buffer.getLastIndex();
                buffer.clear();
                startPage = 0;
            }
            int total = 0;
            long lastOffset = 0L;
            int lastBreak = 0;
            boolean full = false;
            int endPage;
            if (this.settings.getReadMode() == 0) {
                endPage = this.pageList.size();
            } else {
                // Read mode 1 always walks slots 2 to 4, whatever start page was chosen above.
                endPage = 5;
                startPage = 2;
            }
            for (int pageIndex = startPage; !full && pageIndex < endPage; pageIndex++) {
                TextPage page;
                if (this.settings.getReadMode() == 0) {
                    page = (TextPage) this.pageList.get(pageIndex);
                } else {
                    page = (TextPage) this.pageList.getSlot(pageIndex);
                    // Collection stops at the first empty or unloaded slot, so text never runs
                    // across a gap.
                    if (page == null || !page.isLoaded()) {
                        break;
                    }
                }
                int size = page.getLines().size();
                for (int lineIndex = 0; !full && lineIndex < size; lineIndex++) {
                    HandleResources line = (HandleResources) page.getLines().get(lineIndex);
                    // 跨页接续的段落跳过首个字符
                    int skip;
                    // A later page's first line continues the previous page's paragraph only when
                    // it has the same file offset as the last line of that page. Its start index
                    // must also be one past that line's break, or that line must have had no break
                    // (-1). This applies only in read mode 1 with merged paragraphs.
                    if (this.settings.getReadMode() == 1 && this.settings.isMergeParagraph() && pageIndex != startPage && lineIndex == 0
                            && lastOffset == line.getFileOffset() && (lastBreak - 1 == line.getStartIndex() || lastBreak == -1)) {
                        skip = 1;
                    } else {
                        skip = 0;
                    }
                    // Lines before startOffset are passed over, as are lines containing U+001E. So
                    // are lines with no characters left after the skipped one.
                    if (line.getFileOffset() >= startOffset && line.getText().indexOf("\u001e") == -1 && line.getCharCount() - line.getStartIndex() > skip) {
                        // lastOffset and lastBreak are taken only from the last line of each page.
                        // The continuation check above compares the next page's first line against
                        // them.
                        if (lineIndex == size - 1) {
                            lastOffset = line.getFileOffset();
                            lastBreak = line.getBreakIndex();
                        }
                        // A startIndex of -1 means the chunk starts at the line's first text
                        // character, after any skipped character. Only the first collected line
                        // can begin at a resumed index, because startIndex goes back to -1 after
                        // every taken line.
                        if (startIndex == -1) {
                            startIndex = line.toTextIndex(skip + line.getStartIndex());
                        }
                        // For a line with a break index, text is taken only up to the break. If
                        // startIndex already lies at or past the break, the line adds nothing.
                        if (line.getBreakIndex() == -1 || startIndex < line.toTextIndex(line.getBreakIndex())) {
                            int endIndex;
                            // The 256-character cap spans all lines of one fill. For example, with
                            // total at 200 and startIndex at 10, the cut is sought at the word
                            // bound of index 66. If that bound is not past startIndex, the cut is
                            // made at 66 exactly. Setting full ends both loops.
                            if (line.countFrom(startIndex) + total > 256) {
                                endIndex = line.getWordBounds(startIndex + 256 - total)[0];
                                if (endIndex <= startIndex) {
                                    endIndex = startIndex + 256 - total;
                                }
                                full = true;
                            } else if (line.getBreakIndex() == -1) {
                                endIndex = line.getText().length();
                            } else {
                                endIndex = line.toTextIndex(line.getBreakIndex());
                            }
                            total += endIndex - startIndex;
                            if (startIndex < endIndex) {
                                if (startIndex < 0 || endIndex > line.getText().length()) {
                                    startIndex = 0;
                                    endIndex = line.getText().length() - 1;
                                }
                                buffer.add(line.getFileOffset(), line.getText().substring(startIndex, endIndex), startIndex, endIndex);
                            }
                            startIndex = -1;
                        }
                    }
                }
            }
            // In the resume case the buffer was just cleared, so false means nothing was found
            // after the previous end.
            return buffer.hasChunks();
        }
        return false;
    }

    /**
     * Without force, the first pending state found consumes the call. With force, every pending
     * state is handled in this order and the page turn still follows. Always returns true.
     */
    public final boolean refreshPending(boolean force) {
        if (this.isHandleLeftDrag) {
            this.eventHandler.sendEmptyMessage(-6);
            if (!force) {
                return true;
            }

        }
        if (this.isHandleRightDrag) {
            this.eventHandler.sendEmptyMessage(-8);
            if (!force) {
                return true;
            }

        }
        if (this.isAnimating3) {
            this.eventHandler.sendEmptyMessage(-2);
            if (!force) {
                return true;
            }

        }
        if (this.heShowing) {
            this.eventHandler.sendEmptyMessage(-2);
            this.eventHandler.sendEmptyMessage(-1);
            this.eventHandler.sendEmptyMessage(-5);
            this.heShowing = false;
            if (!force) {
                return true;
            }

        }
        if (this.heFlagA) {
            handlePrevPage();
            if (!force) {
                return true;
            }
        }
        if (this.heFlagB) {
            handleNextPage();
            if (!force) {
                return true;
            }
        }
        try {
            // context must be a BaseActivity. A failed cast or any other exception here is logged,
            // not thrown.
            if ((this.settings.isFlipAnimation()) && (((BaseActivity) this.context).isEnable())) {
                jumpToPage(2);
                if (isLayoutReady()) {
                    this.isClicked = true;
                    startPageTurn(2);
                }

            } else {
                // isMenuLocked is true only for the duration of the isLayoutReady() call.
                this.isMenuLocked = true;
                isLayoutReady();
                this.isMenuLocked = false;
            }

        } catch (Exception localException) {
            ErrorLogger.e(localException);
        }
        return true;
    }

    public final int getViewHeight() {
        return this.viewHeight;
    }

    public final String getBookName() {
        return this.bookName;
    }

    public final long getPageStartOffset() {
        long offset;
        if (this.settings.getReadMode() == 1) {
            if (this.pageList != null) {
                TextPage page = (TextPage) this.pageList.getSlot(2);
                if (page != null && page.getLines() != null) {
                    // Read mode 1 returns the offset of the first line of slot 2 at its start
                    // index. Returns 0 when slot 2 is missing.
                    HandleResources first = (HandleResources) page.getLines().getFirst();
                    return first.getOffsetAt(first.getStartIndex());
                }
            }
            offset = 0L;
        } else if (this.pageList != null && this.pageList.size() != 0) {
            PagePosition pagePosition = this.findLineAt(this.scrollY, false);
            int pageIndex = pagePosition.pageIndex;
            if (pageIndex >= 0 && pageIndex < this.pageList.size() && this.pageList.get(pageIndex) != null) {
                // An empty page takes its offset from the last character of the page before it.
                if (((TextPage) this.pageList.get(pageIndex)).getLines().size() == 0) {
                    HandleResources last = (HandleResources) ((TextPage) this.pageList.get(pageIndex - 1)).getLines().getLast();
                    offset = last.getOffsetAt(last.getCharCount() - 1);
                } else {
                    LineLocation lineLocation = ((TextPage) this.pageList.get(pageIndex)).findLine(pagePosition.offset, this.settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    offset = ((HandleResources) ((TextPage) this.pageList.get(pageIndex)).getLines().get(lineLocation.lineIndex)).getOffsetAt(lineLocation.charIndex);
                }
            } else {
                offset = 0L;
            }
        } else {
            offset = 0L;
        }
        return offset;
    }

    public final long getLineStartOffset() {
        long offset;
        if (this.settings.getReadMode() == 1) {
            TextPage page = (TextPage) this.pageList.getSlot(2);
            // Unlike getPageStartOffset, this uses character 0 of the line, not its start index.
            offset = page != null ? ((HandleResources) page.getLines().getFirst()).getOffsetAt(0) : 0L;
        } else if (this.pageList != null && this.pageList.size() != 0) {
            PagePosition pagePosition = this.findLineAt(this.scrollY, false);
            int pageIndex = pagePosition.pageIndex;
            if (pageIndex >= 0 && pageIndex < this.pageList.size() && this.pageList.get(pageIndex) != null) {
                if (((TextPage) this.pageList.get(pageIndex)).getLines().size() == 0) {
                    offset = ((HandleResources) ((TextPage) this.pageList.get(pageIndex - 1)).getLines().getLast()).getOffsetAt(0);
                } else {
                    LineLocation lineLocation = ((TextPage) this.pageList.get(pageIndex)).findLine(pagePosition.offset, this.settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    offset = ((HandleResources) ((TextPage) this.pageList.get(pageIndex)).getLines().get(lineLocation.lineIndex)).getOffsetAt(0);
                }
            } else {
                offset = 0L;
            }
        } else {
            offset = 0L;
        }
        return offset;
    }

    public final long getNextCharOffset() {
        long offset;
        if (this.settings.getReadMode() == 1) {
            if (this.pageList != null) {
                TextPage page = (TextPage) this.pageList.getSlot(2);
                if (page != null) {
                    HandleResources first = (HandleResources) page.getLines().getFirst();
                    // A non-text line gives its end offset. If only one character remains on the
                    // first line, the second line's start is used. With no second line the result
                    // is 0.
                    if (first.isNonText()) {
                        return first.getEndOffset();
                    }
                    if (first.getCharCount() - first.getStartIndex() > 1) {
                        return first.getOffsetAt(first.getStartIndex() + 1);
                    }
                    if (page.getLines().size() > 1) {
                        HandleResources second = (HandleResources) page.getLines().get(1);
                        return second.getOffsetAt(second.getStartIndex());
                    }
                }
            }
            offset = 0L;
        } else if (this.pageList != null && this.pageList.size() != 0) {
            PagePosition pagePosition = this.findLineAt(this.scrollY, false);
            int pageIndex = pagePosition.pageIndex;
            if (pageIndex >= 0 && pageIndex < this.pageList.size()) {
                if (((TextPage) this.pageList.get(pageIndex)).getLines().size() == 0) {
                    HandleResources last = (HandleResources) ((TextPage) this.pageList.get(pageIndex - 1)).getLines().getLast();
                    offset = last.getOffsetAt(last.getCharCount() - 1);
                } else {
                    LineLocation lineLocation = ((TextPage) this.pageList.get(pageIndex)).findLine(pagePosition.offset, this.settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    HandleResources line = (HandleResources) ((TextPage) this.pageList.get(pageIndex)).getLines().get(lineLocation.lineIndex);
                    // When the next character would fall past the line, the line's end offset is
                    // used instead.
                    offset = line.isNonText() ? line.getEndOffset()
                            : lineLocation.charIndex + 1 < line.getCharCount() ? line.getOffsetAt(lineLocation.charIndex + 1) : line.getEndOffset();
                }
            } else {
                offset = 0L;
            }
        } else {
            offset = 0L;
        }
        return offset;
    }

    public final boolean isDrawFailed() {
        return this.drawFailed;
    }

    public final boolean isLoading() {
        return this.isLoading;
    }

    public final boolean isClicked() {
        return this.isClicked;
    }

    public final boolean isFlinging() {
        return this.flinging;
    }

    public final boolean isAnimating() {
        return this.isAnimating;
    }

    public final boolean isAnimating3() {
        return this.isAnimating3;
    }

    /**
     * True only when no page-turn draw mode is active, in read mode 1 with flip animation on.
     */
    public final boolean isPageTurnIdle() {
        return this.drawMode == MODE_NONE && this.settings.getReadMode() == 1 && this.settings.isFlipAnimation();
    }

    /**
     * Unlike refreshPending, only the first pending state is handled. The page turn uses direction
     * 1 and does not check BaseActivity.isEnable().
     */
    public final boolean refreshPendingPrev() {
        if (this.isHandleLeftDrag) {
            this.eventHandler.sendEmptyMessage(-6);
        } else if (this.isHandleRightDrag) {
            this.eventHandler.sendEmptyMessage(-8);
        } else if (this.isAnimating3) {
            this.eventHandler.sendEmptyMessage(-2);
        } else if (this.heShowing) {
            this.eventHandler.sendEmptyMessage(-2);
            this.eventHandler.sendEmptyMessage(-1);
            this.eventHandler.sendEmptyMessage(-5);
            this.heShowing = false;
        } else if (this.heFlagA) {
            handlePrevPage();
        } else if (this.heFlagB) {
            handleNextPage();
        } else {
            try {
                if (this.settings.isFlipAnimation()) {
                    jumpToPage(1);
                    if (isPrevLayoutReady()) {
                        this.isClicked = true;
                        startPageTurn(1);
                    }
                } else {
                    this.isMenuLocked = true;
                    isPrevLayoutReady();
                    this.isMenuLocked = false;
                }
            } catch (Exception localException) {
                ErrorLogger.e(localException);
            }
        }
        return true;
    }

    public final boolean hasPendingMessage() {
        return this.hasPendingMessage;
    }

    public final boolean isAnimatingPage() {
        return this.animating;
    }

    public final void recyclePages2() {
        if (this.allPages != null) {
            int count = allPages.size();

            for (int i = 0; i < count; ++i) {
                ((TextPage) allPages.get(i)).release();
            }
            return;
        }
    }

    public final void releaseResources() {
        if ((this.pageBitmap != null) && (!this.pageBitmap.isRecycled())) {
            this.pageBitmap.recycle();
        }
        // Clearing the callback stops the drawable from holding on to this view.
        if (this.bgDrawable != null) {
            this.bgDrawable.setCallback(null);
            this.bgDrawable = null;
        }
        if (this.magnifierUp != null) {
            this.magnifierUp.setCallback(null);
            this.magnifierUp = null;
        }
        this.magnifierView = null;
        this.magnifierPopup = null;
        recyclePages2();
    }

    public final boolean isNoPages() {
        // Read mode 1 checks only slot 2.
        return ReaderSettings.getInstance().getReadMode() == 0
                ? this.pageList == null || this.pageList.size() == 0
                : this.pageList.getSlot(2) == null;
    }

    public final boolean hasFewChars() {
        int charCount = 0;
        if (this.pageList != null) {
            TextPage page;
            LinkedList lines;
            int pageSize;
            if (this.settings.getReadMode() == 1) {
                for (int pageIndex = 0; pageIndex <= 4; pageIndex++) {
                    page = (TextPage) this.pageList.getSlot(pageIndex);

                    if (page != null) {
                        lines = page.getLines();

                        if (lines != null) {
                            pageSize = lines.size();

                            for (int lineIndex = 0; lineIndex < pageSize; lineIndex++)
                                if (!((HandleResources) lines.get(lineIndex)).isNonText())
                                    charCount += ((HandleResources) lines.get(lineIndex)).getText().length();
                        }
                    }
                }
            } else {
                for (int pageIndex = 0; pageIndex < this.pageList.size(); pageIndex++) {
                    page = (TextPage) this.pageList.get(pageIndex);

                    if (page != null) {
                        lines = page.getLines();

                        if (lines != null) {
                            pageSize = lines.size();

                            for (int lineIndex = 0; lineIndex < pageSize; lineIndex++)
                                if (!((HandleResources) lines.get(lineIndex)).isNonText())
                                    charCount += ((HandleResources) lines.get(lineIndex)).getText().length();
                        }
                    }
                }
            }

        }

        // With a null page list the count stays 0, so this returns true. Non-text lines never
        // count toward the 10.
        return (charCount < 10);
    }

    public final int getLineCount() {
        // Returns drawMode, one of the MODE_ values.
        return this.drawMode;
    }

    public final void switchMode(int direction) {
        if (this.allPages == null) {
            this.allPages = new ArrayList<>();
        }
        // Slot pages are reused when present. Pages created here are kept in allPages so
        // recyclePages2 can release them.
        if (this.pageList.getSlot(0) != null) {
            this.bufferPageB = ((TextPage) this.pageList.getSlot(0));
        } else {
            int startLine = this.selectionStartLine;
            getContentTop();
            int height = this.pageHeight;
            this.bufferPageB = new TextPage(startLine, height);
            this.allPages.add(this.bufferPageB);
        }
        this.bufferPageB.reset();
        this.bufferPageA = ((TextPage) this.pageList.getSlot(2));

        if (this.bufferPageA == null) {
            int startLine = this.selectionStartLine;
            getContentTop();
            int height = this.pageHeight;
            this.bufferPageA = new TextPage(startLine, height);
            this.bufferPageA.reset();
            this.allPages.add(this.bufferPageA);
        }
        resetRenderer();
        this.isMenuLocked = false;

        // A complete touch down, move and up at the corner for this direction starts the animator
        // as if the user had flipped from that corner.
        if (this.pageAnimator != null) {
            PointF pf = this.pageAnimator.getCornerPoint(direction);
            this.pageAnimator.touchDown(pf.x, pf.y, false);

            this.currentPageIndex = direction;

            this.pageAnimator.setDirection(this.currentPageIndex);

            this.pageAnimator.touchMove(pf.x, pf.y, false);

            this.pageAnimator.touchUp(pf.x, pf.y, false);
        }
        // Direction 2 selects MODE_PREV; any other direction selects MODE_FLIP. computeScroll
        // reads this mode to decide when to send its message.
        if (direction == 2) {
            this.drawMode = MODE_PREV;
        } else {
            this.drawMode = MODE_FLIP;
        }
        startPageTurn(direction);
    }

    public final boolean onDragDelta(float delta) {
        boolean result;

        // While disabled and not loading, every drag is consumed without moving.
        if (!this.enabled && !this.isLoading) {
            result = true;
        } else if (this.handleFling(delta, true)) {
            result = false;
        } else {
            if (this.searchPanelShowing) {
                Message localMessage = new Message();
                localMessage.what = 115;
                this.eventHandler.sendMessage(localMessage);
            }

            if (delta > 0.0F) {
                if (this.atEnd && (int) this.scrollY <= -getLineTopY(pageList.size() - 1)) {
                    result = true;
                } else {
                    if ((delta > 4.0F) && (this.reachedEnd)) {
                        this.eventHandler.sendEmptyMessage(-5);
                    }
                    if (isAtEnd()) {
                        // At the end, message 1 goes to both handlers only for a drag over 4 px,
                        // or always when scroll turn mode is 0.
                        if ((delta > 4.0F) || (ReaderSettings.getInstance().getScrollTurnMode() == 0)) {
                            this.eventHandler.sendEmptyMessage(1);
                            this.scrollHandler.sendEmptyMessage(1);
                        }
                        result = false;
                    } else {
                        this.scrollSteps += 1;
                        // scrollSteps counts consecutive forward moves, capped at 2. It jumps
                        // straight to 2 on a move over 30 px or when the view is more than 50 px
                        // past the top of the second-to-last page. Loading further pages needs
                        // scrollSteps above 1, so one small drag never starts a load.
                        if ((this.scrollSteps > 2) || (delta > 30.0F) || (this.scrollY + getLineTopY(pageList.size() - 2) < -50.0F)) {
                            this.scrollSteps = 2;
                        }
                        this.scrollY -= delta;
                        if (this.endReached) {
                            this.scrollHandler.sendEmptyMessage(0);
                            result = true;
                        } else {
                            if (((int) this.scrollY <= -getLineTopY(pageList.size() - 2)) && (this.scrollSteps > 1) && (!this.isLoading)) {
                                this.startLoad((Handler) null);
                            }
                            // On reaching the last page index, scrollY is pinned to that page's
                            // top and atEnd is set. Further forward drags are then swallowed at
                            // the check above until a backward drag clears atEnd.
                            if (this.getCurrentPageIndex() == pageList.size() - 1) {
                                this.scrollY = -getLineTopY(pageList.size() - 1);
                                this.isClicked = false;
                                this.atEnd = true;
                                this.abortScroll();
                                this.scrollHandler.sendEmptyMessage(0);
                                result = true;
                            } else {
                                this.scrollHandler.sendEmptyMessage(0);
                                result = true;
                            }
                        }
                    }
                }
            } else if (delta < 0.0F) {
                this.atEnd = false;
                if ((delta < -4.0F) && (this.endReached)) {
                    this.eventHandler.sendEmptyMessage(-1);
                }
                // Going backward with reachedEnd set, scrollY never passes the first page's top
                // offset.
                if ((this.scrollY >= -((TextPage) this.pageList.getFirst()).getTopOffset()) && (this.reachedEnd)) {
                    this.scrollY = -((TextPage) this.pageList.getFirst()).getTopOffset();
                    this.isClicked = false;
                    this.abortScroll();
                    this.scrollHandler.sendEmptyMessage(0);
                    result = true;
                } else {
                    this.scrollSteps -= 1;
                    // Backward mirror of the forward rule: the count is capped at -2, and a
                    // backward load needs it below -1.
                    if ((this.scrollSteps < -2) || (delta < -30.0F) || (this.scrollY + getLineTopY(2) > 50.0F)) {
                        this.scrollSteps = -2;
                    }
                    this.scrollY -= delta;
                    if ((this.scrollY >= -getLineTopY(2)) && (this.scrollSteps < -1) && (!this.isLoading)) {
                        if (this.reachedEnd) {
                            this.scrollHandler.sendEmptyMessage(0);
                            return true;
                        }
                        startPageLoad(1, null);
                    } else if (this.scrollY >= -getLineTopY(1)) {
                        if (this.reachedEnd) {
                            this.scrollHandler.sendEmptyMessage(0);
                            return true;
                        }
                        return true;
                    }
                    this.scrollHandler.sendEmptyMessage(0);
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    public final float getPageOffset(float y) {
        float result = 0.0F;
        LineInfo lineInfo;

        if (ReaderSettings.getInstance().getReadMode() == 0) {
            lineInfo = this.getPageForY(scrollY - y);
        } else {
            lineInfo = this.getPageForY(y);
        }
        if (lineInfo != null && !lineInfo.invalid) {
            float contentY = y - getPaddingTop();

            // A y below the page is moved to half a line above the page bottom.
            if (contentY > pageHeight) {
                contentY = pageHeight - (lineHeight + lineSpacing) / 2;
            }

            if (ReaderSettings.getInstance().getReadMode() != 0) {
                TextPage page = (TextPage) pageList.getSlot(2);

                if ((page.getContentHeight() > pageHeight) && (contentY > page.getContentHeight() - lineHeight + lineSpacing)) {
                    contentY = page.getContentHeight() - lineHeight + lineSpacing;
                }
                LineLocation lineLocation = page.findLine(contentY, this.settings.getParagraphSpacing(), lineHeight + lineSpacing);
                result = lineLocation.y;
                // 逐像素上移，直到该行完整落在页面内
                while (lineHeight + result > pageHeight) {
                    contentY -= 1.0F;
                    lineLocation = page.findLine(contentY, this.settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    result = lineLocation.y;
                    if (page.getTopOffset() > lineHeight) {
                        float topOffset = page.getTopOffset();
                        result = lineLocation.y + topOffset;
                    }
                }
            } else {
                PagePosition pagePosition = this.findLineAt(scrollY - contentY, false);
                int pageIndex = pagePosition.pageIndex;

                if ((pageIndex >= 0) && (pageIndex < pageList.size()) && (pageList.get(pageIndex) != null) && (((TextPage) pageList.get(pageIndex)).getLines().size() != 0)) {
                    LineLocation lineLocation = ((TextPage) pageList.get(pageIndex)).findLine(pagePosition.offset, this.settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    float pageTop = this.scrollY + getLineTopY(pageIndex);
                    result = lineLocation.y + pageTop;

                    while ((lineHeight + result) > pageHeight) {
                        contentY -= 1.0F;

                        // Once contentY goes below 0 the result is 0.
                        if (contentY < 0.0F) {
                            result = 0.0F;
                            continue;
                        }

                        result = this.getPageOffset(contentY);
                    }
                }
            }
        }

        return result;
    }

    public final boolean isReachedEnd() {
        return this.reachedEnd;
    }

    @Override
    public void computeScroll() {
        // Runs only in read mode 1 with flip animation, and only while the scroller is still
        // moving.
        if ((this.settings.getReadMode() == 1) && (this.settings.isFlipAnimation()) && (this.scroller.computeScrollOffset())) {
            int currX = this.scroller.getCurrX();
            int currY = this.scroller.getCurrY();
            // Each animation sends its handler message once, when the scroller crosses a third of
            // finalX. For example, with finalX 900 this happens at currX 300: at or below it for
            // MODE_PREV, at or above it for MODE_FLIP. drawMode then becomes MODE_NONE2 so the
            // message is not sent again.
            if ((currX <= this.scroller.getFinalX() / 3) && (this.drawMode == MODE_PREV)) {
                this.eventHandler.sendEmptyMessage(1);
                this.drawMode = MODE_NONE2;
            } else if ((currX >= this.scroller.getFinalX() / 3) && (this.drawMode == MODE_FLIP)) {
                this.eventHandler.sendEmptyMessage(5);
                this.drawMode = MODE_NONE2;
            }

            this.pageAnimator.touchMove(currX, currY, false);

            boolean finished = this.scroller.isFinished();

            // Reaching the final point counts as finished even when isFinished() is still false.
            // Aborting makes the next computeScrollOffset() return false, so this block stops
            // running.
            if ((currX == this.scroller.getFinalX()) && (currY == this.scroller.getFinalY())) {
                this.scroller.abortAnimation();

                finished = true;
            }
            if (finished) {
                // After an animation ends on a slot 2 page marked as the end, slots 3 and 4 are
                // released and emptied before flipPage runs. The end mark then moves to
                // reachedEnd.
                if (!this.endReached && (this.settings.getReadMode() == 1)) {
                    TextPage textPage = (TextPage) pageList.getSlot(2);

                    if ((textPage != null) && (textPage.isEnd())) {
                        TextPage nextPage = (TextPage) pageList.getSlot(3);
                        if (nextPage != null) {
                            nextPage.release();
                        }
                        pageList.setSlot(null, 3);

                        TextPage afterNextPage = (TextPage) pageList.getSlot(4);
                        if (afterNextPage != null) {
                            afterNextPage.release();
                        }
                        pageList.setSlot(null, 4);

                        this.flipPage(2);
                        this.flipPage(3);
                        textPage.setEnd(false);
                        this.reachedEnd = true;
                    }
                }

                this.animatingFlag = false;
                this.isClicked = false;
            }

            // Redraws on every frame while the scroller runs.
            this.setPercentInvalidate();
            this.postInvalidate();
        }
    }

    public final float getPageRemainder() {
        float result;

        try {
            PagePosition pagePosition = this.findLineAt(scrollY, true);

            // Distance from scrollY to the next line position on the current page. A
            // NullPointerException is logged and yields 0.
            result = ((TextPage) pageList.get(pagePosition.pageIndex)).getNextLineY(pagePosition.offset, settings.getParagraphSpacing(), lineHeight + lineSpacing, lineHeight) - pagePosition.offset;
        } catch (NullPointerException e) {
            ErrorLogger.e(e);

            result = 0.0F;
        }

        return result;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }
}
