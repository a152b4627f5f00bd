package com.nd.android.pandareader.util;

import android.content.Context;

import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng91.util.Utils;

/** App helpers of the older callers; the rest of its helpers are those of {@link Utils}. */
public class AppUtils extends Utils {

    /** The tag a class logs and registers under: its simple name. */
    public static String getTag(Class<?> type) {
        return type == null ? "" : type.getSimpleName();
    }

    /** Opens a book-service page (a path or a URL) in the app's page screen. */
    public static void openUrl(Context context, String url) {
        ModuleRouter.openUrl(context, url);
    }
}
