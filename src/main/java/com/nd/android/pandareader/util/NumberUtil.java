package com.nd.android.pandareader.util;

/** Number parsing. */
public class NumberUtil {

    /** The text as a float; 0 when it is no number. */
    public static float parseFloat(String text) {
        if (text == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
