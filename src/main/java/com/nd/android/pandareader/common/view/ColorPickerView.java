/*
 * Draws a title, a colour field picture and a brightness slider, and turns touches on them into a
 * colour. The view keeps only a point in the field and a slider value, both 0..1. layoutRects
 * recomputes the two rectangles from the current size and padding before every draw and every
 * touch. getColor reads the field picture's pixel at the point and scales its brightness, and each
 * touch moves the point or the slider, redraws and reports to the listener.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour picker: a title, a colour field (a picture of colours) and under it a brightness
 * slider. Touching the field picks the colour of the picture at that point (kept as a point
 * between 0 and 1 on each axis); the slider (0..1) darkens it. Each change goes to the listener
 * with the colour, the slider value and the point.
 */
public class ColorPickerView extends View {

    /** The value that a stored point or slider falls back to. */
    public static final String DEFAULT_VALUE = "0.5";

    public interface OnColorChangedListener {
        void onColorChanged(int color, float alpha, PointF point);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF fieldRect = new RectF();
    private final RectF sliderRect = new RectF();
    /**
     * Fractions of the field's width and height, not pixels, so they stay valid when the view is
     * resized.
     */
    private final PointF point = new PointF(0.5f, 0.5f);
    /**
     * The slider value, which getColor uses as a brightness factor: 1 keeps the field colour and 0
     * gives black.
     */
    private float alpha = 1f;
    private Bitmap fieldBitmap;
    private Bitmap sliderBitmap;
    private String title;
    private OnColorChangedListener listener;
    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture, so a drag that starts on the slider
     * keeps moving the slider even if the finger wanders into the field.
     */
    private boolean touchingSlider;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(dp(14));
        paint.setColor(Color.BLACK);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(dp(2));
        markPaint.setColor(Color.WHITE);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setTitle(int titleId) {
        this.title = getContext().getString(titleId);
        invalidate();
    }

    public void setTitleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** The colour field's picture and the slider's (the third picture is the slider's thumb side). */
    public void setColorPickerBitmapResource(int fieldResId, int sliderResId, int thumbResId) {
        setColorPickerBitmapResource(BitmapFactory.decodeResource(getResources(), fieldResId),
                BitmapFactory.decodeResource(getResources(), sliderResId),
                BitmapFactory.decodeResource(getResources(), thumbResId));
    }

    public void setColorPickerBitmapResource(Bitmap field, Bitmap slider, Bitmap thumb) {
        this.fieldBitmap = field;
        this.sliderBitmap = slider;
        invalidate();
    }

    /** Places the picker: the slider value and the point in the field (each 0..1). */
    public void setColor(float alpha, PointF point) {
        // Values out of range are pulled into 0..1 rather than rejected.
        this.alpha = clamp(alpha);
        this.point.set(clamp(point.x), clamp(point.y));
        invalidate();
    }

    /** The picked colour: the field's colour at the point, darkened by the slider. */
    public int getColor() {
        int base = Color.GRAY;
        if (fieldBitmap != null) {
            // The point becomes a pixel index, and min keeps 1.0 inside the bitmap: x 1.0 on a
            // 300-wide picture gives 300, held at 299.
            int x = Math.min(fieldBitmap.getWidth() - 1, (int) (point.x * fieldBitmap.getWidth()));
            int y = Math.min(fieldBitmap.getHeight() - 1, (int) (point.y * fieldBitmap.getHeight()));
            base = fieldBitmap.getPixel(x, y);
        }
        float[] hsv = new float[3];
        Color.colorToHSV(base, hsv);
        // Only the HSV value is scaled, so hue and saturation stay; a slider value of 0.5 halves
        // the brightness.
        hsv[2] *= alpha;
        return Color.HSVToColor(hsv);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private void layoutRects() {
        // The field starts below the title line (1.6 text heights) and ends 12dp above the 24dp
        // slider at the bottom. The max keeps its height from going negative on a short view.
        float top = getPaddingTop() + (title != null ? paint.getTextSize() * 1.6f : 0f);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float sliderHeight = dp(24);
        float bottom = getHeight() - getPaddingBottom();
        sliderRect.set(left, bottom - sliderHeight, right, bottom);
        fieldRect.set(left, top, right, Math.max(top, sliderRect.top - dp(12)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutRects();
        if (title != null) {
            canvas.drawText(title, getPaddingLeft(), getPaddingTop() + paint.getTextSize(), paint);
        }
        if (fieldBitmap != null) {
            canvas.drawBitmap(fieldBitmap, null, fieldRect, null);
        }
        if (sliderBitmap != null) {
            canvas.drawBitmap(sliderBitmap, null, sliderRect, null);
        }
        float px = fieldRect.left + point.x * fieldRect.width();
        float py = fieldRect.top + point.y * fieldRect.height();
        canvas.drawCircle(px, py, dp(6), markPaint);
        float sx = sliderRect.left + alpha * sliderRect.width();
        canvas.drawLine(sx, sliderRect.top, sx, sliderRect.bottom, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        layoutRects();
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Touches down to 6dp above the slider's top count as slider touches, which gives the
            // thin slider a larger target.
            touchingSlider = y >= sliderRect.top - dp(6);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (touchingSlider) {
                    // max(1f, ...) keeps a zero-width view from dividing by zero. For example, x
                    // 150 on a slider running from 0 to 300 gives 0.5.
                    alpha = clamp((x - sliderRect.left) / Math.max(1f, sliderRect.width()));
                } else {
                    point.set(clamp((x - fieldRect.left) / Math.max(1f, fieldRect.width())),
                            clamp((y - fieldRect.top) / Math.max(1f, fieldRect.height())));
                }
                invalidate();
                if (listener != null) {
                    // The listener gets a copy of the point, so later touches do not change the
                    // point it kept.
                    listener.onColorChanged(getColor(), alpha, new PointF(point.x, point.y));
                }
                // Returning true claims the gesture, so MOVE and UP keep arriving. Other actions,
                // such as CANCEL, go to the default handling.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
