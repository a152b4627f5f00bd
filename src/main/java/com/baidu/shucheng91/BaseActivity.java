package com.baidu.shucheng91;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.baidu.shucheng91.bookread.EyestrainReminder;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.util.LoadingHelper;

/**
 * The base of the app's screens: it registers each screen on the ActivityStack and owns the
 * loading dialog that the showWaiting variants share.
 */
public class BaseActivity extends FragmentActivity {

    /** The kinds of screen that other code looks for on the ActivityStack. */
    public enum ActivityType {
        none, cartoon_online, chm_index2, comic, epub_info, magazine, magazine_online, ndbtype1,
        ndbtype1_online, ndz_chapter, new_download_panel, note_share, pdf_info, pdf_viewer,
        plugin_detail, purchase_hint, ro_chapter, text_chapter, text_view, typeface, view_image,
        vip_image
    }

    /** Set by a screen that follows the reader's orientation setting instead of portrait. */
    protected boolean keepProperties;
    /** The reader settings, for the screens that read them (viewers, contents, comics). */
    protected com.baidu.shucheng91.setting.ReaderSettings settingContent;
    private LoadingHelper waitingHelper;
    private boolean paused;
    private boolean mustShowWaiting;
    private boolean statusBarTranslucent;
    private Integer backgroundColor;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        if (backgroundColor != null && needChangeWindowBg()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
        setFullScreenStatusBar();
        enterAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        mustShowWaiting = false;
        hideInputMethodOnResume();
        // Every screen's resume: a reading screen starts the rest reminder's countdown (kept across
        // reading screens), any other screen cancels it.
        EyestrainReminder.scheduleTimer();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        hideWaiting();
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        exitAnimation();
    }

    /** Runs the task on the main thread after the delay, unless the screen is destroyed first. */
    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    /** Finishes through the framework's finish (past the subclasses'), with the closing transition when asked. */
    public void finish(boolean withAnimation) {
        super.finish();
        if (withAnimation) {
            exitAnimation();
        }
    }

    /** Finishes through the framework's finish, past this class's and the subclasses' finish. */
    public void finishBySuper() {
        super.finish();
    }

    /** The transition when the screen opens; by default the one of disableEnterTransition. */
    protected void enterAnimation() {
        disableEnterTransition();
    }

    /** The transition when the screen closes; by default the one of disableExitTransition. */
    protected void exitAnimation() {
        disableExitTransition();
    }

    protected void disableEnterTransition() {
    }

    protected void disableExitTransition() {
    }

    /** Called on a change of the day/night skin. */
    public void onSkinChanged(boolean isNight) {
    }

    /** Called when the app gains or loses the storage permission. */
    protected void onSdcardPermissionChange() {
    }

    /** Whether onCreate paints the window with the colour given to setBackGroundColor. */
    public boolean needChangeWindowBg() {
        return true;
    }

    /** The window colour; call it before super.onCreate. */
    public void setBackGroundColor(int color) {
        backgroundColor = color;
        if (getWindow() != null && needChangeWindowBg()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /** Lays the screen under a translucent status bar; updateTopView keeps the top views clear of it. */
    protected void setFullScreenStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBarTranslucent = true;
        }
    }

    /** Hides the soft keyboard whenever the screen comes back; override to keep it. */
    protected void hideInputMethodOnResume() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public int getStatusBarHeight() {
        if (!statusBarTranslucent) {
            return 0;
        }
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** Pads the top view by the status bar's height. */
    public void updateTopView(View topView) {
        if (topView != null) {
            topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + getStatusBarHeight(),
                    topView.getPaddingRight(), topView.getPaddingBottom());
        }
    }

    /** Pads the top view above a pager; the pager lies below it in the same layout. */
    public void updateTopView(View topView, View pager) {
        updateTopView(topView);
    }

    /** Pads each view of fixed height by the status bar's height and makes it that much taller. */
    public void updateTopViewForFixedHeight(View... views) {
        for (View view : views) {
            if (view == null) {
                continue;
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null && params.height > 0) {
                params.height += getStatusBarHeight();
                view.setLayoutParams(params);
            }
            updateTopView(view);
        }
    }

    /** Moves the view down by the status bar's height. */
    public void addStatusBarHeighMargin(View view) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.topMargin += getStatusBarHeight();
            view.setLayoutParams(params);
        }
    }

    /** Screen orientation: 0 portrait, 1 landscape, else as the sensor turns. */
    public void setScreen(int mode) {
        setScreen(mode, false);
    }

    /** As setScreen(int); with force false an orientation already requested is left alone. */
    public void setScreen(int mode, boolean force) {
        int requested = mode == 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : mode == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        if (force || getRequestedOrientation() != requested) {
            setRequestedOrientation(requested);
        }
    }

    /** Whether the screen takes user actions: it is running and not busy with a waiting dialog. */
    public boolean isEnable() {
        return !isFinishing() && !isWaiting();
    }

    /** Lets the next showWaiting show its dialog although the screen is paused (onActivityResult). */
    public void setMustShowWaiting(boolean mustShowWaiting) {
        this.mustShowWaiting = mustShowWaiting;
    }

    private boolean canShowWaiting() {
        return !paused || mustShowWaiting;
    }

    public ActivityType getActivityType() {
        return ActivityType.none;
    }

    /**
     * Called by DownloadData.performAction when a download that this screen waits for has
     * finished (books and files on the top screen, fonts on the typeface screen, plug-ins on the
     * reader). A downloaded book goes onto the shelf; screens that do more override it.
     */
    public void onDownloadComplete(com.baidu.shucheng91.download.DownloadData data) {
        String path = data.getFilePath();
        if (!android.text.TextUtils.isEmpty(path) && com.baidu.shucheng91.bookshelf.BookShelfDao.isBookFile(path)
                && new java.io.File(path).isFile()) {
            com.baidu.shucheng91.bookshelf.BookShelfDao.addBook(path);
        }
    }

    public LoadingHelper getWaiting() {
        if (waitingHelper == null) {
            waitingHelper = new LoadingHelper(this).setCancelable(false);
        }
        return waitingHelper;
    }

    public void showWaiting(int msgId) {
        if (!isWaiting() && canShowWaiting()) {
            getWaiting().show(msgId);
        }
    }

    public void showWaiting(Runnable cancelTask) {
        if (!canShowWaiting()) {
            return;
        }
        getWaiting().showCancelable(cancelTask);
    }

    public void showWaiting(boolean cancelable, int msgId) {
        if (!isWaiting() && canShowWaiting()) {
            getWaiting().setCancelable(cancelable).show(msgId);
        }
    }

    public void showWaiting(boolean cancelable, boolean showPercent, int msgId) {
        if (!isWaiting() && canShowWaiting()) {
            getWaiting().setCancelable(cancelable).setShowPercent(showPercent).show(msgId);
        }
    }

    public void showWaiting(boolean cancelable, int msgId, boolean touchLock) {
        showWaiting(cancelable, msgId);
    }

    public void showWaiting(int msgId, boolean cancelable) {
        if (!canShowWaiting()) {
            return;
        }
        getWaiting().setMessage(msgId).setCancelable(cancelable).show(0);
    }

    public void hideWaiting() {
        if (isWaiting()) {
            getWaiting().dismiss();
        }
    }

    /** The screen whose window shows this one: its parent when it is embedded, else itself. */
    public android.app.Activity getParentOrSelfActivity() {
        return getParent() != null ? getParent() : this;
    }

    public boolean isWaiting() {
        return waitingHelper != null && waitingHelper.isShowing();
    }

    /** True when the screen runs inside another screen (an activity group) rather than alone. */
    public boolean isInPandareaderActivityGroup() {
        return getParent() != null;
    }

    /** What a screen calls to lay itself under the translucent status bar. */
    protected final StatusBarSetter mStatusBarSetter = new StatusBarSetter();

    protected class StatusBarSetter {
        public void apply() {
            setFullScreenStatusBar();
        }
    }
}
