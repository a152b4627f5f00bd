package com.baidu.shucheng91.util.help;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.baidu.shucheng91.download.NetworkUtils;

/**
 * The help page: the book service's /web/help, shown in the app's service-page screen.
 */
public class HelpUtils {

    public static String getHelpUrl(Context context) {
        return UrlBuilder.build("/web/help");
    }

    /** False without a url or without a network to load it over. */
    public static boolean isAvailable(String url, Context context) {
        return !TextUtils.isEmpty(url) && NetworkUtils.isConnected(context);
    }

    public static void open(Context context, String url) {
        context.startActivity(new Intent(context, ShowInfoBrowserActivity.class).putExtra("code_visit_url", url));
    }
}
