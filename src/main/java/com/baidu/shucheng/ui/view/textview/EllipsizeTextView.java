package com.baidu.shucheng.ui.view.textview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text that shows at most limitLines lines, ending in "…", until toggled open; toggled again it
 * folds back. An arrow shows which way a toggle goes (setShowUpIcon(false) hides the up arrow of
 * the open text). (EllipsisTextView callers point here.)
 */
public class EllipsizeTextView extends TextView {

    private int limitLines = 3;
    private boolean expanded;
    private boolean showUpIcon = true;
    private int iconGravity = Gravity.RIGHT;

    public EllipsizeTextView(Context context) {
        this(context, null);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        apply();
    }

    public void setLimitLines(int lines) {
        this.limitLines = lines;
        apply();
    }

    public void setShowUpIcon(boolean show) {
        this.showUpIcon = show;
        apply();
    }

    /** Gravity.BOTTOM puts the arrow under the text, else it stands at its right. */
    public void setIconGravity(int gravity) {
        this.iconGravity = gravity;
        apply();
    }

    public void setOriText(CharSequence text) {
        setText(text);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        expanded = !expanded;
        apply();
    }

    public void toggleEllipsize() {
        toggle();
    }

    public void toggleExpand() {
        toggle();
    }

    private void apply() {
        setMaxLines(expanded ? Integer.MAX_VALUE : limitLines);
        Drawable icon = null;
        if (!expanded) {
            icon = ContextCompat.getDrawable(getContext(), android.R.drawable.arrow_down_float);
        } else if (showUpIcon) {
            icon = ContextCompat.getDrawable(getContext(), android.R.drawable.arrow_up_float);
        }
        if (iconGravity == Gravity.BOTTOM) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, icon);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }
    }
}
