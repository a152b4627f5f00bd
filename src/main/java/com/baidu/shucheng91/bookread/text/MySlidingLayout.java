/*
 * Adds an end-of-book strip to TextEndSlidingLayout: when the content is dragged left, the space
 * it uncovers on the right gets a background, an icon and a vertical text hint. The constructor
 * derives the left-drag ratios from the icon width and renders two hint bitmaps once, and
 * drawChild picks the icon and bitmap by how far the content has moved.
 */
package com.baidu.shucheng91.bookread.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.shucheng91.common.content.AttrUtils;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.ScreenUtil;

class MySlidingLayout extends TextEndSlidingLayout {

    private Bitmap closeHintBitmap, releaseHintBitmap;

    private int statusBarHeight, dragThreshold;
    private int hintPadding;

    private Paint hintPaint;
    private Drawable closeIcon;
    private Drawable turnLeftIcon;

    public MySlidingLayout(Context context) {
        super(context);
        hintPaint = new Paint();
        closeIcon = context.getResources().getDrawable(R.drawable.viewer_end_close);
        turnLeftIcon = context.getResources().getDrawable(R.drawable.viewer_end_turn_left);
        // dragThreshold is the revealed width in pixels at which the hint switches; a 48 px icon
        // plus 45 dp at density 3 (135 px) gives 183 px, so on a 1080 px screen the max ratio is
        // 183/1080 ≈ 0.169 and the min ratio (183-30)/1080 ≈ 0.142.
        dragThreshold = closeIcon.getMinimumWidth() + UrlUtil.dipToPx(context, 45.0F);
        float dragRatio = ScreenUtil.getScreenWidth(context);
        setDragLeftArgs((dragThreshold - UrlUtil.dipToPx(context, 10.0F)) / dragRatio, dragThreshold / dragRatio);

        statusBarHeight = UrlUtil.getStatusBarHeight(context);
        drawHintBitmaps(context);
        // This has to follow drawHintBitmaps: the same paint drew the black glyphs there and from
        // now on keeps the background color that fills the uncovered strip.
        hintPaint.setColor(AttrUtils.getColor(context.getTheme(), R.attr.view_menu_end_background));
    }

    private void drawHintBitmaps(Context context) {
        int textSize = (int) UrlUtil.spToPx(15.0f);
        hintPaint.setTextSize(textSize);
        hintPaint.setColor(context.getResources().getColor(R.color.black1));
        hintPadding = UrlUtil.dipToPx(context, 2.0f);

        int interval = UrlUtil.dipToPx(context, 8.0F);

        String closeText = "左滑退出阅读器";
        // The bitmap is one glyph wide and holds the text as a column, height = n*textSize +
        // 2*padding + (n-1)*interval; 7 glyphs at 45 px with 6 px padding and 24 px gaps give 57 x
        // 471 px.
        closeHintBitmap = Bitmap.createBitmap(hintPadding * 2 + textSize, closeText.length() * textSize + hintPadding * 2 + interval * closeText.length() - interval, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(closeHintBitmap);
        // textTop is a baseline, so each glyph sits one text size below the previous slot and the
        // next starts a glyph plus a gap lower.
        float textTop = hintPadding + textSize;
        for (int i = 0; i < closeText.length(); i++) {
            canvas.drawText(closeText.substring(i, i + 1), hintPadding, textTop, hintPaint);
            textTop += (textSize + interval);
        }

        String releaseText = "释放退出阅读器";
        releaseHintBitmap = Bitmap.createBitmap(hintPadding * 2 + textSize, closeText.length() * textSize + hintPadding * 2 + interval * closeText.length() - interval, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(releaseHintBitmap);
        textTop = hintPadding + textSize;
        for (int i = 0; i < releaseText.length(); i++) {
            canvas.drawText(releaseText.substring(i, i + 1), hintPadding, textTop, hintPaint);
            textTop += (textSize + interval);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (super.drawChild(canvas, child, drawingTime)) {
            return true;
        } else {
            int layoutRight = getRight();
            int childRight = child.getRight();
            if (childRight < layoutRight) {
                // The strip starts below the status bar and spans from the content's right edge to
                // the layout's right edge.
                canvas.drawRect(childRight, statusBarHeight, layoutRight, getBottom(), hintPaint);

                int closeIconTop = statusBarHeight + ((getHeight() - statusBarHeight - closeIcon.getIntrinsicHeight()) / 2);
                int hintLeft = childRight + closeIcon.getIntrinsicWidth() + UrlUtil.dipToPx(getContext(), 20.0F);
                int hintTop = statusBarHeight + ((getHeight() - statusBarHeight - closeHintBitmap.getHeight()) / 2);
                // Once the revealed width reaches dragThreshold the close icon and release bitmap
                // show; short of it, the turn-left icon and the other bitmap.
                if (layoutRight - childRight >= dragThreshold) {
                    closeIcon.setBounds(childRight, closeIconTop, childRight + closeIcon.getIntrinsicWidth(), closeIconTop + closeIcon.getIntrinsicHeight());
                    closeIcon.draw(canvas);
                    canvas.drawBitmap(releaseHintBitmap, hintLeft - hintPadding, hintTop, null);
                } else {
                    turnLeftIcon.setBounds(childRight, closeIconTop, childRight + turnLeftIcon.getIntrinsicWidth(), closeIconTop + turnLeftIcon.getIntrinsicHeight());
                    turnLeftIcon.draw(canvas);
                    canvas.drawBitmap(closeHintBitmap, hintLeft - hintPadding, hintTop, null);
                }
            }
        }
        return false;
    }
}
