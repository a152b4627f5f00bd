package com.nd.android.pandareader.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A preview of a reading scheme: a few lines of sample text in the scheme's colours, size and
 * spacings (the theme screen sets them, then calls updateLayout).
 */
public class TextDemoPanel extends View {

    private static final String[] SAMPLE = {"The river ran quiet under the old bridge,", "and the lamps came on one by one.",
            "She turned the page and read on."};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColor = Color.WHITE;
    private int textColor = Color.BLACK;
    private int textSize = 16;
    private int lineSpacing;
    private int paragraphSpacing;
    private boolean hasBackgroundImage;
    private boolean hasTextureImage;
    private boolean hasBorderImage;

    public TextDemoPanel(Context context) {
        super(context);
    }

    public TextDemoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The background colour and the text colour. */
    public void setColors(int[] colors) {
        if (colors != null && colors.length > 1) {
            backgroundColor = colors[0];
            textColor = colors[1];
        }
    }

    /** The text size in sp. */
    public void setTextSize(int size) {
        textSize = size;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setLineSpacing(int spacing) {
        lineSpacing = spacing;
    }

    public void setParagraphSpacing(int spacing) {
        paragraphSpacing = spacing;
    }

    public void setHasBackgroundImage(boolean has) {
        hasBackgroundImage = has;
    }

    public void setHasTextureImage(boolean has) {
        hasTextureImage = has;
    }

    public void setHasBorderImage(boolean has) {
        hasBorderImage = has;
    }

    /** Takes the values set: the paint follows them and the preview is measured again. */
    public void updateLayout() {
        paint.setColor(textColor);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // a background image is drawn by the reader; the preview shows the scheme's colour under it
        canvas.drawColor(backgroundColor);
        float y = getPaddingTop() - paint.ascent();
        for (String line : SAMPLE) {
            canvas.drawText(line, getPaddingLeft(), y, paint);
            y += paint.getFontSpacing() + lineSpacing + paragraphSpacing;
        }
    }
}
