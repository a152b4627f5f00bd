package com.baidu.shucheng.modularize.common;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng.modularize.bean.BookBean;
import com.baidu.shucheng.modularize.bean.CategoryResultBookBean;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.image.ImageLoader;

/** Discount labels of book cards and the detail page, and the tag row of a category list's book. */
public class BookTagBinder {

    /** The tags of a category list's book: complete or ongoing, and VIP free. */
    public static void bindTags(CategoryResultBookBean book, LinearLayout container, ImageLoader imageLoader) {
        container.removeAllViews();
        addTag(container, book.getStatus() == 1 ? R.string.category_tag_finished : R.string.category_tag_ongoing);
        if (book.getIsvipfree() == 1) {
            addTag(container, R.string.category_tag_vip_free);
        }
    }

    /** The tags of a VIP list's book: its category, and complete when it is. */
    public static void bindTags(BookBean book, LinearLayout container, ImageLoader imageLoader) {
        container.removeAllViews();
        if (book.getCategory() != null && !book.getCategory().isEmpty()) {
            addTag(container, book.getCategory());
        }
        if (book.getBook_status() == 1) {
            addTag(container, container.getContext().getString(R.string.category_tag_finished));
        }
    }

    private static void addTag(LinearLayout container, int text) {
        addTag(container, container.getContext().getString(text));
    }

    private static void addTag(LinearLayout container, String text) {
        Context context = container.getContext();
        TextView tag = new TextView(context);
        tag.setText(text);
        tag.setPadding(0, 0, (int) (8 * context.getResources().getDisplayMetrics().density), 0);
        container.addView(tag);
    }

    /** The price now in percent of the price before (both in cents); 100 when there was no price before. */
    public static int calcDiscount(int before, int now) {
        if (before <= 0) {
            return 100;
        }
        return now * 100 / before;
    }

    /** "N% off" for a price of percent (0 < percent < 100) of the full one, else "". */
    public static String formatDiscount(float percent) {
        if (percent <= 0 || percent >= 100) {
            return "";
        }
        return Math.round(100 - percent) + "% off";
    }

    /** = formatDiscount. */
    public static String getDiscountText(float percent) {
        return formatDiscount(percent);
    }
}
