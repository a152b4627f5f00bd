package com.baidu.shucheng91.common;

import android.app.Activity;
import android.view.View;

import com.baidu.shucheng91.util.Utils;

/** Window measurements handed to callbacks. */
public class DialogUtils {

    /** Hears a result: override the method the call reports through. */
    public abstract static class DialogCallback {

        public void onResult(int value) {
        }

        public void onClick(int index) {
        }
    }

    private static int statusBarHeight;

    /**
     * Measures the screen's status bar once its window is laid out, for the dialogs and loading
     * views it then holds (prepare = attachTo = init = register).
     */
    public static void prepare(Activity activity) {
        getStatusBarHeight(activity, new DialogCallback() {
            @Override
            public void onResult(int value) {
                statusBarHeight = value;
            }
        });
    }

    public static void attachTo(Activity activity) {
        prepare(activity);
    }

    public static void init(Activity activity) {
        prepare(activity);
    }

    public static void register(Activity activity) {
        prepare(activity);
    }

    public static int getStatusBarHeight(Activity activity) {
        return Utils.getStatusBarHeight(activity);
    }

    /**
     * Reports the status bar's height through onResult once the window is laid out (at once when it
     * already is).
     */
    public static void getStatusBarHeight(final Activity activity, final DialogCallback callback) {
        if (activity == null || callback == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        Runnable report = new Runnable() {
            @Override
            public void run() {
                callback.onResult(Utils.getStatusBarHeight(activity));
            }
        };
        if (decor.isLaidOut()) {
            report.run();
        } else {
            decor.post(report);
        }
    }

    /**
     * Once the window is laid out, reports through the callback (onResult with the status bar's
     * height, then onClick(0)), for screens that refresh their layout after showing a message
     * (showDialog = show).
     */
    public static void show(final Activity activity, final DialogCallback callback) {
        getStatusBarHeight(activity, new DialogCallback() {
            @Override
            public void onResult(int value) {
                callback.onResult(value);
                callback.onClick(0);
            }
        });
    }

    public static void showDialog(Activity activity, DialogCallback callback) {
        show(activity, callback);
    }
}
