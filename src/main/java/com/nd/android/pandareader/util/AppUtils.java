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

    /** The host (and port) of the book service's address, "" when it is not set. */
    public static String getServerDomain() {
        String host = android.net.Uri.parse(String.valueOf(com.baidu.shucheng.net.url.ServerConfig.baseUrl)).getEncodedAuthority();
        return host == null ? "" : host;
    }

    /** The name the older theme screen gives a user's own colour scheme. */
    public static final String CUSTOM_SCHEME = "custom";

    /** Whether the scheme is the user's own one (not a saved or default scheme). */
    public static boolean isCustomScheme(String name) {
        return CUSTOM_SCHEME.equalsIgnoreCase(name);
    }

    /** A scheme's name as the screen shows it ("Custom" for the user's own). */
    public static String getSchemeDisplayName(String name) {
        return isCustomScheme(name) ? "Custom" : name == null ? "" : name;
    }

    /** Opens a book-service page (a path or a URL) in the app's page screen. */
    public static void openUrl(Context context, String url) {
        ModuleRouter.openUrl(context, url);
    }
}
