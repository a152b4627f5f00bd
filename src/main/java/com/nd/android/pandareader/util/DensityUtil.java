package com.nd.android.pandareader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng.net.url.ServerConfig;
import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;

import java.io.File;

/**
 * Screen-size conversions and the small screen, URL and session helpers the views and zone
 * requests share.
 */
public class DensityUtil {

    /** Screen widths (pixels) that start each resolution class of getResolution. */
    private static final int[] RESOLUTION_WIDTHS = {0, 320, 480, 720, 1080};

    private static Typeface appTypeface;
    private static boolean typefaceLoaded;

    private static DisplayMetrics metrics(Context context) {
        Context c = context != null ? context : ApplicationInit.appContext;
        return c != null ? c.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static float applyDimension(int unit, float value) {
        return TypedValue.applyDimension(unit, value, metrics(null));
    }

    public static int dipToPx(float dip) {
        return dipToPx(null, dip);
    }

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * metrics(context).density + 0.5f);
    }

    public static int dipToPixel(float dip) {
        return dipToPx(dip);
    }

    public static int dp(float dip) {
        return dipToPx(dip);
    }

    public static int dp(Context context, float dip) {
        return dipToPx(context, dip);
    }

    public static float dpToPx(float dip) {
        return dip * metrics(null).density;
    }

    public static int dpToPxInt(float dip) {
        return dipToPx(dip);
    }

    /**
     * The resolution class of the screen, 0 to 4 by its width; it picks the signing key of the
     * zone requests.
     */
    public static int getResolution() {
        DisplayMetrics m = metrics(null);
        int width = Math.min(m.widthPixels, m.heightPixels);
        int resolution = 0;
        for (int i = 0; i < RESOLUTION_WIDTHS.length; i++) {
            if (width >= RESOLUTION_WIDTHS[i]) {
                resolution = i;
            }
        }
        return resolution;
    }

    /** The window's visible height; the screen height less the status bar before layout. */
    public static int getContentHeight(Activity activity, int screenHeight) {
        if (activity != null && activity.getWindow() != null) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            if (frame.height() > 0) {
                return frame.height();
            }
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                return screenHeight - activity.getResources().getDimensionPixelSize(id);
            }
        }
        return screenHeight;
    }

    public static String getSessionId() {
        return SessionManager.getSessionId();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** True for a non-empty path of an existing file. */
    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Trims the URL and makes a server path absolute on the book service; null stays null. */
    public static String processUrl(String url) {
        if (url == null) {
            return null;
        }
        String result = url.trim();
        if (result.length() > 0 && !result.contains("://")) {
            result = ServerConfig.getBaseUrl() + (result.startsWith("/") ? "" : "/") + result;
        }
        return result;
    }

    /** Opens the URL in a browser; an empty URL does nothing. */
    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // no app can show the page
        }
    }

    /** Gives the text view the app's typeface (assets/fonts/app.ttf) when the app ships one. */
    public static void applyFont(TextView view) {
        if (view == null) {
            return;
        }
        if (!typefaceLoaded) {
            typefaceLoaded = true;
            try {
                appTypeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/app.ttf");
            } catch (Exception e) {
                appTypeface = null;
            }
        }
        if (appTypeface != null) {
            view.setTypeface(appTypeface);
        }
    }

    /** Hides or shows the navigation bar of the activity's window. */
    public static void applyNavigationBar(Activity activity, boolean hide) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        int hideFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(hide ? flags | hideFlags : flags & ~hideFlags);
    }

    public static void setLayerType(View view, int layerType) {
        if (view != null) {
            view.setLayerType(layerType, null);
        }
    }

    /** Whether an ad's brand line may carry its extra info. */
    public static boolean shouldShowBrand() {
        return true;
    }
}
