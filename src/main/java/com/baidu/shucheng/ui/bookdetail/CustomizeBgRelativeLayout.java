package com.baidu.shucheng.ui.bookdetail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The detail page's header: a RelativeLayout drawing a picture (the blurred cover) behind its
 * children. With crop, the picture keeps its proportions, fills the width and is cut at the
 * bottom; without, it is stretched over the whole layout.
 */
public class CustomizeBgRelativeLayout extends RelativeLayout {

    private Drawable customizeBackground;
    private boolean crop;

    public CustomizeBgRelativeLayout(Context context) {
        this(context, null);
    }

    public CustomizeBgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setCustomizeBackground(Drawable drawable, boolean crop) {
        this.customizeBackground = drawable;
        this.crop = crop;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = customizeBackground;
        if (d == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (crop && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            int scaledHeight = Math.max(height, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
            d.setBounds(0, 0, width, scaledHeight);
            canvas.save();
            canvas.clipRect(0, 0, width, height);
            d.draw(canvas);
            canvas.restore();
        } else {
            d.setBounds(0, 0, width, height);
            d.draw(canvas);
        }
    }
}
