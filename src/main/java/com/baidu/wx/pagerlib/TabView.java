package com.baidu.wx.pagerlib;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tab that passes gradually from its normal to its selected look: setSelectedPercent(0..1)
 * blends the text colour between the two states of its colour list, and the drawables take the
 * selected state from one half on.
 */
public class TabView extends TextView {

    private static final int[] SELECTED = {android.R.attr.state_selected};
    private static final int[] NORMAL = {};

    private ArgbEvaluator evaluator;
    private boolean applying;
    private ColorStateList colors;
    private float selectedPercent;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        evaluator = new ArgbEvaluator();
        colors = getTextColors();
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        if (!applying) {
            this.colors = colors;
            refresh();
        }
    }

    @Override
    public void setTextColor(int color) {
        setTextColor(ColorStateList.valueOf(color));
    }

    public float getSelectedPercent() {
        return selectedPercent;
    }

    public void setSelectedPercent(float percent) {
        selectedPercent = Math.max(0f, Math.min(1f, percent));
        refresh();
    }

    /** Draws the tab again at its current percent. */
    public void refresh() {
        if (evaluator == null) {
            return;
        }
        if (colors != null) {
            int normal = colors.getColorForState(NORMAL, colors.getDefaultColor());
            int selected = colors.getColorForState(SELECTED, normal);
            applying = true;
            super.setTextColor((Integer) evaluator.evaluate(selectedPercent, normal, selected));
            applying = false;
        }
        setSelected(selectedPercent >= 0.5f);
        invalidate();
    }

    /** Back to the normal look. */
    public void reset() {
        setSelectedPercent(0f);
    }
}
