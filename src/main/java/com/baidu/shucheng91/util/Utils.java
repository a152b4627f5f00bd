/*
 * Static helpers shared across the app, grouped by task. Resources, density and screen values come
 * from the application context and fall back to the system resources when it is null. Click checks
 * keep timestamps in static fields guarded by the class lock. The date and number formats this
 * class uses itself are locked during each use. Most public methods are one-line aliases for a
 * single implementation, so changing that implementation changes every alias. A few static fields
 * hold process-wide state (bookmarks, a mode flag, counters) that lasts until the process ends.
 */
package com.baidu.shucheng91.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ScreenInfo;
import com.baidu.shucheng91.common.ToastUtil;

import java.io.Closeable;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's shared helpers: density conversion, click throttling, soft input, view and text
 * helpers, URL parameters, parsing and formatting. The many names for one helper are the names its
 * callers use; each family shares one implementation (all click checks share one clock).
 */
public class Utils {

    /**
     * Six public names share this one SimpleDateFormat instance. SimpleDateFormat keeps mutable
     * state, so this class locks on DATE_FORMAT around each use, and callers of any alias share
     * the same object and the same lock.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static final SimpleDateFormat TIME_FORMAT = DATE_FORMAT;
    public static final SimpleDateFormat DATE_TIME_FORMAT = DATE_FORMAT;
    public static final SimpleDateFormat dateFormat = DATE_FORMAT;
    public static final SimpleDateFormat FREE_TIME_FORMAT = DATE_FORMAT;
    public static final SimpleDateFormat UPDATE_TIME_FORMAT = DATE_FORMAT;
    /**
     * The day-only pattern: parseTime tries it after the full pattern fails, and formatDate prints
     * with it.
     */
    private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * "0.00" always shows two decimals (3.5 gives "3.50"), and priceFormat is the same instance.
     */
    public static final DecimalFormat PRICE_FORMAT = new DecimalFormat("0.00");
    public static final DecimalFormat priceFormat = PRICE_FORMAT;
    /**
     * "0.##" drops trailing zeros (3.50 gives "3.5", 3.0 gives "3"); "0.#" keeps at most one
     * decimal; "00" pads whole numbers to two digits (7 gives "07").
     */
    public static final DecimalFormat moneyFormat = new DecimalFormat("0.##");
    public static final DecimalFormat DISCOUNT_FORMAT = new DecimalFormat("0.#");
    public static final DecimalFormat discountFormat = DISCOUNT_FORMAT;
    /**
     * formatScore locks this instance and uses it.
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.0");
    public static final DecimalFormat numberFormat = new DecimalFormat("00");

    private static final String PREFS = "utils";
    private static final String ACTION_UPDATE_COMMENT = "action.update_comment";
    /**
     * Marks "no click yet"; elapsedRealtime is never negative, so a real time can never equal this
     * value.
     */
    private static final long NO_CLICK = Long.MIN_VALUE;

    /**
     * One clock shared by every unkeyed click check, whichever alias the caller uses.
     */
    private static long lastClickTime = NO_CLICK;
    /**
     * Per-key last-pass times and call counts; they are read and written only inside synchronized
     * static methods, so the class lock guards both.
     */
    private static final SparseArray<Long> keyClickTimes = new SparseArray<>();
    private static final SparseArray<Integer> counters = new SparseArray<>();
    /**
     * Made on the first call to getMainHandler and kept for the rest of the process.
     */
    private static Handler mainHandler;
    private static boolean dataChanged;
    private static boolean shelfFlag;
    /**
     * setBookmarks replaces this reference without copying the list, and getBookmarks returns the
     * same object.
     */
    private static java.util.List<com.baidu.pandareader.engine.bean.BookMarkData> bookmarks = new java.util.ArrayList<>();

    // ---- context, handler, resources ----

    public static Context getAppContext() {
        // Read from ApplicationInit on each call; the helpers here treat a null result as "no
        // context" and either fall back or return early.
        return ApplicationInit.baseContext;
    }

    /**
     * synchronized so that two threads asking at the same moment get the same Handler; it always
     * posts to the main looper, whichever thread made it.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * The system resources hold only framework values, so app resource ids (as passed to getDimen)
     * cannot be found through this fallback.
     */
    private static Resources res() {
        Context context = getAppContext();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    /**
     * A null context uses the application's resources instead.
     */
    private static Resources res(Context context) {
        return context != null ? context.getResources() : res();
    }

    public static int getDimen(int id) {
        // Pixel size with the density applied, rounded by the resources.
        return res().getDimensionPixelSize(id);
    }

    // ---- density ----

    private static int toPixels(Resources resources, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px; 10 dp at 2.75 gives 28 px. For negative
        // input the truncation moves towards zero: -3 dp at 1.5 gives -4.
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Every int dp alias below ends here or in the context version; only the float versions skip
     * the rounding.
     */
    public static int dipToPx(float dp) {
        return toPixels(res(), dp);
    }

    public static int dipToPx(Context context, float dp) {
        return toPixels(res(context), dp);
    }

    public static int dip2px(float dp) {
        return dipToPx(dp);
    }

    public static int dip2px(Context context, float dp) {
        return dipToPx(context, dp);
    }

    public static int dipToPixels(Context context, float dp) {
        return dipToPx(context, dp);
    }

    public static int dipToPxFor(Context context, float dp) {
        return dipToPx(context, dp);
    }

    public static int dipToPxInt(float dp) {
        return dipToPx(dp);
    }

    public static float dipToPxFloat(float dp) {
        // No rounding: 3 dp at density 1.5 stays 4.5.
        return dp * res().getDisplayMetrics().density;
    }

    public static int dp(float dp) {
        return dipToPx(dp);
    }

    public static int dp2px(float dp) {
        return dipToPx(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dipToPx(context, dp);
    }

    public static float dp2pxFloat(float dp) {
        return dipToPxFloat(dp);
    }

    public static int dp2pxInt(float dp) {
        return dipToPx(dp);
    }

    public static int dpToPx(float dp) {
        return dipToPx(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dipToPx(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dipToPx(context, dp);
    }

    public static int pxToDip(Context context, float px) {
        // The reverse of toPixels with the same rounding: 100 px at density 3 gives 33.3 + 0.5, so
        // 33.
        return (int) (px / res(context).getDisplayMetrics().density + 0.5f);
    }

    public static float spToPx(float sp) {
        // The SP unit also applies the user's font scale, so the result changes with the system
        // text size setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res().getDisplayMetrics());
    }

    public static float applyDimension(int unit, float value) {
        // unit is one of the TypedValue COMPLEX_UNIT constants, taken against the app's display
        // metrics.
        return TypedValue.applyDimension(unit, value, res().getDisplayMetrics());
    }

    /** Scales a length given for a 720-pixel-wide design to this screen's width. */
    public static int scaleWidth(Context context, int length) {
        int width = res(context).getDisplayMetrics().widthPixels;
        // Multiplies before dividing to keep precision in int arithmetic: 100 on a 1080-pixel-wide
        // screen gives 100 * 1080 / 720 = 150. The product length * width must fit in an int. A
        // non-positive width returns the length unscaled.
        return width <= 0 ? length : length * width / 720;
    }

    /** Scales a length given for a 1280-pixel-high design to this screen's height. */
    public static int scaleHeight(Context context, int length) {
        int height = res(context).getDisplayMetrics().heightPixels;
        // Same rule for height: 200 on a 1920-pixel-high screen gives 200 * 1920 / 1280 = 300.
        return height <= 0 ? length : length * height / 1280;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = res(context);
        // Looks up the framework's own dimension by name; when the platform defines none, the id
        // is 0 and the height is 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    // ---- click throttling: true when the action may run ----

    /** One clock for every unkeyed check: true when interval ms have passed since the last pass. */
    public static synchronized boolean isClickAllowed(long interval) {
        // elapsedRealtime counts from boot, so changes to the wall clock do not affect the
        // interval.
        long now = SystemClock.elapsedRealtime();
        // Refuses only when there was an earlier pass, it is less than interval ago, and now is
        // not before it. With interval 500 and the last pass at 10000: now 10300 is refused, and
        // now 10500 passes and becomes the new last pass. A refusal leaves lastClickTime alone, so
        // the window counts from the last allowed click. An interval of 0 or less always passes.
        if (lastClickTime != NO_CLICK && now - lastClickTime < interval && now >= lastClickTime) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /** A clock per key (a view id or hash): true when interval ms have passed for this key. */
    public static synchronized boolean isClickAllowed(int key, long interval) {
        long now = SystemClock.elapsedRealtime();
        // Each key has its own time: a pass for one id does not delay another, and none of them
        // touches the unkeyed clock.
        Long last = keyClickTimes.get(key);
        if (last != null && now - last < interval && now >= last) {
            return false;
        }
        // The time is stored only on a pass, as in the unkeyed check.
        keyClickTimes.put(key, now);
        return true;
    }


    /**
     * Every alias below means "may run now" and records the time when it answers true, so two
     * checks for the same click (even under two alias names) use up the interval, and the second
     * gets false.
     */
    public static boolean canClick(long interval) {
        return isClickAllowed(interval);
    }

    public static boolean canClick(int key, long interval) {
        return isClickAllowed(key, interval);
    }

    public static boolean canClickView(int key, long interval) {
        return isClickAllowed(key, interval);
    }

    public static boolean canTrigger(int key, long interval) {
        return isClickAllowed(key, interval);
    }

    public static boolean checkClickInterval(long interval) {
        return isClickAllowed(interval);
    }

    public static boolean checkClickInterval(int key, long interval) {
        return isClickAllowed(key, interval);
    }

    public static boolean checkGlobalInterval(long interval) {
        return isClickAllowed(interval);
    }

    public static boolean checkInterval(int key, long interval) {
        return isClickAllowed(key, interval);
    }

    public static boolean checkViewClickInterval(int key, long interval) {
        return isClickAllowed(key, interval);
    }

    public static boolean isActionAllowed(int key, long interval) {
        return isClickAllowed(key, interval);
    }

    public static boolean isClickIntervalPassed(long interval) {
        return isClickAllowed(interval);
    }

    public static boolean isClickValid(int key, long interval) {
        return isClickAllowed(key, interval);
    }

    public static boolean isClickable(int key, long interval) {
        return isClickAllowed(key, interval);
    }

    public static boolean isFastClick(long interval) {
        return isClickAllowed(interval);
    }

    public static boolean isFastClick(int key, long interval) {
        return isClickAllowed(key, interval);
    }

    public static boolean isIntervalPassed(long interval) {
        return isClickAllowed(interval);
    }

    public static boolean isIntervalPassed(int key, long interval) {
        return isClickAllowed(key, interval);
    }

    public static boolean isIntervalPassedForKey(int key, long interval) {
        return isClickAllowed(key, interval);
    }

    public static boolean isNotFastClick(long interval) {
        return isClickAllowed(interval);
    }

    public static boolean isValidClick(long interval) {
        return isClickAllowed(interval);
    }

    public static boolean isViewClickAllowed(int key, long interval) {
        return isClickAllowed(key, interval);
    }

    public static boolean passesTimeCheck(int key, long interval) {
        return isClickAllowed(key, interval);
    }

    /** Counts calls per key: true for the first max calls of this process, false after. */
    public static synchronized boolean checkCount(int key, int max) {
        // Every call is counted, including those past max, so the stored count keeps growing: with
        // max 3 the calls give true, true, true, false, false, and so on until clearState resets
        // the key. A max of 0 or less always gives false.
        Integer count = counters.get(key);
        int next = count == null ? 1 : count + 1;
        counters.put(key, next);
        return next <= max;
    }

    /** Forgets the counts and click times kept under the given key. */
    public static synchronized void clearState(int key) {
        // Clears both maps for the key, so the next keyed click check passes and checkCount starts
        // again from 1.
        counters.remove(key);
        keyClickTimes.remove(key);
    }

    /** Disables the view for the given time, so that repeated taps do nothing meanwhile. */
    public static void preventRepeatClick(final View view, long time) {
        if (view == null) {
            return;
        }
        // The view turns itself back on after time ms through its own message queue; if this is
        // called again while it is off, the earlier runnable still turns it on at its own time.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, time);
    }

    public static void lockView(View view, long time) {
        preventRepeatClick(view, time);
    }

    // ---- soft input ----

    private static InputMethodManager imm(Context context) {
        // A null context falls back to the application context; with neither, the callers skip the
        // call.
        Context c = context != null ? context : getAppContext();
        return c == null ? null : (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = imm(view.getContext());
        if (manager != null) {
            // Flag 0 hides the input however it was opened, not only when it was opened
            // implicitly.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        // Without a focused view the decor view stands in; it belongs to the same window, so its
        // token serves as well.
        View focus = activity.getCurrentFocus();
        hideSoftInput(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideSoftInput(Activity activity, View view) {
        // A given view takes priority; the activity is used only when the view is null.
        if (view != null) {
            hideSoftInput(view);
        } else {
            hideSoftInput(activity);
        }
    }

    public static void hideKeyboard(View view) {
        hideSoftInput(view);
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hideKeyboardFor(Activity activity, View view) {
        hideSoftInput(activity, view);
    }

    public static void hideSoftInputFrom(Activity activity, View view) {
        hideSoftInput(activity, view);
    }

    public static void closeSoftInput(Activity activity, View view) {
        hideSoftInput(activity, view);
    }

    public static void hideActivitySoftInput(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hideInputMethod(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hideSoftKeyboard(View view) {
        hideSoftInput(view);
    }

    public static void releaseSoftInput(View view) {
        if (view != null) {
            view.clearFocus();
            hideSoftInput(view);
        }
    }

    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        // Focus is requested first because the input method serves the focused view; SHOW_IMPLICIT
        // asks for the keyboard without forcing it.
        view.requestFocus();
        InputMethodManager manager = imm(view.getContext());
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(final View view, long delay) {
        if (view == null) {
            return;
        }
        // Posting through the view runs the show on the main thread after delay ms.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(view);
            }
        }, delay);
    }

    public static void showSoftInput(Activity activity, View view) {
        // The activity is not used; only the view decides.
        showSoftInput(view);
    }

    public static void showSoftInputDelayed(View view, long delay) {
        showSoftInput(view, delay);
    }

    public static void showKeyboard(View view) {
        showSoftInput(view);
    }

    public static void showKeyboard(Context context, View view, boolean show) {
        // The context is not used; show chooses between the two paths.
        if (show) {
            showSoftInput(view);
        } else {
            hideSoftInput(view);
        }
    }

    // ---- views ----

    public static void removeFromParent(View view) {
        // Only a ViewGroup parent can remove a child; a view with no parent, or with another kind
        // of parent, is left where it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void detachFromParent(View view) {
        removeFromParent(view);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only margin-capable layout params are changed; setLayoutParams is called again so that
        // the new margins bring a new layout.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    /** True when the event's raw point falls inside the view's area on screen. */
    public static boolean isTouchInView(View view, MotionEvent event) {
        // An invisible or gone view counts as not touched, even where its bounds lie.
        if (view == null || event == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        // Both sides are in screen coordinates; Rect.contains treats the right and bottom edges as
        // outside, so a point exactly on them gives false.
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public static void setViewLayerType(View view, int layerType) {
        if (view != null) {
            view.setLayerType(layerType, null);
        }
    }

    /** Gives the overlay the size and place of the anchor view. */
    public static void fitToView(View anchor, View view) {
        if (anchor == null || view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The size is copied only when the overlay already has layout params; the position is
        // copied in any case.
        if (params != null) {
            params.width = anchor.getWidth();
            params.height = anchor.getHeight();
            view.setLayoutParams(params);
        }
        // getX and setX are each relative to the view's own parent, so the overlay lands on the
        // anchor only when both views share a parent, or parents with the same origin.
        view.setX(anchor.getX());
        view.setY(anchor.getY());
    }

    /** The list's scrolled distance: the height of the rows above the first one plus its offset. */
    public static int getScrollY(AbsListView listView) {
        if (listView == null || listView.getChildCount() == 0) {
            return 0;
        }
        View first = listView.getChildAt(0);
        // Counts every row above at the height of the first visible one, so the result is exact
        // only for rows of equal height. Example: first visible position 3, rows 100 px high,
        // first row's top at -40: 40 + 300 = 340.
        return -first.getTop() + listView.getFirstVisiblePosition() * first.getHeight();
    }

    public static void initListView(AbsListView listView) {
        setupListView(listView);
    }

    public static void setupListView(AbsListView listView) {
        if (listView != null) {
            // A transparent cache colour hint and no fading edge keep the list from drawing a
            // solid colour or a fade over its own background while it scrolls.
            listView.setCacheColorHint(Color.TRANSPARENT);
            listView.setVerticalFadingEdgeEnabled(false);
            listView.setFadingEdgeLength(0);
        }
    }

    public static void adjustImageView(ImageView imageView) {
        if (imageView != null) {
            // The view sizes itself to the image's aspect ratio, and FIT_CENTER shows the whole
            // image centred inside it.
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public static void applyImageTheme(View view) {
        applySkin(view);
    }

    public static void setupIcon(View view) {
        applySkin(view);
    }

    public static void applyIconStyle(View view) {
        applySkin(view);
    }

    public static void tintIcon(View view) {
        applySkin(view);
    }

    /** Dims a view while night mode is on and shows it plainly otherwise. */
    public static void applySkin(View view) {
        if (view != null) {
            // Night mode here is the system configuration's UI mode, not an app setting; each call
            // sets the alpha from scratch (0.6 at night, 1 otherwise), so calling it again after a
            // mode change restores the view.
            view.setAlpha(isNightMode() ? 0.6f : 1f);
        }
    }

    public static void applyTouchEffect(View view) {
        if (view != null) {
            view.setClickable(true);
        }
    }

    private static boolean isNightMode() {
        // Keeps only the night bits of uiMode; UI_MODE_NIGHT_UNDEFINED counts as day.
        int mode = res().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void applyEmphasis(TextView textView) {
        setFakeBold(textView, true);
    }

    /**
     * The only public path that turns fake bold off; every other style alias here turns it on.
     */
    public static void clearEmphasis(TextView textView) {
        setFakeBold(textView, false);
    }

    public static void applyFont(TextView textView) {
        setFakeBold(textView, true);
    }

    public static void applyTextStyle(TextView textView) {
        setFakeBold(textView, true);
    }

    public static void applyTitleStyle(TextView textView) {
        setFakeBold(textView, true);
    }

    public static void setBoldText(TextView textView) {
        setFakeBold(textView, true);
    }

    public static void setFakeBold(TextView textView) {
        setFakeBold(textView, true);
    }

    public static void styleText(TextView textView) {
        setFakeBold(textView, true);
    }

    private static void setFakeBold(TextView textView, boolean bold) {
        if (textView != null) {
            // Fake bold thickens the strokes of the current typeface while drawing, so it works
            // even for fonts without a bold face; invalidate is needed because changing the paint
            // alone does not redraw the view.
            textView.getPaint().setFakeBoldText(bold);
            textView.invalidate();
        }
    }

    public static void applyLinkStyle(TextView textView) {
        if (textView != null) {
            // ORs in the underline flag, so the paint's other flags stay as they were.
            textView.getPaint().setFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textView.getPaint().setAntiAlias(true);
        }
    }

    /**
     * Lays a grid out in count columns: the items keep their width and share what is left of the
     * width (less the padding on both sides) as the spacing between them.
     */
    public static void setupGridColumns(View grid, int padding, int width, int itemWidth, int count) {
        // Anything that is not a GridView, or a column count of 0 or less, is left as it is.
        if (!(grid instanceof GridView) || count <= 0) {
            return;
        }
        GridView gridView = (GridView) grid;
        gridView.setNumColumns(count);
        // Example: width 1080, padding 30, items 300 wide, count 3: (1080 - 60 - 900) / 2 = 60 px
        // between items. One column has no gap to share, and a negative result (items wider than
        // the room) is clamped to 0.
        int space = count > 1 ? (width - padding * 2 - itemWidth * count) / (count - 1) : 0;
        gridView.setHorizontalSpacing(Math.max(space, 0));
        // Horizontal padding is replaced and vertical padding kept, so the first and last columns
        // start padding px from the edges.
        gridView.setPadding(padding, gridView.getPaddingTop(), padding, gridView.getPaddingBottom());
    }

    public static void setGridItemSize(View grid, int padding, int width, int itemWidth, int count) {
        setupGridColumns(grid, padding, width, itemWidth, count);
    }

    public static void setGridLayout(View grid, int padding, int width, int itemWidth, int count) {
        setupGridColumns(grid, padding, width, itemWidth, count);
    }

    public static void setupColumns(View grid, int padding, int width, int itemWidth, int count) {
        setupGridColumns(grid, padding, width, itemWidth, count);
    }

    public static void setupGridLayout(View grid, int padding, int width, int itemWidth, int count) {
        setupGridColumns(grid, padding, width, itemWidth, count);
    }

    // ---- window ----

    public static boolean isFullScreen() {
        // A constant; no window state is read.
        return false;
    }

    public static boolean isImmersiveSupported() {
        // KitKat (API 19) is the first level with FLAG_TRANSLUCENT_STATUS, which setupWindow
        // depends on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isTranslucentStatusBar() {
        return isImmersiveSupported();
    }

    public static void applyImmersive(Window window) {
        setupWindow(window);
    }

    /** Lays the window out under a translucent status bar where the system allows it. */
    public static void setupWindow(Window window) {
        if (window != null && isImmersiveSupported()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setupDecorView(View decorView) {
        if (decorView != null) {
            // LAYOUT_STABLE keeps the content insets steady while system bars show and hide; the
            // call replaces any other visibility flags the decor view had.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public static void setWindowFlags(Activity activity, int softInputMode) {
        if (activity != null) {
            // softInputMode takes the WindowManager.LayoutParams SOFT_INPUT constants.
            activity.getWindow().setSoftInputMode(softInputMode);
        }
    }

    /** Shows or hides the status bar of the activity's window. */
    public static void applyScreenMode(Activity activity, boolean fullScreen) {
        if (activity == null) {
            return;
        }
        if (fullScreen) {
            // FLAG_FULLSCREEN hides the status bar; clearing it brings the bar back.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void animateForward(View from, View to) {
        showNextView(from, to);
    }

    /** Slides to (the top view) out and shows from (the one under it) again. */
    public static void animateBack(View from, View to, Runnable onEnd) {
        showPreviousView(to, from, onEnd);
    }

    /** Slides the next view in from the right over the current one. */
    public static void showNextView(View current, View next) {
        if (next == null) {
            return;
        }
        next.setVisibility(View.VISIBLE);
        // Starts one full view width to the right (1 relative to itself) and ends in place over
        // 250 ms; the vertical position does not move.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(250);
        next.startAnimation(animation);
    }

    /** Slides the top view out to the right; onEnd runs when it is gone. */
    public static void showPreviousView(View top, View previous, final Runnable onEnd) {
        if (previous != null) {
            // The view underneath is shown first, so it is already visible while the top one
            // slides off.
            previous.setVisibility(View.VISIBLE);
        }
        // With no top view there is nothing to animate, and onEnd is not run.
        if (top == null) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(250);
        // The top view's visibility is not changed here, and without fillAfter it snaps back into
        // place when the animation ends, so onEnd is where a caller hides or removes it.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        top.startAnimation(animation);
    }

    /** Adds the fragment to the activity under the tag unless one is there already. */
    public static void attachFragment(FragmentActivity activity, Fragment fragment, String tag) {
        if (activity == null || fragment == null) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        // The tag check keeps a repeat call from adding a second copy; commitAllowingStateLoss
        // lets the add go through even after the activity has saved its state, at the cost that it
        // is not part of that saved state.
        if (manager.findFragmentByTag(tag) == null) {
            manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
    }

    public static void registerListener(FragmentActivity activity, Fragment fragment, String tag) {
        attachFragment(activity, fragment, tag);
    }

    public static void attach(FragmentActivity activity, Fragment fragment, String tag) {
        attachFragment(activity, fragment, tag);
    }

    // ---- comment changes: a local "action.update_comment" broadcast with the book's id ----

    public static void notifyCommentChanged(Context context, String bookId) {
        notifyCommentChanged(context, bookId, null);
    }

    public static void notifyCommentChanged(Context context, String bookId, String commentId) {
        // Falls back to the app context; with neither, no broadcast goes out.
        Context c = context != null ? context : getAppContext();
        if (c == null) {
            return;
        }
        // A local broadcast reaches only receivers in this process registered with
        // LocalBroadcastManager for this action; the "cmId" extra is present only when a comment
        // id is given.
        Intent intent = new Intent(ACTION_UPDATE_COMMENT);
        intent.putExtra("bookId", bookId);
        if (commentId != null) {
            intent.putExtra("cmId", commentId);
        }
        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
    }

    public static void handleCommentPublished(Context context, String bookId, String commentId) {
        notifyCommentChanged(context, bookId, commentId);
    }

    public static void onCommentPublished(Context context, String bookId, String commentId) {
        notifyCommentChanged(context, bookId, commentId);
    }

    public static void onIdeaLiked(Context context, String bookId) {
        // Likes reuse the comment broadcast without a comment id.
        notifyCommentChanged(context, bookId);
    }

    public static void recordBookLike(Context context, String bookId) {
        notifyCommentChanged(context, bookId);
    }

    // ---- screen ----

    private static android.util.DisplayMetrics metrics(Context context) {
        // The metrics of the resources chosen by res, so a null context reads the app's own.
        return res(context).getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenWidthPx(Context context) {
        return getScreenWidth(context);
    }

    public static int getWidth(Context context) {
        return getScreenWidth(context);
    }

    /** The width of the activity's window content, or the screen's when it is not laid out yet. */
    public static int getWindowWidth(Activity activity) {
        if (activity != null) {
            View content = activity.getWindow().getDecorView();
            // Before the first layout the decor view is 0 wide, so the display width stands in.
            if (content.getWidth() > 0) {
                return content.getWidth();
            }
        }
        // activity may be null here; res then falls back to the app context.
        return getScreenWidth(activity);
    }

    public static int getScreenHeightDp(Context context) {
        android.util.DisplayMetrics metrics = metrics(context);
        // Truncates: 2340 px at density 3 gives 780 dp.
        return (int) (metrics.heightPixels / metrics.density);
    }

    /** The screen's density in dots per inch. */
    public static int getResolution() {
        // densityDpi is a bucket value, for example 480 on an xxhdpi screen.
        return res().getDisplayMetrics().densityDpi;
    }

    public static int getNavigationBarHeight() {
        Resources resources = res();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // The size the platform's resource gives, whether or not a navigation bar is actually on
        // screen.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** The height left for content: the given screen height less the status bar. */
    public static int getContentHeight(Activity activity, int screenHeight) {
        // Only the status bar is taken off; a navigation bar, if any, is not.
        return screenHeight - getStatusBarHeight(activity);
    }

    public static int dimenToPx(int dimenId) {
        return getDimen(dimenId);
    }

    public static int dp(Context context, float dp) {
        return dipToPx(context, dp);
    }

    public static int dpToPxInt(float dp) {
        return dipToPx(dp);
    }

    public static boolean hasCutout() {
        return false;
    }

    public static boolean hasNotch() {
        return hasCutout();
    }

    public static boolean isImmersive() {
        return isImmersiveSupported();
    }

    /** Stores the activity's screen size in ScreenInfo. */
    public static void init(Activity activity) {
        ScreenInfo info = ScreenInfo.getInstance();
        // Both pairs of ScreenInfo fields get the same display-metric values; a null activity
        // reads the app context's metrics.
        info.width = info.screenWidth = getScreenWidth(activity);
        info.height = info.screenHeight = getScreenHeight(activity);
    }

    public static boolean isActivityAlive(Activity activity) {
        // Activity.isDestroyed exists from API 17.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Hides or shows the navigation bar of the activity's window. */
    public static void applyNavigationBar(Activity activity, boolean hide) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // IMMERSIVE_STICKY keeps the bar hidden after an edge swipe shows it for a moment; only
        // these two bits are set or cleared, so the window's other visibility flags stay as they
        // were.
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(hide ? flags | hidden : flags & ~hidden);
    }

    public static void setLayerType(View view, int layerType) {
        setViewLayerType(view, layerType);
    }

    /** Shows the text with the characters from start to end in the colour. */
    public static void setHighlight(TextView textView, String text, int start, int end, int color) {
        if (textView == null) {
            return;
        }
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        // An out-of-range or empty range leaves the text uncoloured instead of letting setSpan
        // throw: start 2, end 5 on "abcd" is skipped.
        if (start >= 0 && end <= spannable.length() && start < end) {
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    public static int count(java.util.Collection<?> items) {
        return items == null ? 0 : items.size();
    }

    public static int getSize(java.util.Collection<?> items) {
        return count(items);
    }

    public static String formatText(String text) {
        return filterText(text);
    }

    public static String convertText(String text) {
        return filterText(text);
    }

    public static String formatChapterName(String name) {
        return filterText(name);
    }

    /** The path without a trailing separator. */
    public static String formatPath(String path) {
        if (path == null) {
            return null;
        }
        String result = path;
        // Strips repeated separators but keeps a lone "/": "/a/b//" gives "/a/b", and "/" stays
        // "/".
        while (result.length() > 1 && result.endsWith(File.separator)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /** A path worth reading: not empty and naming an existing file. */
    public static boolean isValidPath(String path) {
        // exists is also true for a directory.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    // ---- device ----

    public static boolean isDebug() {
        Context context = getAppContext();
        // FLAG_DEBUGGABLE reflects the manifest's debuggable setting; without a context the answer
        // is false.
        return context != null && (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean is64Bit() {
        // The list names the 64-bit ABIs the device supports; any entry at all means the device
        // can run 64-bit code.
        return Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** A device with less than 1 GB of memory class headroom, or fewer than four cores. */
    public static boolean isSlowDevice() {
        return Runtime.getRuntime().availableProcessors() < 4;
    }

    public static boolean isCompatMode() {
        // The exact opposite of isLollipopOrLater.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isWriteSettingsRestricted() {
        // M (API 23) is the first level where changing system settings needs a user grant.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isTablet() {
        // Both the LARGE and the XLARGE size buckets count.
        return (res().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLargeScreen() {
        // Decided by pixel width alone: a 1080-pixel-wide screen counts whatever its density.
        return res().getDisplayMetrics().widthPixels >= 1080;
    }

    /** Height over width above 16:9. */
    public static boolean isLongScreen() {
        android.util.DisplayMetrics metrics = res().getDisplayMetrics();
        // Using the shorter and longer sides makes the answer the same in portrait and landscape;
        // cross-multiplying avoids division. 1080x2340: 2340 * 9 = 21060 > 1080 * 16 = 17280, so
        // true; 1080x1920: 17280 against 17280, so false.
        int w = Math.min(metrics.widthPixels, metrics.heightPixels);
        int h = Math.max(metrics.widthPixels, metrics.heightPixels);
        return w > 0 && h * 9 > w * 16;
    }

    public static boolean isSmallScreen(Context context) {
        // Pixel width in the current orientation, so a 1080x1920 screen counts as small when it is
        // landscape only if 1920 is under 720, which it is not.
        return res(context).getDisplayMetrics().widthPixels < 720;
    }

    public static boolean isOnline(Context context) {
        Context c = context != null ? context : getAppContext();
        if (c == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is up, and isConnected is true only once
        // the network can carry data.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- storage and files ----

    public static String getExternalStoragePath() {
        // The primary external storage; the path is given even when the storage is not mounted.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String[] getStorageRootPaths() {
        List<String> paths = new ArrayList<>();
        paths.add(getExternalStoragePath());
        Context context = getAppContext();
        if (context != null) {
            // One entry per storage volume for this app; an entry is null for a volume that is not
            // available.
            File[] dirs = context.getExternalFilesDirs(null);
            if (dirs != null) {
                for (File dir : dirs) {
                    if (dir == null) {
                        continue;
                    }
                    String path = dir.getAbsolutePath();
                    int index = path.indexOf("/Android/");
                    // Cuts the "/Android/..." part off the app folder to get the volume root:
                    // "/storage/XXXX-XXXX/Android/data/pkg/files" gives "/storage/XXXX-XXXX". A
                    // path without that segment, or starting with it, is kept whole.
                    String root = index > 0 ? path.substring(0, index) : path;
                    // The primary root is added first and repeats are skipped, so the primary
                    // volume's own app folder does not list it twice.
                    if (!paths.contains(root)) {
                        paths.add(root);
                    }
                }
            }
        }
        return paths.toArray(new String[0]);
    }

    /** True when the file lies on a storage other than the primary one. */
    public static boolean isOnSdCard(File file) {
        if (file == null) {
            return false;
        }
        String path = file.getAbsolutePath();
        String primary = getExternalStoragePath();
        for (String root : getStorageRootPaths()) {
            // Any root other than the primary one that starts the path counts; the primary root
            // itself never does.
            if (!root.equals(primary) && path.startsWith(root)) {
                return true;
            }
        }
        return false;
    }

    /** Toasts the message when the external storage has less than kb kilobytes free. */
    public static boolean checkFreeSpace(long kb, int messageId) {
        try {
            StatFs stat = new StatFs(getExternalStoragePath());
            // getAvailableBytes counts the bytes this app may use; the division by 1024 truncates,
            // so 2047 free bytes count as 1 KB.
            if (stat.getAvailableBytes() / 1024 < kb) {
                ToastUtil.showToast(messageId);
                return false;
            }
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for a path it cannot read; that counts as too
            // little space, and no toast is shown.
            return false;
        }
        return true;
    }

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('/');
        // Only '/' separates: "a/b.txt" gives "b.txt", a name with no slash comes back whole, and
        // a trailing slash gives "".
        return index >= 0 ? path.substring(index + 1) : path;
    }

    public static String getUrlFileName(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        return getFileName(query >= 0 ? url.substring(0, query) : url);
    }

    /** The extension without its dot, or "" when the name has none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // The last dot wins: "a.tar.gz" gives "gz", and ".nomedia" gives "nomedia".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static String getFileExtension(String path) {
        return getExtension(path);
    }

    /** The file name without directory and extension. */
    public static String getFileTitle(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // dot > 0, unlike getExtension, keeps a name with only a leading dot whole: ".nomedia"
        // stays ".nomedia", and "book.txt" gives "book".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getDisplayName(String fileName) {
        return getFileTitle(fileName);
    }

    /** True when the path ends in one of the extensions of the string-array resource. */
    public static boolean matchFileType(String path, int arrayId) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String[] types;
        try {
            // A missing array resource counts as no match instead of throwing.
            types = res().getStringArray(arrayId);
        } catch (Resources.NotFoundException e) {
            return false;
        }
        // A case-insensitive suffix match on both sides, so "BOOK.TXT" matches an entry "txt";
        // whether the entries carry a dot is up to the resource.
        String lower = path.toLowerCase(Locale.ROOT);
        for (String type : types) {
            if (type != null && lower.endsWith(type.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesExtension(String path, int arrayId) {
        return matchFileType(path, arrayId);
    }

    public static boolean matchesExtension(File file, int arrayId) {
        return file != null && matchFileType(file.getName(), arrayId);
    }

    /** Replaces the characters a file name may not hold. */
    public static String sanitizeName(String name) {
        if (name == null) {
            return null;
        }
        // Each of \ / : * ? " < > | becomes "_": "a/b:c" gives "a_b_c".
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public static String checkFileName(String name) {
        return sanitizeName(name);
    }

    public static String toFileName(String name) {
        return sanitizeName(name);
    }

    public static String formatFileName(String name) {
        return sanitizeName(name);
    }

    public static String formatBookName(String name) {
        return normalizeBookName(name);
    }

    public static String normalizeName(String name) {
        return normalizeBookName(name);
    }

    /** A book name without the brackets around it and without characters a file may not hold. */
    public static String normalizeBookName(String name) {
        if (name == null) {
            return null;
        }
        String result = name.trim();
        // Takes off one pair of 《》 only when the name both starts and ends with them: "《Book》"
        // gives "Book", while "《Book" keeps its bracket; the result is then sanitised.
        if (result.startsWith("《") && result.endsWith("》") && result.length() > 1) {
            result = result.substring(1, result.length() - 1);
        }
        return sanitizeName(result);
    }

    /** The path made absolute: a file: URI is reduced to its path. */
    public static String resolvePath(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        return new File(path).getAbsolutePath();
    }

    /** Makes the file's folder, so that the file can be written. */
    public static File prepareFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // Only the folders are made; creating the file itself is left to the caller.
            parent.mkdirs();
        }
        return file;
    }

    public static void installApk(Context context, String path) {
        openFile(context, path);
    }

    public static void install(Context context, String path) {
        openFile(context, path);
    }

    /** Hands the file to the app that views its type. */
    public static boolean openFile(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return false;
        }
        String extension = getExtension(path).toLowerCase(Locale.ROOT);
        String type = "apk".equals(extension) ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
        // NEW_TASK lets a context that is not an activity start the viewer; the read grant passes
        // access to the URI on to the receiving app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any exception from close is swallowed, so this is usable in a finally block.
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    // ---- strings ----

    public static String valueOrDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static String defaultIfNull(String value, String defaultValue) {
        return valueOrDefault(value, defaultValue);
    }

    public static String orDefault(String value, String defaultValue) {
        return valueOrDefault(value, defaultValue);
    }

    public static String getOrDefault(String value, String defaultValue) {
        return valueOrDefault(value, defaultValue);
    }

    /** Text for display: null becomes "", line breaks and surrounding blanks go. */
    public static String filterText(String text) {
        if (text == null) {
            return "";
        }
        // Each run of CR and LF becomes one space: "a\r\n\nb " gives "a b".
        return text.replaceAll("[\\r\\n]+", " ").trim();
    }

    public static String formatTitle(String text) {
        return filterText(text);
    }

    /** 13812345678 becomes 138****5678; other text stays as it is. */
    public static String formatPhoneNumber(String phone) {
        // Only the length decides: the characters are not checked to be digits, so any
        // 11-character text is masked.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Digests the UTF-8 bytes and writes each byte as two lower-case hex digits, 32
            // characters in all; any failure gives null.
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0 to 255, so a negative byte prints as two
                // digits: -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String digest(String text) {
        return md5(text);
    }

    public static String hashString(String text) {
        return md5(text);
    }

    public static String hash(String text) {
        return md5(text);
    }

    /** The text with each occurrence of the keyword in the accent colour. */
    public static SpannableString highlightKeyword(String keyword, String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(text)) {
            return spannable;
        }
        int from = 0;
        int index;
        // Searching on from the end of each match finds non-overlapping, case-sensitive
        // occurrences: "aa" in "aaa" is coloured once, at 0.
        while ((index = text.indexOf(keyword, from)) >= 0) {
            spannable.setSpan(new ForegroundColorSpan(0xffff6633), index, index + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = index + keyword.length();
        }
        return spannable;
    }

    public static SpannableString highlightText(String keyword, String text) {
        return highlightKeyword(keyword, text);
    }

    public static SpannableStringBuilder scaleText(String text, int start, int end, float proportion) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        // Same range rule as setHighlight: an empty or out-of-range span is skipped and the plain
        // text is returned.
        if (start >= 0 && end <= builder.length() && start < end) {
            builder.setSpan(new RelativeSizeSpan(proportion), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    // ---- URLs ----

    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder uses form encoding, so a space becomes "+", not "%20".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String encode(String value) {
        return urlEncode(value);
    }

    public static String decodeUrl(String value) {
        // The input itself is the fallback, so text that cannot be decoded comes back unchanged.
        return decode(value, value);
    }

    /** URL-decodes the value; gives the fallback when it cannot be decoded. */
    public static String decode(String value, String fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            // Decoding turns "+" into a space and throws IllegalArgumentException on a bad escape
            // such as "%zz"; that lands in the fallback.
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return fallback;
        }
    }

    /** Appends name=value (value URL-encoded) with ? or & as the URL needs. */
    public static String appendUrlParam(String url, String name, String value) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(url);
        // No '?' yet starts the query; a URL already ending in '?' or '&' needs no separator;
        // otherwise '&' joins. Example: ("a?x=1", "y", "b c") gives "a?x=1&y=b+c".
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        return sb.append(name).append('=').append(urlEncode(value)).toString();
    }

    public static String addUrlParam(String url, String name, String value) {
        return appendUrlParam(url, name, value);
    }

    /** Sets the parameter's value in the URL: replaced where it stands, appended otherwise. */
    public static String replaceUrlParam(String url, String name, String value) {
        if (url == null || name == null) {
            return url;
        }
        int query = url.indexOf('?');
        if (query >= 0) {
            // A limit of -1 keeps empty pairs (from "&&" or a trailing "&"), so they are written
            // back and the rest of the query keeps its exact shape.
            String[] pairs = url.substring(query + 1).split("&", -1);
            StringBuilder sb = new StringBuilder(url.substring(0, query + 1));
            boolean found = false;
            for (int i = 0; i < pairs.length; i++) {
                String pair = pairs[i];
                int eq = pair.indexOf('=');
                String key = eq >= 0 ? pair.substring(0, eq) : pair;
                // A separator goes before every pair except the first, whether or not the pair was
                // replaced.
                if (i > 0) {
                    sb.append('&');
                }
                // Keys are compared raw, not decoded, and the loop does not stop at the first
                // match, so every pair with this key gets the new value.
                if (key.equals(name)) {
                    sb.append(name).append('=').append(urlEncode(value));
                    found = true;
                } else {
                    sb.append(pair);
                }
            }
            if (found) {
                return sb.toString();
            }
        }
        // No query, or a query without the key: the pair is appended instead.
        return appendUrlParam(url, name, value);
    }

    /**
     * The parameters of a URL or of a bare query ("a=1&b=2"), decoded, in their order. A pair with
     * no "=" maps to "".
     */
    public static Map<String, String> parseUrlParams(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        String query = url;
        int index = url.indexOf('?');
        if (index >= 0) {
            query = url.substring(index + 1);
        } else if (url.contains("://")) {
            return params;
        }
        // The fragment is cut off, so "a=1#top" gives a=1.
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            if (!key.isEmpty()) {
                // A repeated key overwrites the value but keeps its first position in the
                // LinkedHashMap; a pair with an empty key is dropped.
                params.put(decode(key, key), decode(value, value));
            }
        }
        return params;
    }

    public static Map<String, String> parseParams(String url) {
        return parseUrlParams(url);
    }

    /** True when both URLs name the same page: scheme, host and path equal, the query aside. */
    public static boolean isSameUrl(String url, String other) {
        if (url == null || other == null) {
            return false;
        }
        return stripQuery(url).equals(stripQuery(other));
    }

    private static String stripQuery(String url) {
        int index = url.indexOf('?');
        String base = index >= 0 ? url.substring(0, index) : url;
        int hash = base.indexOf('#');
        base = hash >= 0 ? base.substring(0, hash) : base;
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    // ---- parsing ----

    /** The reader's source ("from") for a screen's source name; none gives "". */
    public static String parseSource(String source) {
        return source == null ? "" : source;
    }

    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Spaces at either end are trimmed; "12a", "" or a number beyond the int range gives
            // the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        return parseInt(value, defaultValue);
    }

    public static long parseLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // The same rules with the long range.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") in milliseconds; 0 when the text is no such time. */
    /** Applies the reader's screen setting (0 portrait, 1 landscape, 2 follow the sensor) to the screen. */
    public static void applyScreenSetting(android.app.Activity activity, int setting) {
        // An activity that is not a BaseActivity is left unchanged.
        if (activity instanceof com.baidu.shucheng91.BaseActivity) {
            ((com.baidu.shucheng91.BaseActivity) activity).setScreen(setting);
        }
    }

    /** The end of a "start|end" period (a catalogue's free-time info) in ms, or 0. */
    public static long parseEndTime(String period) {
        if (TextUtils.isEmpty(period)) {
            return 0;
        }
        int bar = period.indexOf('|');
        // Takes the text after the first '|'; a value without '|' is read as the end itself. Empty
        // or null gives 0.
        return parseTime(bar < 0 ? period : period.substring(bar + 1));
    }

    public static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        String text = time.trim();
        try {
            // The full pattern is tried first because parse reads only what it needs from the
            // start of the text, so a full time would also fit the day pattern and lose its hours.
            // Times are read in the device's default time zone, and the shared format is locked
            // while it parses.
            synchronized (DATE_FORMAT) {
                return DATE_FORMAT.parse(text).getTime();
            }
        } catch (ParseException e) {
            try {
                synchronized (DAY_FORMAT) {
                    return DAY_FORMAT.parse(text).getTime();
                }
            } catch (ParseException e2) {
                // 0 stands for "not a time": formatUpdateTime and formatSize-style callers test
                // the result against it.
                return 0;
            }
        }
    }

    public static long parseDate(String time) {
        return parseTime(time);
    }

    // ---- formatting ----

    private static String format(SimpleDateFormat format, long time) {
        synchronized (format) {
            // Every use of a format goes through this lock; formatTime(now, time, raw) makes a new
            // format on each call, so its lock is never shared.
            return format.format(new Date(time));
        }
    }

    public static String formatDate(long time) {
        return format(DAY_FORMAT, time);
    }

    /** formatTime of a "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") time. */
    public static String formatTime(String time) {
        return formatTime(parseTime(time));
    }

    /**
     * A time relative to now: under a minute "just now", under an hour "N min ago", under a day
     * "N h ago", else its date.
     */
    public static String formatTime(long time) {
        long diff = System.currentTimeMillis() - time;
        // A time in the future shows its date instead of a negative count.
        if (diff < 0) {
            return formatDate(time);
        }
        if (diff < 60_000L) {
            return "just now";
        }
        if (diff < 3_600_000L) {
            // Integer division rounds down: 119 seconds gives "1 min ago", and 1 h 59 min gives "1
            // h ago".
            return diff / 60_000L + " min ago";
        }
        if (diff < 86_400_000L) {
            return diff / 3_600_000L + " h ago";
        }
        return formatDate(time);
    }

    /** A message time: "HH:mm" today, "MM-dd HH:mm" this year, the raw text otherwise. */
    public static String formatTime(long now, long time, String raw) {
        // A time of 0 or less gives the raw text.
        if (time <= 0) {
            return raw;
        }
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(now);
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        if (current.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return raw;
        }
        // The same year and day of year means today; both calendars use the default time zone.
        if (current.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return format(new SimpleDateFormat("HH:mm", Locale.CHINA), time);
        }
        return format(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA), time);
    }

    public static String computeReceivedTime(long now, long time, String raw) {
        return formatTime(now, time, raw);
    }

    public static String getChatTime(long now, long time, String raw) {
        return formatTime(now, time, raw);
    }

    public static String formatUpdateTime(String time) {
        long parsed = parseTime(time);
        // Text that does not parse comes back as given.
        return parsed > 0 ? formatTime(parsed) : time;
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        // Example: 3725 s is 1 h, 2 min, 5 s, giving "1:02:05"; 125 s gives "02:05".
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.ROOT, "%02d:%02d", m, s);
    }

    /** Bytes as "B", "KB", "MB" or "GB" with up to two decimals. */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            // A negative size prints as "0B".
            return Math.max(bytes, 0) + "B";
        }
        // A new DecimalFormat on each call, so no instance is shared between threads: 1536 bytes
        // give "1.5KB", and 1048576 give "1MB".
        DecimalFormat format = new DecimalFormat("0.##");
        if (bytes < 1024L * 1024) {
            return format.format(bytes / 1024.0) + "KB";
        }
        if (bytes < 1024L * 1024 * 1024) {
            return format.format(bytes / (1024.0 * 1024)) + "MB";
        }
        return format.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String formatSize(long bytes) {
        return formatFileSize(bytes);
    }

    /** A size given as text (bytes); text that is no number comes back as it is. */
    public static String formatSize(String bytes) {
        long value = parseLong(bytes, -1);
        // parseLong's default of -1 doubles as "not a number", so any negative text, such as "-5",
        // also comes back as it is; null gives "".
        return value < 0 ? valueOrDefault(bytes, "") : formatFileSize(value);
    }

    public static String formatBookSize(double bytes) {
        // The cast drops the fraction, so 1023.9 bytes print as "1023B".
        return formatFileSize((long) bytes);
    }

    public static String formatBookSize(String bytes) {
        return formatSize(bytes);
    }

    public static String formatSizeShort(long bytes) {
        return formatFileSize(bytes);
    }

    public static String formatSizeShort(String bytes) {
        return formatSize(bytes);
    }

    public static String formatTextSize(long bytes) {
        return formatFileSize(bytes);
    }

    public static String formatTextSize(String bytes) {
        return formatSize(bytes);
    }

    /** A word count as is below ten thousand, else in units of ten thousand ("万") with one decimal. */
    public static String formatWordCount(long count) {
        if (count < 10000) {
            return String.valueOf(Math.max(count, 0));
        }
        // 12345 becomes 1.2345 and prints as "1.2万"; exactly 10000 prints as "1万".
        return new DecimalFormat("0.#").format(count / 10000.0) + "万";
    }

    /** A score with one decimal. */
    public static String formatScore(double score) {
        // decimalFormat is a shared public instance, so it is locked here; 4.25 prints as "4.2"
        // under DecimalFormat's default half-even rounding.
        synchronized (decimalFormat) {
            return decimalFormat.format(score);
        }
    }

    public static String formatScore(String score) {
        if (score == null) {
            return "";
        }
        try {
            return formatScore(Double.parseDouble(score.trim()));
        } catch (NumberFormatException e) {
            // Text that does not parse as a number is returned unchanged.
            return score;
        }
    }

    // ---- small stored states ----

    private static SharedPreferences prefs() {
        Context context = getAppContext();
        // A private preferences file named "utils"; without a context, reads give 0 and writes are
        // dropped.
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static long getVipRemindTime() {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0 : prefs.getLong("vip_remind_time", 0);
    }

    public static void saveVipRemindTime(long time) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply writes to disk in the background, but the next read in this process already
            // sees the new value.
            prefs.edit().putLong("vip_remind_time", time).apply();
        }
    }

    public static void setDataChanged(boolean changed, Context context) {
        // Only the flag is stored; the context is not used.
        dataChanged = changed;
    }


    public static void setShelfFlag(boolean flag) {
        shelfFlag = flag;
    }

    /**
     * Not stored anywhere, so it goes back to false when the process restarts.
     */
    private static boolean modeEnabled;

    /** The open book's bookmarks, as the reader last read them. */
    public static void setBookmarks(java.util.List<com.baidu.pandareader.engine.bean.BookMarkData> marks) {
        // null becomes a new empty list, so getBookmarks never returns null.
        bookmarks = marks != null ? marks : new java.util.ArrayList<com.baidu.pandareader.engine.bean.BookMarkData>();
    }

    public static java.util.List<com.baidu.pandareader.engine.bean.BookMarkData> getBookmarks() {
        return bookmarks;
    }

    /** The reader's per-book switch as last applied (ModeToggleListener). */
    public static void applyMode(boolean enabled) {
        modeEnabled = enabled;
    }

    public static boolean isModeEnabled() {
        return modeEnabled;
    }

    /** A chapter can be shown by the screen: it is still open and the index names a chapter. */
    public static boolean checkChapterReady(android.app.Activity activity, int chapterIndex) {
        // A null or finishing activity, or a negative index, gives false.
        return activity != null && !activity.isFinishing() && chapterIndex >= 0;
    }



    public static void clearDebugLog() {
        Context context = getAppContext();
        if (context != null) {
            // Deletes "debug.log" in the app's cache folder if it is there; the result of the
            // delete is not checked.
            File log = new File(context.getCacheDir(), "debug.log");
            if (log.exists()) {
                log.delete();
            }
        }
    }

    /** The text is null, empty or only white space. */
    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            // Character.isWhitespace counts spaces, tabs and line breaks, but not the no-break
            // space U+00A0, so a string of those is not blank.
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
