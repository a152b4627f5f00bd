package com.nd.android.pandareader.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.TextCache;
import com.nd.android.pandareader.bookread.text.readfile.HandleResources;
import com.nd.android.pandareader.common.LayoutUtil;
import com.nd.android.pandareader.common.PageAnimator;
import com.nd.android.pandareader.favorite.model.SelectionRange;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareaderlib.parser.BookReader;
import com.nd.android.pandareaderlib.util.LogUtil;
import java.util.LinkedList;

public class TextDraw extends View implements GestureDetector.OnGestureListener {
    /**
     * Static fields are computed once, when the class loads. Later setting changes do not reach
     * them unless they are reassigned.
     */
    public static int bottomMargin = PageMetrics.getBottomMargin();
    public static int SPACE_SMALL = DensityUtil.dipToPx(50.0F);
    public static int SPACE_LARGE = DensityUtil.dipToPx(110.0F);
    public static int PRELOAD_PAGES = 2;
    public static int marginLeft = DensityUtil.dipToPx((float) ReaderSettings.getInstance().getMarginLeft());
    PageAnimator clickAreaResolver;
    boolean isAnimating;
    boolean isAnimating2;
    private boolean menuLongPressPending;
    private boolean isHandleLeftDrag;
    boolean isMenuLocked;
    private int currentPageIndex;
    int lineHeight;
    int lineSpacing;
    boolean endReached;
    /**
     * An empty array used only as a monitor for locking.
     */
    final byte[] lock = new byte[0];
    Paint paint = new Paint(1);
    float layoutTop = 0.0F;
    BookReader bookReader = null;
    float scrollY = 0.0F;
    int viewWidth = -1;
    int viewHeight = -1;
    boolean enabled = true;
    Handler eventHandler = null;
    int pageHeight = -1;
    PageList pageList = new PageList();
    PageStyle pageStyle = null;
    boolean startReached = false;
    String searchKeyword = null;
    volatile boolean isLoading = false;
    private boolean heShowing = false;
    boolean isClicked = false;
    private boolean heFlagA = false;
    int appendedPageCount = -1;
    private boolean heFlagB = false;
    Matrix matrix = new Matrix();
    boolean animatingFlag = false;
    private boolean isHandleRightDrag = false;
    private TextCache textCache = new TextCache();
    private PointF downPoint = new PointF();
    private int firstVisibleIndex = -1;
    private int secondVisibleIndex = -1;
    ReaderSettings settings = ReaderSettings.getInstance();
    private String savedText;
    private String savedNote;
    String bookPath;

    private String getTextAt(float x, float y) {
        String text;
        // In page mode 1, the current page is slot 2 of the page list. y is taken relative to the
        // padding and the content rect top.
        if (settings.getPageMode() == 1) {
            try {
                if (pageList == null) {
                    text = "";
                } else {
                    TextPage page = (TextPage) pageList.getPageAt(2);
                    if (page != null) {
                        float offY = y - (getPaddingTop() + LayoutUtil.getContentRect().top);
                        text = page.getWordAt(page.findLine(offY, settings.getParagraphSpacing(), lineHeight + lineSpacing).lineIndex, x, offY);
                    } else {
                        text = "";
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
                text = "";
            }
        } else if (pageList != null && pageList.getLastPosition() == 0) {
            text = null;
        } else {
            float offY = y - getPaddingTop();
            // In scroll mode, the view-relative y is combined with scrollY. Which way it is
            // combined depends on the sign of scrollY, and the result is used to locate a page and
            // a line.
            PagePosition pos = this.findLineAt(scrollY <= 0.0F ? scrollY - offY : offY + scrollY, false);
            int pagePosition = pos.pagePosition;
            // A position at or past the last loaded position yields null.
            if (pagePosition < pageList.getLastPosition() && pageList.getPage(pagePosition) != null) {
                LineLocation location = ((TextPage) pageList.getPage(pagePosition)).findLine(pos.lineTop,
                        settings.getParagraphSpacing(), lineHeight + lineSpacing);
                text = ((TextPage) pageList.getPage(pagePosition)).getWordAt(location.lineIndex, x, pos.lineTop);
            } else {
                text = null;
            }
        }
        return text;
    }

    private void drawPage(Canvas canvas) {
        canvas.save();
        float height = 0;
        float top = 0;
        // Pages whose top lies within two screens (plus margins) below the view top are flagged as
        // in bounds. Every other page is flagged out of bounds.
        int maxHeight = 2 * (this.viewHeight + bottomMargin);
        secondVisibleIndex = firstVisibleIndex = -1;
        int i = 0;
        // The page list holds five slots. Pages are stacked by their heights, starting at scrollY.
        for (; i < 5; i++) {
            // An empty slot ends drawing. The later slots still get their in-bounds flag updated,
            // and none of them is drawn.
            if (this.pageList.getPage(i) == null) {
                for (int j = i + 1; j < 5; j++) {
                    if (this.pageList.getPage(j) != null) {
                        float h = ((TextPage) pageList.getPage(j)).getHeight();

                        if (top + scrollY >= 0 && top + scrollY <= maxHeight) {
                            ((TextPage) pageList.getPage(j)).setInBounds(true);
                        } else
                            ((TextPage) pageList.getPage(j)).setInBounds(false);
                        top += h;
                    }
                }
                break;
            }
            float h = ((TextPage) pageList.getPage(i)).getHeight();
            // A page is drawn only if its bottom edge lies below the view top.
            if (scrollY > -(top + h)) {
                ((TextPage) this.pageList.getPage(i)).draw(canvas, this.scrollY + top + marginLeft, this.paint);
                if (this.scrollY + top >= 0 && top + scrollY <= maxHeight) {
                    ((TextPage) pageList.getPage(i)).setInBounds(true);
                } else
                    ((TextPage) pageList.getPage(i)).setInBounds(false);

                // a page cut off at the top only counts with its visible part
                if (top + scrollY < 0.01) {
                    height = top + scrollY + ((TextPage) pageList.getPage(i)).getHeight() + height;
                } else {
                    height = ((TextPage) pageList.getPage(i)).getHeight() + height;

                }
                // These record the first and second page drawn, in slot order. Both are reset to
                // -1 before each pass.
                if (firstVisibleIndex == -1) {
                    firstVisibleIndex = i;
                } else if (secondVisibleIndex == -1) {
                    secondVisibleIndex = i;
                }

            } else {
                if (top + scrollY >= 0 && top + scrollY <= maxHeight) {
                    ((TextPage) pageList.getPage(i)).setInBounds(true);
                } else
                    ((TextPage) pageList.getPage(i)).setInBounds(false);
            }
            top += h;
            // Once the visible heights fill the view, with 0.01 of float tolerance, drawing stops.
            // The remaining pages only get their in-bounds flags updated.
            if (height > this.viewHeight - 0.01) {
                for (int j = i + 1; j < 5; j++) {
                    if (this.pageList.getPage(j) != null) {
                        float h2 = ((TextPage) pageList.getPage(j)).getHeight();

                        if (top + scrollY >= 0 && top + scrollY <= maxHeight) {
                            ((TextPage) pageList.getPage(j)).setInBounds(true);
                        } else
                            ((TextPage) pageList.getPage(j)).setInBounds(false);
                        top += h2;
                    }
                }
                break;
            }
        }
        canvas.restore();
    }

    private boolean isLinkAtY(float absVarY) {
        boolean r = false;
        if (pageList != null) {
            if (ReaderSettings.getInstance().getPageMode() == 0) {
                float y = scrollY <= 0 ? scrollY - getPageOffset(absVarY) : scrollY + getPageOffset(absVarY);
                PagePosition pos = this.findLineAt((float) y, false);
                TextPage page = (TextPage) pageList.getPage(pos.pagePosition);
                if (pos.pagePosition <= pageList.getLastPosition() && page != null) {
                    // An empty page that is not in slot 0 falls back to the page before it.
                    if (page.getLineList().size() == 0 && pos.pagePosition != 0) {
                        page = (TextPage) pageList.getPage(pos.pagePosition - 1);
                    }
                    LineLocation location = page.findLine(pos.lineTop,
                            settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    // The found line index is clamped to the page's lines: negative becomes 0, and
                    // past the end becomes the last line.
                    int lineIdx = location.lineIndex < 0 ? 0 : location.lineIndex;
                    if (lineIdx >= page.getLineList().size()) {
                        lineIdx = page.getLineList().size() - 1;
                    }
                    HandleResources line = (HandleResources) page.getLineList().get(lineIdx);

                    r = line.isLinkAt(location.offset);
                }
            } else {
                // In page mode, only the current page (slot 2) is searched.
                float offY = absVarY - getPaddingTop();
                TextPage page = (TextPage) pageList.getPageAt(2);
                LineLocation location = page.findLine((float) offY, settings.getParagraphSpacing(), lineHeight + lineSpacing);
                int lineIdx = location.lineIndex < 0 ? 0 : location.lineIndex;
                if (lineIdx >= page.getLineList().size()) {
                    lineIdx = page.getLineList().size() - 1;
                }
                HandleResources line = (HandleResources) page.getLineList().get(lineIdx);
                r = line.isLinkAt(location.offset);
            }
        }
        return r;
    }

    private boolean hasPageAt(int screenIdx) {
        boolean r = false;
        if (pageList != null) {
            // This reads under the same lock object as other users of the page slots.
            synchronized (lock) {
                TextPage firstPage = (TextPage) pageList.getPageAt(1);
                TextPage lastPage = (TextPage) pageList.getPageAt(3);

                // Index 1 asks about the previous page (slot 1) and 2 about the next page (slot
                // 3). Each counts only if it holds at least one line.
                if (screenIdx == 1
                        && firstPage != null
                        && firstPage.getLineList() != null
                        && firstPage.getLineList().size() > 0
                ) {
                    r = true;
                } else if (screenIdx == 2
                        && lastPage != null
                        && lastPage.getLineList() != null && lastPage.getLineList().size() > 0) {
                    r = true;
                }
            }
        }
        return r;
    }

    private boolean handleTouch(MotionEvent event) {
        // Touch handling runs in priority order: handle drags, a pending long-press menu, the
        // shown menu, and only then word lookup and page turns.
        if (isHandleLeftDrag) {
            eventHandler.sendEmptyMessage(-6);
        } else if (isHandleRightDrag) {
            eventHandler.sendEmptyMessage(-8);
        } else if (menuLongPressPending) {
            eventHandler.sendEmptyMessage(-2);
        } else if (heShowing) {
            eventHandler.sendEmptyMessage(-2);
            eventHandler.sendEmptyMessage(-1);
            eventHandler.sendEmptyMessage(-5);
            heShowing = false;
        } else {
            // A word lookup on tap is tried only while nothing is animating, loading or already
            // clicked, and only when the selection list exists. A non-empty word is sent to the
            // handler, and page turning is skipped.
            if (!animatingFlag && !isLoading && !isClicked
                    && (!isAnimating || !isAnimating2)
                    && ApplicationInit.getSelections() != null) {
                String selectedText = getTextAt(event.getX(), event.getY());
                if (selectedText != null && !selectedText.equals("")) {
                    Message msg = new Message();
                    msg.obj = selectedText;
                    msg.what = 111;
                    eventHandler.sendMessage(msg);
                    return true;
                }
            }
            if (heFlagA) {
                handlePrevPage();
            } else if (heFlagB) {
                handleNextPage();
            } else {
                float x = event.getX();
                // a tap in the middle third toggles the menu or opens an image
                if (x > viewWidth / 3 && x < viewWidth / 3 * 2 && !isAnimating2) {
                    LineInfo info = getPageForY(event.getY());
                    if (info != null && info.isImage && DensityUtil.isValidPath(info.imagePath)) {
                        Message msg = new Message();
                        msg.obj = info.imagePath;
                        msg.what = 9;
                        eventHandler.sendMessage(msg);
                    } else {
                        isClicked = false;
                        isAnimating2 = isAnimating = false;
                        eventHandler.sendEmptyMessage(2);
                    }
                } else {
                    try {
                        textCache.reset();
                        boolean shouldTurnPage = false;
                        // A custom click area returns 1 for next and 2 for previous. 65 and 66
                        // start a page turn without the turn calls. The animation is skipped while
                        // the menu is locked.
                        if (settings.isCustomClickArea()) {
                            currentPageIndex = this.clickAreaResolver.getClickArea();
                            if (currentPageIndex == 1) {
                                shouldTurnPage = turnToNextPage();
                            } else if (currentPageIndex == 2) {
                                shouldTurnPage = turnToPrevPage();
                            } else if (currentPageIndex == 65 || currentPageIndex == 66) {
                                shouldTurnPage = true;
                            }
                            if (shouldTurnPage && !isMenuLocked) {
                                isClicked = true;
                                startPageTurn(currentPageIndex);
                            }
                        } else if (x > downPoint.x) {
                            turnToNextPage();
                        } else {
                            turnToPrevPage();
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            }
        }
        return true;
    }

    private LineInfo getPageForY(float y) {
        int lineIdx = 0;
        LineInfo info;
        if (pageList == null) {
            info = null;
        } else {
            HandleResources line;
            if (ReaderSettings.getInstance().getPageMode() == 0) {
                PagePosition pos = this.findLineAt(y, false);
                TextPage page = (TextPage) pageList.getPage(pos.pagePosition);
                // Any position past the last loaded page, or a missing page or line list, yields
                // null.
                if (pos.pagePosition > pageList.getLastPosition() || page == null || page.getLineList() == null) {
                    return null;
                }
                if (page.getLineList().size() == 0 && pos.pagePosition != 0) {
                    page = (TextPage) pageList.getPage(pos.pagePosition - 1);
                }
                int index = page.findLine(pos.lineTop, settings.getParagraphSpacing(), lineHeight + lineSpacing).lineIndex;
                if (index >= 0) {
                    lineIdx = index;
                }
                int clamped = lineIdx >= page.getLineList().size() ? page.getLineList().size() - 1 : lineIdx;
                line = (HandleResources) page.getLineList().get(clamped);
            } else {
                float offY = y - getPaddingTop();
                TextPage page = (TextPage) pageList.getPageAt(2);
                if (page == null) {
                    return null;
                }
                int index = page.findLine(offY, settings.getParagraphSpacing(), lineHeight + lineSpacing).lineIndex;
                if (index >= 0) {
                    lineIdx = index;
                }
                int clamped = lineIdx >= page.getLineList().size() ? page.getLineList().size() - 1 : lineIdx;
                line = (HandleResources) page.getLineList().get(clamped);
            }
            // The result describes the tapped line: whether it is an image, its content and its
            // image path.
            info = line == null ? null : new LineInfo(this, line.isImage(), line.getContent(), line.getImagePath());
        }
        return info;
    }

    private void loadPrevPage(int position) {
        if (!startReached && pageList != null) {
            LinkedList<HandleResources> list = new LinkedList<>();
            float top = -lineSpacing;
            float paragraphSpacing = ReaderSettings.getInstance().getParagraphSpacing();
            TextPage page = (TextPage) pageList.getPageAt(position);
            if (page != null) {
                HandleResources first = (HandleResources) page.getLineList().getFirst();
                long startOffset = first.getStartOffset();
                if (startOffset != 0L || first.getStartRow() != 0) {
                    TextPage newPage;
                    try {
                        list.clear();
                        int width = viewWidth;
                        // The page height is recomputed before each new page, so the page takes
                        // the current pageHeight.
                        computePageHeight();
                        int height = pageHeight;
                        newPage = new TextPage(width, height);
                    } catch (Exception e) {
                        LogUtil.e(e);
                        return;
                    }
                    int rowCount = first.getStartRow();
                    int minRows;
                    // In paragraph mode, a text page laid out from its top repeats one row of its
                    // first paragraph. That row is counted here, and at least two text rows must
                    // remain before an image may be dropped.
                    if (settings.isParagraphMode() && !first.isImage() && page.getOffsetY() < 0.1) {
                        rowCount++;
                        minRows = 2;
                    } else {
                        minRows = 1;
                    }
                    // The part of the current first paragraph above its start row is copied and
                    // laid out from row 0. The copy keeps the search keyword so highlighting stays
                    // on it.
                    if (rowCount != 0) {
                        HandleResources copy = new HandleResources(first);
                        if (searchKeyword != null) {
                            copy.setKeyword(searchKeyword);
                        }
                        list.addFirst(copy);
                        copy.setStartRow(0);
                    }
                    int state = first != null && first.getLineCount() != 0 ? first.getStartState() : 0;
                    float contentHeight = top + (lineHeight + lineSpacing) * rowCount;
                    int imageRows = 0;
                    boolean hasImage = false;
                    // read paragraphs backwards until the page is filled
                    while (lineHeight + contentHeight + lineSpacing + paragraphSpacing <= pageHeight && !startReached && startOffset != 0L) {
                        try {
                            bookReader.seek(startOffset, true);
                            bookReader.moveToPrevious();
                            // After seeking, the reader may still sit at or past startOffset. Step
                            // back until it lies strictly before it, so the paragraph read next is
                            // the one preceding the page.
                            while (bookReader.getPosition() >= startOffset) {
                                bookReader.moveToPrevious();
                            }
                            HandleResources line = HandleResources.read(bookReader,
                                    pageStyle, settings, bookReader.getCodePage(), bookPath, state);
                            if (line != null) {
                                if (line.getLineCount() != 0) {
                                    state = line.getStartState();
                                }
                                if (list.size() != 0) {
                                    TextPage.newParagraph();
                                }
                                int lineCount = line.getLineCount();
                                if (lineCount != 0) {
                                    contentHeight += (lineHeight + lineSpacing) * lineCount + paragraphSpacing;
                                }
                                rowCount += lineCount;
                                imageRows = line.measureRows(lineHeight, bookReader.getCodePage());
                                if (imageRows != 0) {
                                    hasImage = true;
                                    rowCount += imageRows - lineCount;
                                    contentHeight += (float) ((imageRows - lineCount) * (lineHeight + lineSpacing));
                                }
                                list.addFirst(line);
                                startOffset = line.getStartOffset();
                                if (searchKeyword != null) {
                                    line.setKeyword(searchKeyword);
                                }
                            }
                            if (startOffset == 0L) {
                                break;
                            }
                        } catch (Exception e) {
                            newPage.recycle();
                            LogUtil.e(e);
                            return;
                        }
                    }
                    // Nothing was read and the book start is already reached, so there is no
                    // previous page to build.
                    if (rowCount == 0 && startOffset == 0L) {
                        newPage.recycle();
                        return;
                    }
                    // This is the default layout start, one line height down, used when the
                    // gathered text neither overflows nor underfills the page.
                    layoutTop = lineHeight;
                    if (contentHeight > pageHeight) {
                        if (!list.isEmpty()) {
                            HandleResources firstLine = list.getFirst();
                            if (firstLine != null) {
                                // An image row cannot be split. If enough text rows remain
                                // (minRows), the image paragraph is dropped and the layout starts
                                // lower, so the remaining rows end at the page bottom.
                                if (firstLine.isImage()) {
                                    if (rowCount - imageRows >= minRows) {
                                        list.removeFirst();
                                        startOffset = list.getFirst().getStartOffset();
                                        layoutTop = lineHeight + pageHeight - (rowCount - imageRows) * (lineHeight + lineSpacing);
                                    }
                                    list.getFirst().setStartRow(0);
                                } else if ((contentHeight - pageHeight) % (lineHeight + lineSpacing) == 0.0F) {
                                    // When the gathered text overflows the page, the first
                                    // paragraph skips its top rows: ceil((contentHeight -
                                    // pageHeight) / (lineHeight + lineSpacing)). With rows of 30 +
                                    // 10 = 40, an overflow of 80 skips exactly 2 rows and an
                                    // overflow of 100 skips 3.
                                    list.getFirst()
                                            .setStartRow((int) ((contentHeight - pageHeight) / (lineHeight + lineSpacing)));
                                } else {
                                    list.getFirst()
                                            .setStartRow((int) ((contentHeight - pageHeight) / (lineHeight + lineSpacing)) + 1);
                                }
                            }
                        }
                    } else if (lineHeight + contentHeight + lineSpacing + paragraphSpacing < pageHeight) {
                        if (hasImage) {
                            layoutTop = pageHeight - contentHeight - 1.0F;
                        } else {
                            layoutTop = lineHeight + pageHeight - contentHeight - 1.0F;
                        }
                    }
                    boolean isFirst = true;
                    while (list.size() != 0) {
                        newPage.setChapter(bookReader.getChapter());
                        if (isFirst) {
                            newPage.setFirstLine(isFirst);
                            isFirst = false;
                        }
                        // Once layoutTop passes the page height, the remaining paragraphs are
                        // discarded without being added.
                        if (layoutTop <= pageHeight) {
                            layoutTop = newPage.layoutLine(list.getFirst(), layoutTop, paint, true);
                            newPage.addLine(list.getFirst());
                        }
                        list.remove();
                    }
                    // The finished page goes into the slot before the one it was built from. An
                    // empty page is recycled instead of being stored.
                    synchronized (PageStyle.class) {
                        if (pageList == null || newPage.getLineList().size() <= 0) {
                            newPage.recycle();
                            return;
                        }
                        pageList.setPage(newPage, position - 1);
                    }
                    HandleResources firstLine = (HandleResources) newPage.getLineList().getFirst();
                    // Offset 0 with no skipped rows means this page holds the book start. The
                    // flags are set so no further backward loading is attempted.
                    if (startOffset == 0L && (firstLine == null || firstLine.getStartRow() == 0)) {
                        newPage.setBookStart();
                        handleBookStart(newPage);
                        startReached = true;
                        isLoading = false;
                        return;
                    }
                    startReached = false;
                }
            }
        }
    }

    /**
     * Returns true when any saved selection meets one of the four overlap tests. The tests compare
     * against the character index under the point and the current selection's start and end.
     */
    private boolean isInSelectionRange(float absVarX, float absVarY) {
        SelectionRange selectionRange = ApplicationInit.getCurrentSelection();
        if (selectionRange != null) {
            // The char index under the point is compared with each saved range. With no current
            // selection, the result is always false.
            long startIndex = this.findCharIndex(absVarX, absVarY, false);
            long endIndex = selectionRange.getStart();
            long endSelectEndIndex = selectionRange.getEnd();

            // check saved selections
            if (ApplicationInit.getSelections() != null && ApplicationInit.getSelections().size() > 0) {
                for (Object item : ApplicationInit.getSelections()) {
                    SelectionRange r = (SelectionRange) item;
                    if (
                            ((startIndex < r.getEnd() && endIndex > r.getEnd()) ||
                                    (startIndex > r.getEnd() && endSelectEndIndex < r.getStart()) ||
                                    (startIndex <= r.getStart() && endSelectEndIndex >= r.getEnd()) ||
                                    (endIndex <= r.getStart() && startIndex >= r.getEnd()))
                    ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the text offset under y, or -1 when y falls past the last loaded page in scroll
     * mode.
     */
    private float getOffsetAt(float itemY) {
        float offset = 0.0F;
        if (this.pageList != null) {
            if (ReaderSettings.getInstance().getPageMode() == 0) {
                float y = this.scrollY <= 0.0F ? this.scrollY - this.getPageOffset(itemY) : this.scrollY + this.getPageOffset(itemY);
                PagePosition position = this.findLineAt(y, false);
                TextPage page = (TextPage) pageList.getPage(position.pagePosition);
                if (position.pagePosition <= pageList.getLastPosition() && page != null) {
                    if (page.getLineList().size() == 0 && position.pagePosition != 0) {
                        page = (TextPage) pageList.getPage(position.pagePosition - 1);
                    }

                    LineLocation location = page.findLine(position.lineTop, settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    int lineIdx = location.lineIndex < 0 ? 0 : location.lineIndex;
                    if (lineIdx >= page.getLineList().size()) {
                        lineIdx = page.getLineList().size() - 1;
                    }

                    // The line index is clamped into the page's lines before the lookup.
                    offset = ((HandleResources) page.getLineList().get(lineIdx)).getOffsetAt(location.offset);
                } else {
                    offset = -1.0F;
                }
            } else {
                float offY = itemY - this.getPaddingTop();
                TextPage page = (TextPage) pageList.getPageAt(2);
                LineLocation location = page.findLine(offY, settings.getParagraphSpacing(), lineHeight + lineSpacing);
                int lineIdx = location.lineIndex < 0 ? 0 : location.lineIndex;
                if (lineIdx >= page.getLineList().size()) {
                    lineIdx = page.getLineList().size() - 1;
                }

                offset = ((HandleResources) page.getLineList().get(lineIdx)).getOffsetAt(location.offset);
            }
        }

        return offset;
    }

    private TextPage loadNextPage(int position) {
        int startRow = -1;
        boolean isFirst = true;
        TextPage result = null;
        TextPage page = (TextPage) pageList.getPageAt(position);
        if (!endReached && pageList != null && page != null) {
            TextPage newPage = null;
            int state;
            HandleResources line;
            try {
                int width = viewWidth;
                computePageHeight();
                int height = pageHeight;
                newPage = new TextPage(width, height);
                startReached = false;
                HandleResources last = (HandleResources) page.getLineList()
                        .getLast();
                // The parser state carries over from the last paragraph, so the next read
                // continues in the same state. It falls back to 0 when that paragraph has no
                // lines.
                state = last != null && last.getLineCount() != 0 ? last.getEndState() : 0;
                // continue the paragraph that was cut off at the end of the page
                if (last.getCutRow() != -1) {
                    startRow = last.getCutRow();
                    if (settings.isParagraphMode() && startRow > 0 && !last.isImage()) {
                        startRow--;
                    }
                } else if (settings.isParagraphMode() && !last.isImage()) {
                    startRow = last.getLineCount() - 1;
                }
                bookReader.seek(last.getEndOffset(), true);
                if (startRow >= 0) {
                    line = new HandleResources(last);
                    line.setStartRow(startRow);
                } else {
                    line = null;
                }
                newPage.setChapter(bookReader.getChapter());
            } catch (Exception e) {
                if (newPage != null) {
                    newPage.recycle();
                }
                LogUtil.e(e);
                return result;
            }
            float top = lineHeight;
            int nextPosition = position + 1;
            try {
                do {
                    // The first pass reuses the copy of the continued paragraph. Every later pass
                    // reads a new paragraph from the reader.
                    if (line == null || !isFirst) {
                        line = HandleResources.read(bookReader, pageStyle, settings, bookReader.getCodePage(), bookPath, state);
                    }
                    if (line != null && line.getLineCount() != 0) {
                        state = line.getEndState();
                    }
                    // A null paragraph means the end of the book. The partial page is stored and
                    // marked as the book end, or recycled if it has no lines.
                    if (line == null) {
                        endReached = true;
                        enabled = true;
                        if (pageList != null) {
                            newPage.setBookEnd(true);
                            if (newPage.getLineList().size() > 0) {
                                pageList.setPage(newPage, nextPosition);
                                appendedPageCount++;
                            } else {
                                newPage.recycle();
                                newPage = null;
                            }
                            isLoading = false;
                        }
                        return newPage;
                    }
                    if (searchKeyword != null) {
                        line.setKeyword(searchKeyword);
                    }
                    if (isFirst) {
                        newPage.setFirstLine(isFirst);
                        isFirst = false;
                    }
                    top = newPage.layoutLine(line, top, paint);
                    newPage.addLine(line);
                } while (!(top >= pageHeight));
            } catch (Exception e) {
                if (newPage != null) {
                    newPage.recycle();
                }
                LogUtil.e(e);
                return result;
            }
            if (pageList != null) {
                if (newPage.getLineList().size() > 0) {
                    // appendedPageCount counts pages stored after the current one. It starts at
                    // -1.
                    pageList.setPage(newPage, nextPosition);
                    appendedPageCount++;
                } else {
                    newPage.recycle();
                    newPage = null;
                }
            }
            result = newPage;
        }
        return result;
    }

    /**
     * Returns the x position of the offset under y, or -1 when y falls past the last loaded page
     * in scroll mode.
     */
    private float getPageOffsetAt(float itemY) {
        float offset = 0.0F;
        if (this.pageList != null) {
            if (ReaderSettings.getInstance().getPageMode() == 0) {
                float y = this.scrollY <= 0.0F ? this.scrollY - this.getPageOffset(itemY) : this.scrollY + this.getPageOffset(itemY);
                PagePosition position = this.findLineAt(y, false);
                TextPage page = (TextPage) pageList.getPage(position.pagePosition);
                if (position.pagePosition <= pageList.getLastPosition() && page != null) {
                    if (page.getLineList().size() == 0 && position.pagePosition != 0) {
                        page = (TextPage) pageList.getPage(position.pagePosition - 1);
                    }

                    LineLocation location = page.findLine(position.lineTop, settings.getParagraphSpacing(), lineHeight + lineSpacing);
                    offset = ((HandleResources) page.getLineList().get(location.lineIndex)).getXAt(location.offset);
                } else {
                    offset = -1.0F;
                }
            } else {
                float offY = itemY - this.getPaddingTop();
                TextPage page = (TextPage) pageList.getPageAt(2);
                LineLocation location = page.findLine(offY, settings.getParagraphSpacing(), lineHeight + lineSpacing);
                offset = ((HandleResources) page.getLineList().get(location.lineIndex)).getXAt(location.offset);
            }
        }

        return offset;
    }
}
