package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title of a list item: it ends in "…" where it runs over its lines.
 */
public class TitleTextView extends TextView {

    public TitleTextView(Context context) {
        this(context, null);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /** Shows the text (it may hold spans such as a tag image). */
    public void setOriginalText(CharSequence text) {
        setText(text);
    }

    /** A one-character text showing the drawable, sized to the title's text height. */
    public CharSequence createImageSpan(int drawableId) {
        SpannableString span = new SpannableString(" ");
        Drawable drawable = getResources().getDrawable(drawableId);
        if (drawable != null) {
            int size = (int) getTextSize();
            drawable.setBounds(0, 0, size, size);
            span.setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
