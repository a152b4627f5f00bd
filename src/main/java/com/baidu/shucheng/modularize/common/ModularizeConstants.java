package com.baidu.shucheng.modularize.common;

import android.content.res.Resources;

/** Sizes shared by the store's book cards. */
public class ModularizeConstants {

    /** Height of a book cover in a fixed-height grid cell (96 dp, in pixels). */
    public static int coverHeight = (int) (96 * Resources.getSystem().getDisplayMetrics().density);
}
