package com.baidu.shucheng91.common.text;

import android.text.Html;

/**
 * Text that may hold HTML markup.
 */
public class HtmlTextUtils {

    /** The text with its markup taken out and entities decoded; "" for null. */
    public static String toPlainText(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html).toString();
    }
}
