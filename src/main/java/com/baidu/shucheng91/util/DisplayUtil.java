package com.baidu.shucheng91.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ActivityStack;

import java.util.Map;

/** Display and URL-parameter helpers; the rest of its helpers are those of {@link Utils}. */
public class DisplayUtil extends Utils {

    private static DisplayMetrics metrics() {
        return ApplicationInit.baseContext != null ? ApplicationInit.baseContext.getResources().getDisplayMetrics()
                : android.content.res.Resources.getSystem().getDisplayMetrics();
    }

    public static int dipToPixel(float dp) {
        return dipToPx(dp);
    }

    /** Width and height of the screen in pixels. */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = metrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getDisplayWidth() {
        return metrics().widthPixels;
    }

    /** The side of a list icon: 48 dp. */
    public static int getIconSize() {
        return dipToPx(48);
    }

    public static boolean hasSpace(long kb, int messageId) {
        return checkFreeSpace(kb, messageId);
    }

    /** The value of the first of the names that the parameters hold as a number; else the default. */
    public static int getIntParam(Map<String, String> params, int defaultValue, String[] names) {
        if (params == null || names == null) {
            return defaultValue;
        }
        for (String name : names) {
            String value = params.get(name);
            if (!TextUtils.isEmpty(value)) {
                return parseInt(value, defaultValue);
            }
        }
        return defaultValue;
    }

    /** The value of the first of the names that the URL's query holds; else the default. */
    public static String getUrlParameter(String url, String defaultValue, String... names) {
        Map<String, String> params = parseUrlParams(url);
        if (names != null) {
            for (String name : names) {
                String value = params.get(name);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        }
        return defaultValue;
    }

    public static String getParameter(String url, String defaultValue, String... names) {
        return getUrlParameter(url, defaultValue, names);
    }

    /** The last path segment of the URL without its query and extension. */
    public static String getNameFromUrl(String url) {
        return getFileTitle(getUrlFileName(url));
    }

    /** Shows the drawable, or the fallback when there is none. */
    public static void setImageDrawable(ImageView imageView, Drawable fallback, Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable != null ? drawable : fallback);
        }
    }

    public static void setCoverImage(ImageView imageView, Drawable fallback, Drawable drawable) {
        setImageDrawable(imageView, fallback, drawable);
    }

    private static boolean buyEnabled = true;

    /** Whether the chapter screens offer buying: off for a book already bought whole. */
    public static void setBuyEnabled(boolean enabled) {
        buyEnabled = enabled;
    }

    /** The screen that shows a reading-channel (readbyte) link's page: the style page screen. */
    public static Class<? extends Activity> resolveTarget(String url) {
        return com.baidu.shucheng91.zone.StyleActivity.class;
    }

    /** The screen a pushed readbyte link opens (= resolveTarget). */
    public static Class<? extends Activity> getActivityClass(String url) {
        return resolveTarget(url);
    }

    public static boolean isBuyEnabled() {
        return buyEnabled;
    }

    /** False for the app's last open screen, which a page's back link does not close. */
    public static boolean canFinish(Activity activity) {
        return activity != null && ActivityStack.getActivity(1) != null;
    }

    /** Adds the screen size ("resolution=480x800") and the app version ("ver=...") to the URL. */
    public static String appendScreenParams(String url) {
        int[] size = getScreenSize();
        url = appendUrlParam(url, "resolution", size[0] + "x" + size[1]);
        String version = "";
        try {
            if (ApplicationInit.baseContext != null) {
                version = ApplicationInit.baseContext.getPackageManager()
                        .getPackageInfo(ApplicationInit.baseContext.getPackageName(), 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return appendUrlParam(url, "ver", version);
    }

    /** The signed-in user's id, or null when nobody is signed in. */
    public static String getUserId() {
        com.baidu.netprotocol.UserLoginBean login = com.baidu.shucheng.ui.account.AccountManager.getLoginInfo();
        return login != null ? login.getUserId() : null;
    }

    /** The reader screen that opens a book link. */
    public static Class<?> getReaderClass(String url) {
        return com.baidu.shucheng91.bookread.text.TextViewerActivity.class;
    }

    /** Opens a link the way a page's link opens (ndaction, module link or web page); newMode is the callers' own. */
    public static boolean openUrl(Activity activity, String url, boolean newMode) {
        return ModuleRouter.openUrl(activity, url);
    }

    /** Whether a screen that has started the next one closes itself: not when it is the root of its task. */
    public static boolean shouldFinish(Activity activity) {
        return activity != null && !activity.isTaskRoot();
    }
}
