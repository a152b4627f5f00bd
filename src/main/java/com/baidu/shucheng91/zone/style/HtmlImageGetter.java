package com.baidu.shucheng91.zone.style;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.baidu.shucheng91.common.pullover.DrawablePullover;

/**
 * Images of a form's HTML text: a cached image is drawn at its size; one not cached yet is
 * fetched for the next bind and left out now.
 */
public class HtmlImageGetter implements Html.ImageGetter {
    private final StyleDrawableObserver observer;
    private final DrawablePullover loader;

    public HtmlImageGetter(StyleDrawableObserver observer, DrawablePullover loader) {
        this.observer = observer;
        this.loader = loader;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = observer != null ? observer.getCachedDrawable(source) : null;
        if (drawable == null && loader != null && source != null) {
            drawable = loader.getCachedDrawable(source);
            if (drawable == null) {
                loader.pullDrawable(null, source, 0, null);
                return null;
            }
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
