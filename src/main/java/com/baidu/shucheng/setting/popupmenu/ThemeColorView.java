package com.baidu.shucheng.setting.popupmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour swatch of the reader's menus (note colours, text and background themes): a square
 * centred in the view, filled with a colour (corners rounded by setRoundCorner, a circle by
 * default), a drawable or a picture, with the selected image on top while checked.
 */
public class ThemeColorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private int circleBackgroundColor;
    private int circleBackgroundDrawableId;
    private int selectedDrawableId;
    private int roundCorner = -1;
    private Bitmap backBitmap;
    private boolean checked;

    public ThemeColorView(Context context) {
        super(context);
    }

    public ThemeColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    /** Fills the swatch with a colour (in place of a drawable or picture). */
    public void setCircleBackgroundColor(int color) {
        circleBackgroundColor = color;
        circleBackgroundDrawableId = 0;
        backBitmap = null;
        invalidate();
    }

    /** Fills the swatch with a drawable resource (in place of a colour or picture). */
    public void setCircleBackgroundDrawable(int id) {
        circleBackgroundDrawableId = id;
        circleBackgroundColor = 0;
        backBitmap = null;
        invalidate();
    }

    /** Fills the swatch with a picture (a custom background). */
    public void setBackBitmap(Bitmap bitmap) {
        backBitmap = bitmap;
        invalidate();
    }

    /** The image drawn over the swatch while it is checked. */
    public void setSelectedDrawable(int id) {
        selectedDrawableId = id;
        invalidate();
    }

    /** Corner radius in pixels of the colour fill; without one the fill is a circle. */
    public void setRoundCorner(int radius) {
        roundCorner = radius;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int size = Math.min(w, h);
        bounds.set((w - size) / 2, (h - size) / 2, (w - size) / 2 + size, (h - size) / 2 + size);
    }

    private void drawResource(Canvas canvas, int id) {
        if (id == 0) {
            return;
        }
        Drawable drawable = getResources().getDrawable(id);
        if (drawable != null) {
            drawable.setBounds(bounds);
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backBitmap != null && !backBitmap.isRecycled()) {
            canvas.drawBitmap(backBitmap, null, bounds, paint);
        } else if (circleBackgroundColor != 0) {
            paint.setColor(circleBackgroundColor);
            float radius = roundCorner >= 0 ? roundCorner : bounds.width() / 2f;
            canvas.drawRoundRect(new RectF(bounds), radius, radius, paint);
        } else {
            drawResource(canvas, circleBackgroundDrawableId);
        }
        if (checked) {
            drawResource(canvas, selectedDrawableId);
        }
    }
}
