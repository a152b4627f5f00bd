package com.baidu.shucheng91.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.common.view.Padding;
import com.baidu.shucheng91.util.Utils;

/**
 * Draws the reader's state line (the time at the left, the share read and the battery at the
 * right) inside the given padding, vertically centred. A colour of 0 takes the reading theme's
 * text colour.
 */
public class BannerDrawer {
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static Paint paint(int color) {
        paint.setColor(color != 0 ? color : ThemeManager.getCurrentTheme().getTextColor());
        paint.setTextSize(Utils.dipToPx(11));
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    private static float baseline(int height, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (height - fm.ascent - fm.descent) / 2f;
    }

    public static void drawTime(Canvas canvas, int height, Padding padding, String time, int color) {
        Paint p = paint(color);
        canvas.drawText(time, padding.left, baseline(height, p), p);
    }

    /** The share read, left of the battery. */
    public static void drawPercent(Canvas canvas, int width, int height, Padding padding, String percent, int color) {
        Paint p = paint(color);
        float x = width - padding.right - Utils.dipToPx(17) - Utils.dipToPx(8) - p.measureText(percent);
        canvas.drawText(percent, x, baseline(height, p), p);
    }

    /** A battery outline with its tip, filled to level (0..1). */
    public static void drawBattery(Canvas canvas, int width, int height, Padding padding, float batteryWidth,
            float batteryHeight, float level, int color) {
        Paint p = paint(color);
        float tip = batteryWidth / 10f;
        float right = width - padding.right - tip;
        float left = right - batteryWidth + tip;
        float top = (height - batteryHeight) / 2f;
        RectF body = new RectF(left, top, right, top + batteryHeight);
        p.setStyle(Paint.Style.STROKE);
        canvas.drawRect(body, p);
        p.setStyle(Paint.Style.FILL);
        canvas.drawRect(right, top + batteryHeight / 3f, right + tip, top + batteryHeight * 2 / 3f, p);
        float fill = Math.max(0f, Math.min(1f, level));
        canvas.drawRect(left + 1, top + 1, left + 1 + (body.width() - 2) * fill, top + batteryHeight - 1, p);
    }

    /** The state line's height: the battery and the padding, or what the spec says. */
    public static int measureHeight(int measureSpec, Padding padding, float batteryHeight) {
        int wanted = (int) Math.ceil(batteryHeight) + padding.top + padding.bottom;
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        if (mode == View.MeasureSpec.EXACTLY) {
            return size;
        }
        return mode == View.MeasureSpec.AT_MOST ? Math.min(wanted, size) : wanted;
    }
}
