/*
 * Draws a round color swatch: a filled circle in a solid color or, when no color is set, a
 * background drawable stretched over the same square, with a selected-state drawable on top while
 * selected. Both constructors settle the diameter and fall back to 36 dp when none is given.
 * onMeasure turns the diameter into a centered square in bounds, and onDraw paints into that
 * square. The color and background-drawable setters clear each other, so one background is in
 * effect at a time, and each setter that changes state calls invalidate.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareader.R;

/**
 * 圆形选色控件：以纯色或背景图绘制圆，选中时叠加选中图
 */
public class CircleColorView extends View {
    private static final int DEFAULT_DIAMETER_DP = 36;

    /**
     * Used here only for the DensityUtil conversions in the constructors.
     */
    private Context context;

    private int circleBackgroundColor;
    private int circleBackgroundDrawableId;
    private int selectedDrawableId;
    private int circleDiameter;
    private boolean selected;

    /**
     * Square the circle and drawables are painted into; it stays all zero until onMeasure sees a
     * non-zero size, so the first draws can have nothing to show.
     */
    private Rect bounds = new Rect();
    private Paint paint;

    public CircleColorView(Context context) {
        super(context);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        // This constructor reads no attributes, so the color and both drawable ids stay 0 and
        // nothing is drawn until a setter supplies one.
        circleDiameter = DensityUtil.dipToPx(this.context, DEFAULT_DIAMETER_DP);
    }

    /**
     * 构造函数在XML加载布局时自动调用
     * 
     * @param context
     * @param attrs
     *            圆直径、圆背景色、背景图、选中图及选中状态等属性
     */
    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleColorView, 0, 0);

        // Styled attributes are read by index: 0 diameter, 1 color, 2 background drawable, 3
        // selected flag, 4 selected drawable. A missing or zero diameter falls back to 36 dp.
        circleDiameter = ta.getDimensionPixelSize(0, 0);
        if (circleDiameter == 0) {
            circleDiameter = DensityUtil.dipToPx(this.context, DEFAULT_DIAMETER_DP);
        }

        // A color of 0 (fully transparent) counts as unset, and only then is the background
        // drawable looked up, so a color attribute wins when both are given.
        circleBackgroundColor = ta.getColor(1, 0);
        if (circleBackgroundColor == 0) {
            int id = ta.getResourceId(2, 0);
            if (id != 0) {
                setCircleBackgroundDrawable(id);
            }
        }

        int selectedId = ta.getResourceId(4, 0);
        if (selectedId != 0) {
            setSelectedDrawableId(selectedId);
        }

        selected = ta.getBoolean(3, false);

        // The TypedArray must be recycled after the last read, so every read above has to come
        // before this.
        ta.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * 设置选择状态，调用invalidate()
     * 
     * @param selected
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        this.selected = selected;
        invalidate();
    }

    /**
     * 设置圆背景颜色，调用invalidate()
     */
    public void setCircleBackgroundColor(int color) {
        // Clearing the drawable id lets onDraw use the color; passing 0 leaves no background, and
        // only the selected overlay can draw.
        this.circleBackgroundColor = color;
        this.circleBackgroundDrawableId = 0;
        invalidate();
    }

    /**
     * 设置背景图，调用invalidate()
     */
    public void setCircleBackgroundDrawable(int id) {
        // An unchanged id returns early without a redraw; otherwise the color is zeroed, because
        // onDraw checks the color first and would hide the drawable.
        if (this.circleBackgroundDrawableId != id) {
            this.circleBackgroundColor = 0;
            this.circleBackgroundDrawableId = id;
            invalidate();
        }
    }

    public void setSelectedDrawableId(int drawableId) {
        if (this.selectedDrawableId != drawableId) {
            this.selectedDrawableId = drawableId;
            invalidate();
        }
    }

    /**
     * 计算测量控件的地方，规划内部元素布局
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        if (measuredWidth != 0 && measuredHeight != 0) {
            // Example: measured 100 x 60 with a 36 px diameter gives left 32, top 12, right 68,
            // bottom 48. If either side measures 0, the previous bounds are kept.
            int actualDiameter = circleDiameter == 0 ? Math.min(measuredWidth, measuredHeight) : circleDiameter;

            bounds.left = (measuredWidth - actualDiameter) / 2;
            bounds.top = (measuredHeight - actualDiameter) / 2;
            bounds.right = bounds.left + actualDiameter;
            bounds.bottom = bounds.top + actualDiameter;
        }
    }

    /**
     * 图像绘制执行的地方
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (circleBackgroundColor != 0) {
            // Center and radius come from bounds, so the circle fills the square from onMeasure;
            // with an odd size, integer division drops half a pixel.
            int cx = (bounds.left + bounds.right) / 2;
            int cy = (bounds.top + bounds.bottom) / 2;
            int radius = (bounds.right - bounds.left) / 2;
            paint.setColor(circleBackgroundColor);
            canvas.drawCircle(cx, cy, radius, paint);
        } else if (circleBackgroundDrawableId != 0) {
            // 从资源文件中获取背景图
            Drawable bgDrawable = getResources().getDrawable(circleBackgroundDrawableId);
            if (bgDrawable != null) {
                // The drawable is stretched over the whole square, so its own shape decides
                // whether it looks round.
                bgDrawable.setBounds(bounds);
                bgDrawable.draw(canvas);
            }
        }

        // The overlay is drawn after the background so it sits on top; it needs both the selected
        // flag and a non-zero id.
        if (selected && selectedDrawableId != 0) {
            Drawable drawable = getResources().getDrawable(selectedDrawableId);
            if (drawable != null) {
                drawable.setBounds(bounds);
                drawable.draw(canvas);
            }
        }
    }
}
