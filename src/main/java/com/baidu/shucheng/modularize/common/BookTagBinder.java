package com.baidu.shucheng.modularize.common;

/** Discount labels of book cards and the detail page. */
public class BookTagBinder {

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
