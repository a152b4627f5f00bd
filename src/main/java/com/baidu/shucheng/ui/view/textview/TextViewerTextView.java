/*
 * Adds pixel-based spacing setters, a boolean switch for ellipsizing, and a fade at the bottom
 * that is drawn over the text after it is painted.
 */
package com.baidu.shucheng.ui.view.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text set like the reader's pages: the reader's word and line spacing, optionally cut off with
 * "…" and optionally fading out at the bottom.
 */
public class TextViewerTextView extends TextView {

    private boolean showGradient;
    private final Paint fadePaint = new Paint();

    public TextViewerTextView(Context context) {
        this(context, null);
    }

    public TextViewerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Extra space between characters, in pixels. */
    public void setWordSpacing(float spacing) {
        float size = getTextSize();
        // Letter spacing is measured in ems, so the pixels are divided by the text size: 6 px at a
        // 24 px size gives 0.25. At a size of zero the spacing is set to none instead of dividing.
        setLetterSpacing(size > 0 ? spacing / size : 0f);
    }

    /** Extra space between lines, in pixels. */
    public void setVerticalSpacing(float spacing) {
        setLineSpacing(spacing, 1f);
    }

    public void setEllipsize(boolean ellipsize) {
        setEllipsize(ellipsize ? TextUtils.TruncateAt.END : null);
    }

    public void setShowGradient(boolean showGradient) {
        this.showGradient = showGradient;
        // The erase in onDraw is drawn in a software layer, so DST_OUT removes only this view's
        // own pixels.
        setLayerType(showGradient ? LAYER_TYPE_SOFTWARE : LAYER_TYPE_NONE, null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showGradient && getHeight() > 0) {
            // The fade covers the bottom third of the view. At a height of 300 it runs from y 200,
            // untouched, to y 300, fully erased, because DST_OUT removes as much as the gradient's
            // alpha.
            int fadeHeight = getHeight() / 3;
            fadePaint.setShader(new LinearGradient(0, getHeight() - fadeHeight, 0, getHeight(),
                    0x00000000, 0xff000000, Shader.TileMode.CLAMP));
            fadePaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_OUT));
            canvas.drawRect(0, getHeight() - fadeHeight, getWidth(), getHeight(), fadePaint);
        }
    }
}
