/*
 * Shows toasts built from string resources or text, using the app's base context, from any thread.
 * The public methods lead into the two show paths or into post. text(resId) turns a missing
 * context or an id of 0 into null text, which the show paths drop without a toast. A caller
 * already on the main thread gets its toast built at once; other threads hand a Runnable to one
 * shared main-looper Handler.
 */
package com.baidu.shucheng91.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.shucheng91.ApplicationInit;

/**
 * Shows toasts from any thread. The many names are the callers' names for the same short toast;
 * post* always goes through the main thread's queue, the others show at once on the main thread.
 */
public class ToastUtil {

    /**
     * Created by handler() the first time it is needed and never replaced; it is bound to the main
     * looper, so posted toasts run on the UI thread.
     */
    private static Handler handler;

    private static Context context() {
        return ApplicationInit.baseContext;
    }

    /**
     * Synchronized so that two threads asking for their first toast at the same moment cannot each
     * create a Handler and overwrite the field.
     */
    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Returns null instead of throwing when the app context is not set yet or resId is 0, so
     * callers may pass unset ids and the show paths then skip the empty text.
     */
    private static CharSequence text(int resId) {
        Context context = context();
        return context == null || resId == 0 ? null : context.getText(resId);
    }

    /** gravity -1 keeps the system's place. Empty text shows nothing. */
    private static void show(final CharSequence text, final int duration, final int gravity, final int xOffset,
            final int yOffset) {
        // Checked before anything is posted, so nothing is queued for empty text; the context is
        // looked up again when the task runs.
        if (TextUtils.isEmpty(text) || context() == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context(), text, duration);
                if (gravity != -1) {
                    toast.setGravity(gravity, xOffset, yOffset);
                }
                toast.show();
            }
        };
        // Comparing loopers picks the path: on the main thread the toast appears within this call,
        // elsewhere it appears once the main queue reaches the task.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler().post(task);
        }
    }

    private static void post(final CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The posted task calls show() on the main thread, which then runs it inline, so the toast
        // waits one turn of the queue; a toast posted during onCreate appears after onCreate
        // returns.
        handler().post(new Runnable() {
            @Override
            public void run() {
                show(text, Toast.LENGTH_SHORT, -1, 0, 0);
            }
        });
    }

    /**
     * Every int and CharSequence pair from here through showFormattedToast gives the same short
     * toast at the system's position; only the name differs.
     */
    public static void show(int resId) {
        show(text(resId), Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showText(int resId) {
        show(text(resId), Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showText(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showToastText(int resId) {
        show(text(resId), Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showToastText(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showMessage(int resId) {
        show(text(resId), Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showMessage(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showRes(int resId) {
        show(text(resId), Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showRes(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showResource(int resId) {
        show(text(resId), Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showResource(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showShort(int resId) {
        show(text(resId), Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showShortToast(int resId) {
        show(text(resId), Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showShortToast(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showSuccess(int resId) {
        show(text(resId), Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showSuccess(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showError(int resId) {
        show(text(resId), Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showError(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showTip(int resId) {
        show(text(resId), Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showTip(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showToast(int resId) {
        show(text(resId), Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showToast(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showToastRes(int resId) {
        show(text(resId), Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showToastRes(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showFormattedToast(int resId) {
        show(text(resId), Toast.LENGTH_SHORT, -1, 0, 0);
    }

    public static void showFormattedToast(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, -1, 0, 0);
    }

    /**
     * Same path as the short names above, but with Toast.LENGTH_LONG.
     */
    public static void showLong(int resId) {
        show(text(resId), Toast.LENGTH_LONG, -1, 0, 0);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG, -1, 0, 0);
    }

    /** The string resource formatted with the arguments. */
    public static void show(int resId, Object... args) {
        // Formatting needs the context itself, so a missing context or an id of 0 skips the toast
        // before getString is reached.
        Context context = context();
        if (context != null && resId != 0) {
            show(context.getString(resId, args), Toast.LENGTH_SHORT, -1, 0, 0);
        }
    }

    public static void showFormat(int resId, Object... args) {
        show(resId, args);
    }

    /** A short or long toast (Toast.LENGTH_SHORT / LENGTH_LONG). */
    public static void show(int resId, int duration) {
        // Java prefers this non-varargs overload, so show(id, 3) sets the duration to 3 rather
        // than formatting 3 into the string; showFormat(id, 3) reaches the formatting path because
        // it passes an Object[].
        show(text(resId), duration, -1, 0, 0);
    }

    public static void show(int resId, int gravity, int yOffset) {
        // xOffset is fixed at 0; for example show(id, Gravity.TOP, 100) places the toast 100 px
        // below the top.
        show(text(resId), Toast.LENGTH_SHORT, gravity, 0, yOffset);
    }

    public static void show(CharSequence text, int gravity, int yOffset) {
        show(text, Toast.LENGTH_SHORT, gravity, 0, yOffset);
    }

    public static void showAt(int resId, int gravity, int yOffset) {
        show(resId, gravity, yOffset);
    }

    public static void showAt(CharSequence text, int gravity, int yOffset) {
        show(text, gravity, yOffset);
    }

    public static void showToast(int resId, int gravity, int yOffset) {
        show(resId, gravity, yOffset);
    }

    public static void showToast(CharSequence text, int gravity, int yOffset) {
        show(text, gravity, yOffset);
    }

    public static void showToast(Context context, int resId) {
        // The passed context is not used; the toast still comes from the app's base context
        // through show(resId).
        show(resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(text);
    }

    /** A toast with its place and margins given: the margins are parts of the screen's size. */
    public static void show(final CharSequence text, final int gravity, final int xOffset, final int yOffset,
            final float horizontalMargin, final float verticalMargin, final int duration) {
        if (TextUtils.isEmpty(text) || context() == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context(), text, duration);
                // Gravity is always applied here, with no -1 case, and setMargin follows
                // setGravity on the same toast.
                toast.setGravity(gravity, xOffset, yOffset);
                toast.setMargin(horizontalMargin, verticalMargin);
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler().post(task);
        }
    }

    /**
     * Every post overload, by id or by String, ends in the private post, so these toasts always
     * wait for the main queue.
     */
    public static void post(int resId) {
        post(text(resId));
    }

    public static void post(String text) {
        post((CharSequence) text);
    }

    public static void postToast(int resId) {
        post(text(resId));
    }

    public static void postToast(String text) {
        post((CharSequence) text);
    }

    public static void postText(String text) {
        post((CharSequence) text);
    }

    public static void postText(int resId) {
        post(text(resId));
    }
}
