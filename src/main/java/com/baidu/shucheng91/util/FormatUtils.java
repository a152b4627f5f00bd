package com.baidu.shucheng91.util;

import java.text.DecimalFormat;

/** The name part of the callers use for {@link Utils} (number formats). */
public class FormatUtils extends Utils {

    /** A price in yuan: 19.9 -> "19.9", 20 -> "20", 19.95 -> "19.95". */
    public static final DecimalFormat priceFormat = new DecimalFormat("0.##");

    /** A discount in tenths shown as a number: 8.5 -> "8.5", 8 -> "8". */
    public static final DecimalFormat discountFormat = new DecimalFormat("0.#");
}
