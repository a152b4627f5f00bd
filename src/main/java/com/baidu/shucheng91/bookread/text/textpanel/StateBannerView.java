/*
 * Status strip that shows the current time, a percentage and a battery icon. Setters store
 * formatted text or the level and invalidate. onDraw hands everything to BannerDrawer with padding
 * from PanelStyle. The height comes from BannerDrawer, based on the view's own padding and the
 * battery icon height.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.baidu.shucheng91.common.view.Padding;
import com.nd.android.pandareader.util.DensityUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StateBannerView extends View {

    private String timeText;
    private String percentText;

    /**
     * Battery icon size is 17 by 9 dp, converted to pixels once; the height also feeds
     * measureHeight.
     */
    private float batteryWidth;
    private float batteryHeight;
    private float batteryLevel;

    public StateBannerView(Context context) {
        this(context, null);
    }

    public StateBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both shorter constructors chain here, so every instance starts with the current time,
        // 0.0% and a zero level.
        initialize();
    }

    private void initialize() {
        batteryWidth = DensityUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17);
        batteryHeight = DensityUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9);
        setToNow();
        setPercent(0);
        setBattery(0);
    }

    public void setToNow() {
        // Hours and minutes in 24-hour form, e.g. 09:05; the text changes only when this is called
        // again.
        timeText = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        invalidate();
    }

    public void setPercent(float forwardBattery) {
        // Expects a fraction: 0.4567 becomes 45.67 and prints with exactly one decimal as 45.7%,
        // while 0 prints 0.0%. The decimal separator follows the default locale.
        float bl = forwardBattery * 100;
        DecimalFormat df = new DecimalFormat("###0.0");
        percentText = df.format(bl) + "%";
        invalidate();
    }

    public void setBattery(float battery) {
        batteryLevel = battery;
        invalidate();
    }

    public float getBattery() {
        return batteryLevel;
    }

    public void setColor(int color) {
        invalidate();
    }

    public void setTextSize(float sizePx) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Drawing padding comes from PanelStyle, while measureHeight uses the view's own padding.
        Padding padding = PanelStyle.getPadding();
        BannerDrawer.drawTime(canvas, height, padding, timeText, 0);
        BannerDrawer.drawPercent(canvas, width, height, padding, percentText, 0);
        BannerDrawer.drawBattery(canvas, width, height, padding, batteryWidth, batteryHeight,
                batteryLevel, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int defaultWidth = getSuggestedMinimumWidth();
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY, and the suggested minimum
        // only for UNSPECIFIED.
        return getDefaultSize(defaultWidth, measureSpec);
    }

    private int measureHeight(int measureSpec) {

        return BannerDrawer.measureHeight(measureSpec, new Padding(getPaddingLeft(), getPaddingTop(),
                getPaddingRight(), getPaddingBottom()), batteryHeight);
    }
}
