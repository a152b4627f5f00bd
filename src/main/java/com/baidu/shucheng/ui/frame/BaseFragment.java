/*
 * Common base for the app's fragments: it tracks the host activity and whether the fragment is
 * resumed, and offers waiting-indicator, threading and default key and touch hooks. The host is
 * cached in onAttach, cleared in onDetach and otherwise fetched from getActivity on demand. The
 * waiting and UI-thread helpers go through getHostActivity and do nothing when the host is null or
 * of another type. Waiting indicators are drawn by the host when it is a BaseActivity or
 * CloudBaseActivity, and showWaiting and hideWaiting also call onWaitingChanged so subclasses can
 * react.
 */
package com.baidu.shucheng.ui.frame;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.shucheng.ui.cloud.CloudBaseActivity;
import com.baidu.shucheng91.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseFragment extends Fragment {

    /**
     * Public and set directly by onAttach and onDetach; read it through getHostActivity, which
     * fills it in when null.
     */
    public FragmentActivity hostActivity;

    /**
     * Returns false by default, meaning the key was not handled; subclasses override it to consume
     * keys.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a FragmentActivity context is stored; any other context leaves the field unchanged.
        if (context instanceof FragmentActivity) hostActivity = (FragmentActivity) context;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the old activity; getHostActivity then
        // falls back to getActivity, which is null once detached.
        hostActivity = null;
    }

    public FragmentActivity getHostActivity() {
        // Fills the cache lazily from getActivity, so a null result is retried on every call until
        // an activity is available.
        if (hostActivity == null) {
            hostActivity = getActivity();
        }
        return hostActivity;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /** A touch the host screen hands over first (same as onTouchEvent): true = consumed. */
    public boolean handleTouchEvent(MotionEvent event) {
        return onTouchEvent(event);
    }

    /**
     * True only between onResume and onPause.
     */
    private boolean resumed;

    public boolean isFragmentActive() {
        return resumed;
    }

    /** Added to its activity and shown (not hidden, view attached) -- the user can see it. */
    public boolean isFragmentVisible() {
        return isAdded() && isVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so anything running during the pause already sees the
        // fragment as inactive.
        resumed = false;
        super.onPause();
    }

    public final void runOnHostUiThread(Runnable runnable) {
        // Does nothing without a host; Activity.runOnUiThread runs the task at once when already
        // on the UI thread, and otherwise posts it.
        if(getHostActivity() !=null){
            getHostActivity().runOnUiThread(runnable);
        }

    }

    /**
     * Empty hook, called with true by showWaiting and with false by hideWaiting, after the host
     * indicator has been asked to change.
     */
    public void onWaitingChanged(boolean waiting) {

    }

    public boolean isHostInvalid() {
        // A finishing host counts as invalid even while the fragment is still attached.
        return getHostActivity() == null || getHostActivity().isFinishing();
    }

    /**
     * 展示提示
     */
    public void showHostWaiting(Runnable runnable) {
        FragmentActivity activity = getHostActivity();
        // The dialog is made non-cancelable before it is shown, unlike showWaitingIndicator, which
        // lets the caller choose.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).getWaiting().setCancelable(false);
            ((BaseActivity) activity).showWaiting(runnable);
        } else if (activity instanceof CloudBaseActivity) {
            ((CloudBaseActivity) activity).getWaiting().setCancelable(false);
            ((CloudBaseActivity) activity).showWaiting(runnable);
        }
    }

    public void showWaitingIndicator(boolean cancelable, int tipTextResId) {
        FragmentActivity activity = getHostActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showWaiting(cancelable, tipTextResId);
        } else if (activity instanceof CloudBaseActivity) {
            ((CloudBaseActivity) activity).showWaiting(cancelable, tipTextResId);
        }
    }

    /**
     * 关闭等待进度
     */
    public void hideHostWaiting() {
        FragmentActivity activity = getHostActivity();
        // Does nothing for other host types, the same as showHostWaiting.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideWaiting();
        } else if (activity instanceof CloudBaseActivity) {
            ((CloudBaseActivity) activity).hideWaiting();
        }
    }

    /**
     * Static, so one cached pool is shared by all fragments; nothing here cancels its tasks when a
     * fragment goes away.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so its posts run on the UI thread even when made from BACKGROUND
     * tasks.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public FragmentActivity hostActivity() {
        return getHostActivity();
    }

    public FragmentActivity getBaseActivity() {
        return getHostActivity();
    }

    /** The host activity as a Context, or null before attach and after detach. */
    public Context getAttachedContext() {
        return getHostActivity();
    }

    public boolean isFinishing() {
        return isHostInvalid();
    }

    public boolean isFragmentDestroyed() {
        // True while the fragment is being removed, once it is detached, or when the host is null
        // or finishing.
        return isRemoving() || isDetached() || isHostInvalid();
    }

    public boolean isViewDestroyed() {
        return getView() == null;
    }

    public void runInBackground(Runnable runnable) {
        // The fragment's state is not checked here; a runnable that touches views has to test
        // isFragmentDestroyed itself or hand the work to postOnUi.
        BACKGROUND.execute(runnable);
    }

    public void runOnUiThread(Runnable runnable) {
        runOnHostUiThread(runnable);
    }

    /** Runs on the main thread once the fragment still has a host; otherwise drops it. */
    public void postOnUi(final Runnable runnable) {
        // Unlike runOnUiThread, this always queues the runnable, even on the main thread, and
        // checks the host when it runs rather than when it is posted.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!isHostInvalid()) {
                    runnable.run();
                }
            }
        });
    }

    /** A result that the host activity hands on to the page it shows. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void showWaiting(int msgId) {
        showWaiting(false, msgId);
    }

    public void showWaiting(boolean cancelable, int msgId) {
        showWaitingIndicator(cancelable, msgId);
        // Called whether or not the host type could actually show the indicator.
        onWaitingChanged(true);
    }

    public void hideWaiting() {
        hideHostWaiting();
        onWaitingChanged(false);
    }

    public void showLoading(boolean cancelable, int msgId) {
        showWaiting(cancelable, msgId);
    }

    /** = showLoading(false, msgId). */
    public void showLoading(int msgId) {
        showLoading(false, msgId);
    }

    public void hideLoading() {
        hideWaiting();
    }

    public boolean isWaiting() {
        FragmentActivity activity = getHostActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).isWaiting();
        }
        // False for a null host or any other host type.
        return activity instanceof CloudBaseActivity && ((CloudBaseActivity) activity).isWaiting();
    }
}
