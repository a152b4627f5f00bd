package com.baidu.shucheng91.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.pandareader.engine.render.page.PageBitmapCreator;
import com.baidu.pandareader.engine.render.page.PageView;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;
import com.baidu.shucheng91.bookread.text.textpanel.info.EpubDownloadStatusInfo;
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
    }

    public PageBitmapCreator getPageBitmapCreator() {
        return pageBitmapCreator;
    }

    public void setPageBitmapCreator(PageBitmapCreator creator) {
        this.pageBitmapCreator = creator;
    }

    /**
     * Opens the content's text file and shows its first page (or the page set with setOffset
     * before the panel had its size).
     */
    public void init(Activity activity, ContentInfo info, boolean reset) {
        this.contentInfo = info;
        if (reset) {
            currentPage = 0;
        }
        try {
            pageBitmapCreator.open(info.getPath());
        } catch (IOException e) {
            Logger.logError(e);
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

    public void turnToNextPage() {
        try {
            if (hasSize() && pageBitmapCreator.isOpen() && pageBitmapCreator.getPage(currentPage + 1) != null) {
                currentPage++;
                invalidate();
            }
        } catch (IOException e) {
            Logger.logError(e);
        }
    }

    public void turnToPrevPage() {
        if (currentPage > 0) {
            currentPage--;
            invalidate();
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
}
