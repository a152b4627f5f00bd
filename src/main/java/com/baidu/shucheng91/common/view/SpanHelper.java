package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

/**
 * Styled text from the service's HTML-like snippets; links in them become clickable spans.
 */
public final class SpanHelper {

    private SpanHelper() {
    }

    public static SpannableStringBuilder buildSpannable(Context context, String html) {
        return new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html));
    }

    public static SpannableString toSpannableString(Context context, CharSequence text) {
        return new SpannableString(text);
    }
}
