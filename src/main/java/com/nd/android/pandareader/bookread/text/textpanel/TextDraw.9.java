package com.nd.android.pandareader.bookread.text.textpanel;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.readfile.HandleResources;
import com.nd.android.pandareader.common.PageAnimator;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.bean.SelectionRange;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareaderlib.book.BookFile;
import com.nd.android.pandareaderlib.book.TextBookFile;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;

public class TextDraw extends View implements GestureDetector.OnGestureListener
{
    /**
     * These static values are computed once when the class loads. Later setting or density changes
     * do not update them.
     */
    public static int SPACE_SMALL = DensityUtil.dipToPx(50.0F);
    private static long lastActionTime;
    public static int baseLineHeight = TextMetrics.getBaseLineHeight();

    final byte lock[] = new byte[0];

    private GestureDetector gestureDetector;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int lineHeight;
    int lineSpacing;
    int charSpacing;
    public static int MODE_NONE = 0;
    int charOffset = 0;

    public static int textTopMargin = DensityUtil.dipToPx((float) ReaderSettings.getInstance().getTopMargin());

    float pageTop = 0;

    BookFile bookReader = null; // 图书读取对象

    float scrollY = 0; // 当前位置

    int viewWidth = -1;
    int viewHeight = -1;

    private Handler delayHandler = null;
    Handler eventHandler = null;
    Handler auxHandler = null;
    private Handler adjustScrollHandler = null;

    PageList pageList = new PageList(); // 页面列表

    boolean endReached; // 全文读完

    boolean reachedEnd = false;

    /**
     * 到达了最后一页
     */
    private boolean atLastPage = false;
    private boolean hasPendingMessage = false;

    String bookmarkText = null;

    private PageScroller pageScroller = new PageScroller(this);

    boolean flinging = false;

    /**
     * Declared volatile so a write from any thread is visible to the checks in setOffset and the
     * page-turn methods.
     */
    volatile boolean isLoading = false; // 是否正在加载
    private boolean firstLayout = true;
    private boolean heShowing = false;

    boolean isLoaded = false;

    boolean isCaching = false;

    int lastPageIndex = 0;

    private boolean heFlagA = false;

    private boolean heFlagB = false;

    boolean hasTouch = false;

    boolean isFlipDone = false;

    private boolean isLongPress = false;

    MotionEvent downEvent = null;

    private Timer autoPageTimer = null;

    private boolean isAutoPaging = false;

    private boolean fling = false;

    boolean isClicked = false;

    private boolean pendingCancel = false;

    private boolean pageEmpty = false;

    /**
     * 按下后的相对位置
     */
    float downX = 0;
    float downY = 0;

    int activeHandle = 0;

    private boolean noteFlagSaved = false;

    private boolean isLayoutDirty = false;

    private boolean isFirstDraw = false;

    PageAnimator clickAreaResolver;

    boolean isAnimating;

    private boolean isAnimating3;

    private boolean isHandleLeftDrag;

    private boolean brightShowing;

    private boolean animating;

    boolean isAnimating2 = false;

    String bookName;

    boolean drawFailed;

    boolean animatingFlag = false;

    private boolean isHandleRightDrag = false;

    /**
     * 注释列表
     */
    private ArrayList noteList = null;

    private SelectionRange bookmark = null;

    private PointF selectStart = new PointF();

    /**
     * 按下坐标
     */
    private PointF downPoint = new PointF();

    PopupWindow magnifierPopup;

    boolean magnifierPending;

    private boolean isFirstScroll = true;

    Handler scrollHandler = new TextDrawHandler(this);

    private boolean isPaging = false;

    private boolean emptyView = false;

    private boolean hasBackground = false;

    private Matrix backgroundMatrix = null;

    private Bitmap backgroundBitmap = null;

    private long lastDrawTime = 0;

    private int drawMode = MODE_NONE;

    public static final int touchSlop = DensityUtil.dipToPx(8.0F);

    private boolean searchPanelShowing;

    private boolean keyWorkRequested;

    private FlingState flingState;

    private int noteArgInt;
    private String noteArg1;
    private String fontName;
    private String fontPath;
    private String noteArg4;

    Runnable flipRunnable = new FlipRunnable(this);
    ReaderSettings settings = ReaderSettings.getInstance();

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = false;
        // While the view is marked empty, or drawMode is not MODE_NONE, every touch is consumed
        // and nothing else happens.
        if (!emptyView && drawMode == MODE_NONE)
        {
            // Masking drops the pointer-index bits, so multi-touch events still compare equal to
            // the plain action constants.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_UP && this.flingState != null && this.flingState.getOffset() != 0)
            {
                // A negative offset would increase scrollY. It is dropped while reachedEnd is set
                // but endReached is not, so the release never moves past text that has not been
                // laid out yet.
                if (reachedEnd && !endReached && this.flingState.getOffset() < 0)
                {
                    this.flingState.setOffset(0);
                }
                if (this.flingState.getOffset() != 0)
                {
                    scrollY -= (float) this.flingState.getOffset();
                    postInvalidate();
                    this.flingState.setOffset(0);
                }
                // -1001 means the fling carries no message. Any other value is posted and the
                // release is consumed before the paging and selection branches see it.
                if (this.flingState.getMessage() != -1001)
                {
                    eventHandler.sendEmptyMessage(this.flingState.getMessage());
                    return true;
                }
            }
            // In this mode every event is consumed. Only the release posts a message, and its sign
            // depends on isHandleLeftDrag.
            if (isPaging)
            {
                if (action == MotionEvent.ACTION_UP)
                {
                    if (!isHandleLeftDrag)
                    {
                        eventHandler.sendEmptyMessage(6);
                    }
                    else if (isHandleLeftDrag)
                    {
                        eventHandler.sendEmptyMessage(-6);
                    }
                }
                handled = true;
            }
            else if (isHandleRightDrag)
            {
                if (action == MotionEvent.ACTION_UP)
                {
                    eventHandler.sendEmptyMessage(-8);
                }
                handled = true;
            }
            else if (!isClicked && !isHandleRightDrag && !isLoaded)
            {
                if (searchPanelShowing && keyWorkRequested)
                {
                    eventHandler.sendEmptyMessage(113);
                }
                // While isFirstDraw is set, the whole gesture is consumed. The flag clears on
                // ACTION_UP, so normal handling resumes with the next gesture.
                if (isFirstDraw)
                {
                    if (action == MotionEvent.ACTION_UP)
                    {
                        isFirstDraw = false;
                    }
                    handled = true;
                }
                else
                {
                    if (action == MotionEvent.ACTION_DOWN)
                    {
                        isFirstDraw = false;
                    }
                    if (isFlipDone && checkTouchOnPage(event))
                    {
                        handled = true;
                    }
                    else
                    {
                        if (action == MotionEvent.ACTION_DOWN)
                        {
                            isFirstScroll = true;
                            downPoint.x = event.getX();
                            downPoint.y = event.getY();
                            // The three messages are queued in this order on the same handler, and
                            // the DOWN is consumed.
                            if (fling)
                            {
                                // The same code is sent before and after 106.
                                eventHandler.sendEmptyMessage(107);
                                eventHandler.sendEmptyMessage(106);
                                eventHandler.sendEmptyMessage(107);
                                return true;
                            }
                            // The DOWN event goes to the handler and the method returns false, so
                            // Android sends the rest of this gesture elsewhere.
                            if (brightShowing)
                            {
                                eventHandler.sendMessage(eventHandler.obtainMessage(112, event));
                                return handled;
                            }
                            if (animating)
                            {
                                adjustScrollHandler.sendMessage(adjustScrollHandler.obtainMessage(0, event));
                                return handled;
                            }
                            if (settings.getReadMode() == 1)
                            {
                                if (settings.isPageAnimationEnabled())
                                {
                                    long now = System.currentTimeMillis();
                                    // If the clock has gone backwards, the stored time is pulled
                                    // back to now. Otherwise now - lastActionTime stays negative,
                                    // and every press would be dropped until the clock caught up.
                                    if (lastActionTime > now)
                                    {
                                        lastActionTime = now;
                                    }
                                    // 两次按下间隔过短时忽略
                                    if (now - lastActionTime < 100L)
                                    {
                                        return handled;
                                    }

                                    lastActionTime = now;
                                    this.resetRenderer();
                                    if (!this.isAnimating && clickAreaResolver != null)
                                    {
                                        isAnimating = false;
                                        isAnimating2 = false;
                                        float x = event.getX();
                                        float y = event.getY();
                                        selectStart.x = x;
                                        selectStart.y = y;
                                        clickAreaResolver.startTouch(x, y, true);
                                        // Only presses in the outer thirds of the width start a
                                        // page-turn drag. The division is integer: with viewWidth
                                        // 1080 the thresholds are 360 and 720, and a press at x =
                                        // 500 does not start one.
                                        if (x < viewWidth / 3 || x > viewWidth * 2 / 3)
                                        {
                                            if (isLineVisible(x, action) && canScroll())
                                            {
                                                clickAreaResolver.moveTouch(x, y, true);
                                                initLayout();
                                            }
                                            isAnimating2 = true;
                                        }
                                    }
                                }
                                else
                                {
                                    float x = event.getX();
                                    if (x < viewWidth / 3 || x > viewWidth * 2 / 3)
                                    {
                                        isAnimating2 = true;
                                    }
                                }
                            }

                            if (!isFlipDone)
                            {
                                downX = event.getX();
                                downY = event.getY();
                            }
                            else
                            {
                                // In note mode, pageEmpty is taken from isLayoutDirty only when
                                // noteFlagSaved is clear.
                                pendingCancel = noteFlagSaved;
                                if (!pendingCancel)
                                {
                                    pageEmpty = isLayoutDirty;
                                }
                                eventHandler.sendEmptyMessage(108);
                            }
                        }
                        else if (action == MotionEvent.ACTION_MOVE)
                        {
                            float x = event.getX();
                            float y = event.getY();

                            // 手指有移动，取消定时器
                            if (!isAnimating && !isFlipDone && hasTouch && autoPageTimer != null
                                    && (Math.abs(downEvent.getX() - event.getX()) > touchSlop
                                    || Math.abs(downEvent.getY() - event.getY()) > touchSlop))
                            {
                                autoPageTimer.cancel();
                                autoPageTimer = null;
                            }

                            if (isAutoPaging)
                            {
                                return true;
                            }

                            if (isLongPress)
                            {
                                return true;
                            }

                            if (settings.getReadMode() == 1 && settings.isPageAnimationEnabled()
                                    && event.getPointerCount() == 1 && canScroll() && clickAreaResolver != null)
                            {
                                float factor;
                                // With no timer pending, the resolver's own threshold applies.
                                // While a timer is still pending, the smaller touchSlop is used.
                                if (autoPageTimer == null)
                                {
                                    factor = clickAreaResolver.getMoveThreshold();
                                }
                                else
                                {
                                    factor = touchSlop;
                                }
                                if ((Math.abs(selectStart.x - x) > factor || Math.abs(selectStart.y - y) > factor)
                                        && isLineVisible(x, action))
                                {
                                    clickAreaResolver.setState(2);
                                    // The reference point moves to the accepted position, so the
                                    // next step is measured from here and not from the original
                                    // press.
                                    selectStart.x = x;
                                    selectStart.y = y;
                                    clearNoteState();
                                    clickAreaResolver.moveTouch(x, y, true);
                                    initLayout();
                                    this.isAnimating = true;
                                    this.isAnimating2 = true;
                                    this.invalidate();
                                    return true;
                                }
                            }
                            else
                            {
                                isAnimating = false;
                            }
                            if (isFlipDone)
                            {
                                return handleTouch(event);
                            }
                        }
                        else if (action == MotionEvent.ACTION_UP)
                        {
                            // The note flags are reset on every release, before the early returns
                            // below, so the next gesture starts from a clean state.
                            pendingCancel = false;
                            pageEmpty = false;
                            noteFlagSaved = false;
                            isLayoutDirty = false;
                            if (autoPageTimer != null)
                            {
                                autoPageTimer.cancel();
                                autoPageTimer = null;
                            }

                            if (isFlipDone && !hasTouch)
                            {
                                SelectionRange selectionRange = ApplicationInit.getCurNoteBean();
                                // The message is sent only for a non-empty selection. startOffset
                                // must be strictly below endOffset, so a zero-length range is
                                // ignored.
                                if (selectionRange != null && selectionRange.getStartOffset() < selectionRange.getEndOffset())
                                {
                                    //选择有效区域
                                    eventHandler.sendEmptyMessage(109);
                                    invalidate();
                                }
                                return handled;
                            }
                            hasTouch = false;

                            if (isAutoPaging)
                            {
                                // While fling is set, the auto-paging and long-press flags survive
                                // the release and keep swallowing later gestures.
                                if (!fling)
                                {
                                    isAutoPaging = false;
                                }
                                return true;
                            }

                            if (isLongPress)
                            {
                                if (!fling)
                                    isLongPress = false;
                                return true;
                            }

                            if (settings.getReadMode() == 1)
                            {
                                if (settings.isPageAnimationEnabled() && canScroll() && clickAreaResolver != null)
                                {
                                    float x = event.getX();
                                    float y = event.getY();
                                    // The last position is replayed as a move before endTouch, so
                                    // the resolver finishes the drag from where the finger
                                    // actually lifted.
                                    if (isAnimating2)
                                    {
                                        clickAreaResolver.moveTouch(x, y, true);
                                    }
                                    clickAreaResolver.endTouch(x, y, true);
                                }
                                handleTouchUp(event);
                            }
                        }
                        // The gesture detector only sees events that passed every early return
                        // above, so presses swallowed there never reach the fling or tap
                        // callbacks.
                        handled = gestureDetector.onTouchEvent(event);
                    }
                }
            }
            else
            {
                handled = true;
            }
        }
        else
        {
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event)
    {
        boolean handled = true;
        if (!isFlipDone && !fling)
        {
            // firstLayout is the value last passed to setAction. When it is false, the event goes
            // straight to the default handling.
            if (!firstLayout)
            {
                handled = super.onTrackballEvent(event);
            }
            else if (!isLoaded)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_MOVE:
                        if (settings.getReadMode() == 0 && !isLoading && !isAnimating3
                                && Math.abs(event.getY()) > Math.abs(event.getX()))
                        {
                            // A trackball step scales by 15, so a reading of 0.2 scrolls 3 px.
                            // Only mostly vertical motion scrolls, and only in read mode 0 with no
                            // loading and no menu showing.
                            scrollByOffset(event.getY() * 15.0F);
                        }
                        break;
                    default:
                        break;
                }
                handled = super.onTrackballEvent(event);
            }
        }
        return handled;
    }

    /**
     * 刷新界面，在新线程中加载页面
     */
    public final void invalidatePages()
    {
        drawFailed = false;
        lastDrawTime = System.currentTimeMillis();
        // The auto-page timer is cancelled before reloading so it cannot fire against pages that
        // are being replaced.
        if (autoPageTimer != null)
        {
            autoPageTimer.cancel();
            autoPageTimer = null;
            hasTouch = false;
        }
        try
        {
            // The flag is true only at end of file with charOffset 0. Any exception here,
            // including a reader that is not a TextBookFile, marks drawFailed and starts no load
            // thread.
            reachedEnd = ((TextBookFile) bookReader).isEndOfFile() && charOffset == 0;
        }
        catch (Exception e)
        {
            ErrorLogger.e(e);
            drawFailed = true;
            return;
        }
        new PageLoadThread(this).start();
    }

    /**
     * 翻到下一页
     */
    public final boolean isLayoutReady()
    {
        if (pageList == null)
        {
            return false;
        }

        // In mode 0 pages sit in a list that is scrolled. In mode 1 fixed slots are used: slot 1
        // is read before a backward turn, slot 2 is the current page and slot 3 is read before a
        // forward turn.
        switch (settings.getReadMode())
        {
            case 0:
            {
                if (pageList.size() == 0)
                {
                    eventHandler.sendEmptyMessage(1);
                    return false;
                }

                pageScroller.turnPage(1);
                break;
            }
            case 1:
            {
                // An empty or missing next slot posts message 1 and stops the drag flags. A busy
                // state (caching, loading or animating) returns false without any message.
                TextPage page = (TextPage) pageList.getSlot(3);
                if (page == null || page.getParagraphs() == null || page.getParagraphs().size() <= 0)
                {
                    // 最后一页已经被读完
                    isAnimating2 = false;
                    isAnimating = false;
                    eventHandler.sendEmptyMessage(1);
                    return false;
                }

                if (endReached)
                {
                    int pageIndex = this.lastPageIndex;
                }
                if (!isCaching && !isLoading && !animatingFlag)
                {
                    pageScroller.turnPage(1);
                    break;
                }
                return false;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * 翻到上一页
     */
    public final boolean pageUp()
    {
        if (pageList == null)
        {
            return false;
        }
        if (settings.getReadMode() == 1)
        {
            // This mirrors the forward case using slot 1 and message 5.
            TextPage pages = (TextPage) pageList.getSlot(1);
            if (pages == null || pages.getParagraphs() == null || pages.getParagraphs().size() <= 0)
            {
                // 第一页已经被读完
                isAnimating2 = false;
                isAnimating = false;
                eventHandler.sendEmptyMessage(5);
                return false;
            }

            if (reachedEnd)
            {
                int pageIndex = this.lastPageIndex;
            }
            if (isCaching || isLoading || animatingFlag)
            {
                return false;
            }
        }
        else if (pageList.size() == 0)
        {
            eventHandler.sendEmptyMessage(5);
            return false;
        }

        pageScroller.turnPage(-1);
        return true;
    }

    /**
     * 是否到达了最后一页
     */
    public final boolean isAtEnd()
    {
        // The condition groups as mode 1 OR a non-empty list. In mode 0, a null or empty list
        // counts as the end.
        if (settings.getReadMode() == 1 || pageList != null && pageList.size() != 0)
        {
            // The position is looked up one view height above scrollY. The end is reached when it
            // lies past the last page, or on a last page with no paragraphs, and only once
            // endReached is set.
            PagePosition pos = findLineAt(scrollY - viewHeight, false);
            return endReached
                    && (pos.pageIndex >= pageList.size() || pos.pageIndex == pageList.size() - 1 && ((TextPage) pageList
                    .getPage(pageList.size() - 1)).getParagraphs().size() == 0);
        }
        return true;
    }

    public void setAction(boolean isFlying)
    {
        firstLayout = isFlying;
    }

    public void setAdjustScrollHandler(Handler adjustHandler)
    {
        this.adjustScrollHandler = adjustHandler;
    }

    /**
     * 获取当前图书的所有笔记列表
     */
    public void setBookNotes()
    {
        // The shared list is cleared first, so a failed or empty query leaves null and not the
        // previous book's notes.
        ApplicationInit.setNoteList((ArrayList) null);
        FavoriteDao dao = new FavoriteDao();
        if (dao.open())
        {
            Cursor cursor = null;
            try
            {
                cursor = dao.queryNotes(noteArg1, fontName, fontPath, noteArgInt, noteArg4);
                if (null != cursor)
                {
                    if (cursor.getCount() > 0)
                    {
                        ArrayList result = new ArrayList<SelectionRange>();
                        cursor.moveToFirst();
                        // 取出图书笔记列表
                        for (int i = 0; i < cursor.getCount(); i++)
                        {
                            SelectionRange noteBean = new SelectionRange();
                            noteBean.setId(cursor.getInt(0));
                            // Columns 17 to 20 are read by fixed index and must match the column
                            // order returned by queryNotes.
                            noteBean.setStartOffset(cursor.getLong(17));
                            noteBean.setEndOffset(cursor.getLong(18));
                            noteBean.setType(cursor.getInt(19));
                            noteBean.setContent(cursor.getString(20));
                            result.add(noteBean);
                            cursor.moveToNext();
                        }

                        ApplicationInit.setNoteList(result);
                    }
                }
            }
            catch (Exception ex)
            {
                ErrorLogger.e(ex);
            }
            finally
            {
                // The cursor and DAO are closed on every path after a successful open, including
                // when an exception is thrown.
                if (cursor != null)
                    cursor.close();

                dao.close();
            }
        }
    }

    public void setBrightShow(boolean isShow)
    {
        brightShowing = isShow;
    }

    public void setCurNoteBean(SelectionRange selectionArea)
    {
        this.bookmark = selectionArea;
    }

    public void setDrawFinishHandler(Handler drawFnished)
    {
        this.delayHandler = drawFnished;
    }

    public void setEmptyView(boolean isEmpty)
    {
        this.emptyView = isEmpty;
    }

    /**
     * 设置HE的状态
     *
     * @param heShow
     */
    public void setHEshow(boolean heShow)
    {
        this.heShowing = heShow;
        // Hiding clears both heFlagA and heFlagB. Showing leaves them unchanged.
        if (!heShowing)
        {
            this.heFlagA = false;
            this.heFlagB = false;
        }
    }

    public void setJumping(boolean isReadJump)
    {
        this.isHandleRightDrag = isReadJump;
    }

    public void setKeyWorkRequest(boolean keyWorkRequested)
    {
        this.keyWorkRequested = keyWorkRequested;
    }

    public void setKeywords(String keywords)
    {
        bookmarkText = keywords;

        if (settings.getReadMode() == 0)
        {
            for (int i = 0; i < pageList.size(); i++)
            {
                if (pageList.getPage(i) != null)
                {
                    ((TextPage) pageList.getPage(i)).setKeywords(keywords);
                }
            }
        }
        else
        {
            for (int i = 0; i <= 4; i++)
            {
                TextPage pg = (TextPage) pageList.getSlot(i);
                if (pg != null)
                {
                    pg.setKeywords(keywords);
                }
            }
        }
    }

    public void setListenSettingShow(boolean isSave)
    {
        this.isHandleLeftDrag = isSave;
    }

    public void setMenuShow(boolean isMenuShow)
    {
        this.isAnimating3 = isMenuShow;
    }

    public void setNoteEditing(boolean showEdit)
    {
        this.isAutoPaging = showEdit;
    }

    public void setNoteList(ArrayList noteList)
    {
        this.noteList = noteList;
    }

    public void setNoting(boolean action)
    {
        this.isFlipDone = action;
        // Leaving note mode dismisses the magnifier, cancels its pending runnable and the timer,
        // and clears the shared current note.
        if (!isFlipDone)
        {
            if (this.magnifierPopup != null)
            {
                removeCallbacks(flipRunnable);
                magnifierPending = false;
                magnifierPopup.dismiss();
            }
            if (this.autoPageTimer != null)
            {

                this.autoPageTimer.cancel();
                this.autoPageTimer = null;
            }
            ApplicationInit.setCurNoteBean((SelectionRange) null);
        }
    }

    public void setOffset(long offset, int pageOffset, boolean fileChanged, boolean isVerticalTypo)
    {
        // The call is ignored while loading, so a seek cannot change the reader under a page load.
        if (bookReader == null || isLoading)
        {
            return;
        }
        try
        {
            // A jump to the very start always seeks with true, whatever fileChanged says.
            if (offset == 0 && pageOffset == 0)
            {
                bookReader.seek(offset, true);
            }
            else
            {
                bookReader.seek(offset, fileChanged);
            }
            this.recyclePages();
            if (lastPageIndex != 0)
            {
                scrollTo(0, 0);
                lastPageIndex = 0;
            }

            this.charOffset = pageOffset;
            if (isVerticalTypo)
            {
                // For vertical layout, charOffset is recomputed from the reader's position after
                // the seek, and the pageOffset argument is discarded.
                if (offset != 0 || pageOffset != 0)
                {
                    charOffset = ((TextBookFile) bookReader).getCharOffset(bookReader.getOffset(), offset);
                }
                else
                {
                    charOffset = 0;
                }
            }
            endReached = false;
            scrollY = 0f;
        }
        catch (Exception ex)
        {
            ErrorLogger.e(ex);
        }
    }

    public void setPercentInvalidate()
    {
        hasPendingMessage = true;
    }

    public void setPlayBookMode(boolean isEnterBook)
    {
        this.isPaging = isEnterBook;
    }

    public void setPopWndShowing(boolean fling)
    {
        this.fling = fling;
    }

    public void setRollingShow(boolean isShow)
    {
        this.animating = isShow;
    }

    public void setScaleMatrix(Matrix scaleMatrix)
    {
        backgroundMatrix = scaleMatrix;
    }

    public void setScaleMode(boolean scaleMode)
    {
        // Turning scale mode off drops both the bitmap and the matrix. Turning it on keeps
        // whatever was set before.
        if (!scaleMode)
        {
            backgroundBitmap = null;
            backgroundMatrix = null;
        }

        hasBackground = scaleMode;
    }

    public void setSearchPanelShow(boolean isSearchPanelShow)
    {
        this.searchPanelShowing = isSearchPanelShow;

    }

    public void setShowNote(boolean showNote)
    {
        this.isLongPress = showNote;
    }

    public void setToolControlHandler(Handler eventor)
    {
        this.eventHandler = eventor;
    }

    public void setWaiting(boolean isShow)
    {
        this.isLoaded = isShow;
    }

    public void setinitFinishHandler(Handler initFinishHandler)
    {
        this.auxHandler = initFinishHandler;
    }

    public final long getCurrentPageOffset()
    {
        if (pageList == null || pageList.size() == 0)
        {
            return 0;
        }
        long result = 0;
        PagePosition pos = findLineAt(scrollY, true);
        int pageIndex = pos.pageIndex;
        // atLastPage is updated as a side effect of this getter.
        if (pageIndex == pageList.size() - 1)
        {
            atLastPage = true;
        }
        else
        {
            atLastPage = false;
        }
        // An empty page takes the start offset of the previous page's last paragraph. Any
        // exception reading the previous page returns 0.
        if (((TextPage) pageList.getPage(pageIndex)).getParagraphs().size() == 0)
        {
            Object zeroElement;
            try
            {
                zeroElement = ((TextPage) pageList.getPage(pageIndex - 1)).getParagraphs().getLast();
            }
            catch (Exception ex)
            {
                return result;
            }
            if (zeroElement == null)
                result = 0;
            else
            {
                result = ((HandleResources) ((TextPage) pageList.getPage(pageIndex - 1))
                        .getParagraphs().getLast()).getStartOffset();
            }
        }
        else
        {
            LineLocation llp = ((TextPage) pageList.getPage(pageIndex)).locateLine(pos.offset,
                    settings.getParagraphSpacing(),
                    lineHeight + lineSpacing);
            result = ((TextPage) pageList.getPage(pageIndex)).getParagraphOffset(llp.paragraphIndex);
        }
        return result;
    }

    public final long getCurrentPageEnd()
    {
        if (pageList == null || pageList.size() == 0)
        {
            return 0;
        }

        long result = 0;
        PagePosition pos = findLineAt(scrollY, false);
        int pageIndex = pos.pageIndex;
        TextPage tp = (TextPage) pageList.getPage(pageIndex);
        if (pos.pageIndex > pageList.size() || tp == null)
        {
            return 0;
        }

        if (pageIndex == pageList.size() - 1)
        {
            atLastPage = true;
        }
        else
        {
            atLastPage = false;
        }
        LineLocation llp = ((TextPage) pageList.getPage(pageIndex)).locateLine(pos.offset,
                settings.getParagraphSpacing(),
                lineHeight + lineSpacing);
        HandleResources hrs = (HandleResources) ((TextPage) pageList
                .getPage(pageIndex)).getParagraphs().get(llp.paragraphIndex);
        // The paragraph's own end offset is preferred. Otherwise the fallback is a start offset,
        // not an end.
        if (hrs.hasEndOffset())
        {
            result = hrs.getEndOffset();
        }
        else
        {
            if (((TextPage) pageList.getPage(pageIndex)).getParagraphs().size() == 0)
            {
                result = ((HandleResources) ((TextPage) pageList.getPage(pageIndex - 1))
                        .getParagraphs().getLast()).getStartOffset();
            }
            else
            {
                result = ((TextPage) pageList.getPage(pageIndex)).getParagraphOffset(llp.paragraphIndex);
            }
        }
        return result;
    }

    public final long getFirstPageOffset()
    {
        if (pageList == null)
        {
            return 0;
        }
        long result = 0;
        try
        {
            // Any failure reading the current slot, such as a missing page or no paragraphs,
            // yields 0.
            result = ((HandleResources) ((TextPage) pageList.getSlot(2)).getParagraphs()
                    .getFirst()).getStartOffset();
        }
        catch (Exception ex)
        {
            result = 0;
        }
        return result;
    }

    public final long getNextPageOffset()
    {
        if (pageList == null)
        {
            return 0;
        }
        long nextOffset = 0;
        try
        {
            if (((TextPage) pageList.getSlot(2)).getParagraphs().size() == 0)
            {
                nextOffset = ((HandleResources) ((TextPage) pageList.getSlot(2)).getParagraphs()
                        .getFirst()).getStartOffset();
            }
            else
            {
                int size = ((TextPage) pageList.getSlot(2)).getLastParagraphIndex();
                nextOffset = ((TextPage) pageList.getSlot(2)).getParagraphOffset(size);
            }
        }
        catch (Exception e)
        {
        }

        return nextOffset;
    }

    public final float getProgress()
    {
        long curPos = getCurrentPosition();
        long bookLen;
        try
        {
            bookLen = bookReader != null ? bookReader.getLength() : 0;
        }
        catch (Exception ex)
        {
            ErrorLogger.e(ex);
            bookLen = 0;
        }

        // A zero or unreadable length returns 0 before the division.
        if (bookLen == 0)
        {
            return 0;
        }

        // At the end, progress is forced to 1 even if curPos / bookLen would be lower. In mode 1
        // this needs an empty next slot and no load running.
        if (settings.getReadMode() == 1)
        {
            Object obj = pageList.getSlot(3);
            if ((obj == null || ((TextPage) obj).getParagraphs() == null || ((TextPage) obj)
                    .getParagraphs().size() <= 0)
                    && !isLoading)
            {

                return 1;
            }
        }
        else if (pageList.getLastPage() != null)
        {
            if (isAtEnd())
            {
                return 1;
            }
        }

        // For example, curPos 2500 of bookLen 10000 gives 0.25.
        return (float) curPos / (float) bookLen;
    }

    /**
     * 当前阅读的CharIndex
     */
    public final int getCharIndex()
    {
        if (pageList == null || pageList.size() == 0)
        {
            return 0;
        }
        int charIndex = 0;
        PagePosition pos = findLineAt(scrollY, false);
        int pageIndex = pos.pageIndex;
        if (pageIndex < 0 || pageIndex >= pageList.size())
        {
            return 0;
        }
        // An empty page uses the last line of the previous page's last paragraph.
        if (((TextPage) pageList.getPage(pageIndex)).getParagraphs().size() == 0)
        {
            HandleResources hrs = (HandleResources) ((TextPage) pageList.getPage(pageIndex
                    - 1)).getParagraphs().getLast();
            charIndex = hrs.getCharIndex(hrs.getLineCount() - 1);
        }
        else
        {
            LineLocation llp = ((TextPage) pageList.getPage(pageIndex)).locateLine(pos.offset,
                    settings.getParagraphSpacing(),
                    lineHeight + lineSpacing);
            HandleResources hrs = (HandleResources) ((TextPage) pageList
                    .getPage(pageIndex)).getParagraphs().get(llp.paragraphIndex);

            charIndex = hrs.getCharIndex(llp.lineIndex);
        }
        return charIndex;
    }


    public final int getNextCharIndex()
    {
        if (pageList == null || pageList.size() == 0)
        {
            return 0;
        }
        int charIndex = 0;
        PagePosition pos = findLineAt(scrollY, false);
        int pageIndex = pos.pageIndex;
        if (pageIndex < 0 || pageIndex >= pageList.size())
        {
            return 0;
        }
        if (((TextPage) pageList.getPage(pageIndex)).getParagraphs().size() == 0)
        {
            HandleResources hrs = (HandleResources) ((TextPage) pageList.getPage(pageIndex
                    - 1)).getParagraphs().getLast();
            charIndex = hrs.getCharIndex(hrs.getLineCount() - 1);
        }
        else
        {
            LineLocation llp = ((TextPage) pageList.getPage(pageIndex)).locateLine(pos.offset,
                    settings.getParagraphSpacing(),
                    lineHeight + lineSpacing);
            HandleResources hrs = (HandleResources) ((TextPage) pageList
                    .getPage(pageIndex)).getParagraphs().get(llp.paragraphIndex);

            // The fallback order is: next line of this paragraph, first line of the next
            // paragraph, first line of the next page, and 0 when none exists.
            if (llp.lineIndex + 1 < hrs.getLineCount())
            {
                charIndex = hrs.getCharIndex(llp.lineIndex + 1);
            }
            else if (llp.paragraphIndex + 1 < ((TextPage) pageList.getPage(pageIndex)).getParagraphs().size())
            {
                HandleResources nextHrs = (HandleResources) ((TextPage) pageList
                        .getPage(pageIndex)).getParagraphs().get(llp.paragraphIndex + 1);
                charIndex = nextHrs.getCharIndex(0);
            }
            else
            {
                if (pageIndex + 1 < pageList.size())
                {
                    TextPage tp = (TextPage) pageList.getPage(pageIndex + 1);
                    if (tp != null)
                    {
                        LinkedList ll = tp.getParagraphs();
                        if (ll != null && ll.size() > 0)
                        {
                            HandleResources nextHrs = (HandleResources) ll.get(0);
                            if (nextHrs != null)
                            {
                                return nextHrs.getCharIndex(0);
                            }
                        }
                    }
                }
                charIndex = 0;
            }
        }

        return charIndex;
    }
}
