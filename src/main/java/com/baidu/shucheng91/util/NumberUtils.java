package com.baidu.shucheng91.util;

/** Number checks. */
public class NumberUtils {

    /** True when the text is a whole number (digits, with an optional leading minus). */
    public static boolean isNumber(String text) {
        return text != null && text.matches("-?\\d+");
    }
}
