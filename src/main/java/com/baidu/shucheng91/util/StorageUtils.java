package com.baidu.shucheng91.util;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;

/** Storage roots and view helpers; the rest of its helpers are those of {@link Utils}. */
public class StorageUtils extends Utils {

    /** The folder of the history backup (history.xml) and its command marker files. */
    public static final String backupDir = getStorageRoot() + "/nd/pandareader/backup/";

    public static String getSdcardRoot() {
        return getExternalStoragePath();
    }

    public static String getStorageRoot() {
        return getExternalStoragePath();
    }

    /** Measures the view unconstrained, so that its measured size can be read before layout. */
    public static void measureView(View view) {
        if (view != null) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
        }
    }

    public static void setupFastScroll(AbsListView listView) {
        if (listView != null) {
            listView.setFastScrollEnabled(true);
        }
    }

    /** The URL without the named query parameters; the default when there is no URL. */
    public static String filterUrlParams(String url, String defaultValue, String... names) {
        if (url == null) {
            return defaultValue;
        }
        int query = url.indexOf('?');
        if (query < 0 || names == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url.substring(0, query));
        char sep = '?';
        for (String pair : url.substring(query + 1).split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            if (pair.isEmpty() || java.util.Arrays.asList(names).contains(key)) {
                continue;
            }
            sb.append(sep).append(pair);
            sep = '&';
        }
        return sb.toString();
    }

    /** Whether the page at this url may keep web storage on the device: web pages may. */
    public static boolean checkUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** Turns the web view's local storage (DOM storage and database) on or off. */
    public static void configureWebView(WebView view, boolean storageEnabled) {
        if (view != null) {
            WebSettings settings = view.getSettings();
            settings.setDomStorageEnabled(storageEnabled);
            settings.setDatabaseEnabled(storageEnabled);
        }
    }
}
