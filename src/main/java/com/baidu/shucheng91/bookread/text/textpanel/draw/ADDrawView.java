/*
 * Draws an in-page ad straight onto a view. Each onDraw reads the colour and small text size from
 * the TextPanelManager, so a day/night or font change shows on the next redraw. It strokes a faint
 * frame, then writes the ad's title near the bottom edge; the two paints are made once and reused.
 */
package com.baidu.shucheng91.bookread.text.textpanel.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.baidu.pandareader.engine.ad.AdItem;
import com.baidu.pandareader.engine.util.ColorUtils;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;

/**
 * The page's own drawing of an in-page ad: a faint frame in the page's text colour and the ad's
 * title at the reading size.
 */
public class ADDrawView extends View {
    private final AdItem item;
    private final TextPanelManager config;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ADDrawView(Context context, AdItem item, TextPanelManager config) {
        super(context);
        this.item = item;
        this.config = config;
        framePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = config.getTextColor();
        // The frame reuses the text colour with alpha 0x33 (51 of 255), so it stays faint on
        // either background.
        framePaint.setColor(ColorUtils.withAlpha(color, 0x33));
        // Ending at width-1 and height-1 keeps the right and bottom frame edges inside the view's
        // bounds.
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, framePaint);
        if (!TextUtils.isEmpty(item.getTitle())) {
            textPaint.setColor(color);
            textPaint.setTextSize(config.getSmallTextSize());
            // The baseline sits so descenders end 4 px above the bottom. The title starts at the
            // page's left padding.
            canvas.drawText(item.getTitle(), config.getPaddingLeft(), getHeight() - textPaint.descent() - 4, textPaint);
        }
    }
}
