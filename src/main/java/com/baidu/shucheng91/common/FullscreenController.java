/*
 * Shows and hides a set of panel views over an activity, using short animations, a top margin and
 * the window flag FLAG_FORCE_NOT_FULLSCREEN. Instances come from create(), which insists on the
 * main thread. Every operation re-checks that the activity is alive and that the call is on the
 * main thread, and does nothing otherwise. Callers register views with setViews or setPanelViews
 * before setFullscreen or hide have any effect. The optional listener hears onShow or onHide for
 * each non-null view on every pass.
 */
package com.baidu.shucheng91.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;

public class FullscreenController {
    public interface ViewStateListener {
        void onHide(View view);

        void onShow(View view);
    }

    private Activity activity;
    private Animation hideAnimation;
    private Animation showAnimation;
    private ViewStateListener stateListener;
    /**
     * Null until setViews is called; null entries inside are skipped.
     */
    private View[] views;

    protected FullscreenController(Activity activity) {
        // The handler is created but never kept
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1020) {
                    FullscreenController.this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
            }
        };
        this.activity = activity;
        loadAnimations();
    }

    /**
     * Guards every show and hide pass, including one that arrives later through the status bar
     * height callback.
     */
    private boolean isAvailable() {
        return this.activity != null && !this.activity.isFinishing() && Utils.isMainThread();
    }

    private void loadAnimations() {
        // Both animations are cut to 100 ms whatever the resource sets.
        this.showAnimation = AnimationUtils.loadAnimation(this.activity, 2130772054);
        this.showAnimation.setDuration(100);
        this.hideAnimation = AnimationUtils.loadAnimation(this.activity, 2130772003);
        this.hideAnimation.setDuration(100);
    }

    private void hideViews(boolean animate) {
        if (isAvailable() && this.views != null) {
            for (View view : this.views) {
                if (view != null) {
                    // The animation runs only when the view actually changes
                    // state, animate is set and screen control is off.
                    if (view.getVisibility() != View.GONE) {
                        view.setVisibility(View.GONE);
                        if (animate && this.hideAnimation != null && !ReaderSettings.isScreenControl()) {
                            view.startAnimation(this.hideAnimation);
                        }
                    }
                    // The listener hears onHide for each non-null view, even one that was already
                    // gone.
                    if (this.stateListener != null) {
                        this.stateListener.onHide(view);
                    }
                }
            }
        }
    }

    /**
     * Keeps the given array itself; a later call replaces the whole set.
     */
    public void setViews(View... views) {
        this.views = views;
    }

    public void setFullscreen(boolean animate) {
        if (isAvailable()) {
            // With animate, FLAG_FORCE_NOT_FULLSCREEN is added and views are shown only after the status
            // bar height arrives, offset by that height. Without it, views get a top margin of 0
            // and the flag is left as is.
            if (animate) {
                this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                DialogUtils.getStatusBarHeight(this.activity, new DialogUtils.DialogCallback() {
                    @Override
                    public void onResult(int topMargin) {
                        FullscreenController.this.showViews(topMargin);
                    }
                });
                return;
            }
            showViews(0);
        }
    }

    /**
     * Delegates with animation on; the second argument decides whether the flag is cleared.
     */
    public void hide(boolean restore, boolean fullscreen) {
        hide(restore, fullscreen, true);
    }

    /**
     * Hides the views first, then clears the flag only when forceClearFlag is true.
     */
    public void hide(boolean rought, boolean forceClearFlag, boolean animate) {
        if (isAvailable()) {
            hideViews(animate);
            if (forceClearFlag) {
                this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }

    public void release() {
    }

    public void setStateListener(ViewStateListener listener) {
        this.stateListener = listener;
    }

    public void setViewStateListener(ViewStateListener listener) {
        setStateListener(listener);
    }

    public void setPanelViews(View[] views) {
        setViews(views);
    }

    /** Shows the panels again (as setFullscreen). */
    public void refresh(boolean fullscreen) {
        setFullscreen(fullscreen);
    }

    /** Hides the panels (as hide). */
    public void dismiss(boolean restore, boolean fullscreen) {
        hide(restore, fullscreen);
    }

    /**
     * The view's layout params must be MarginLayoutParams, or the cast throws; the value is
     * written into that params object in place.
     */
    private void setTopMargin(View view, int topMargin) {
        if (view != null) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = topMargin;
        }
    }

    private void showViews(int topMargin) {
        if (isAvailable() && this.views != null) {
            for (View view : this.views) {
                if (view != null) {
                    // Unlike hiding, the show animation is not gated by the
                    // screen-control setting.
                    if (view.getVisibility() != View.VISIBLE) {
                        view.setVisibility(View.VISIBLE);
                        view.startAnimation(this.showAnimation);
                    }
                    // The margin is set on every pass, even for views already visible, so a later
                    // setFullscreen(false) resets it to 0.
                    setTopMargin(view, topMargin);
                    if (this.stateListener != null) {
                        this.stateListener.onShow(view);
                    }
                }
            }
        }
    }

    /**
     * The constructor is protected, so this is the checked way in: a null activity throws
     * NullPointerException, and any thread other than the main one gets a RuntimeException.
     */
    public static FullscreenController create(Activity activity) throws Throwable {
        if (activity == null) {
            throw new NullPointerException("activity is null");
        } else if (Utils.isMainThread()) {
            return new FullscreenController(activity);
        } else {
            throw new RuntimeException("StateBarTrusteer need to running in main thread!");
        }
    }
}
