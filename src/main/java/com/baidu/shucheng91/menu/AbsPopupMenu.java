package com.baidu.shucheng91.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * The base of the reader's pop-up menus: a dialog over the reading screen that shows and hides its
 * content with an animation and hears the reader's navigation events.
 */
public abstract class AbsPopupMenu extends Dialog {

    /** Whether the menu shows the reader's navigation (page) bar with it. */
    protected boolean showNavigation;

    private PageNavigator.TouchDelegate touchDelegate;
    private final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());

    public AbsPopupMenu(Activity activity) {
        super(activity);
    }

    public AbsPopupMenu(Activity activity, boolean showNavigation) {
        super(activity);
        this.showNavigation = showNavigation;
    }

    public AbsPopupMenu(Context context, boolean showNavigation) {
        super(context);
        this.showNavigation = showNavigation;
    }

    /** The menu's content: the layout fills the screen over a see-through window. */
    protected void setMenuLayout(int layoutResId) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** Same as setMenuLayout. */
    protected void setContentLayout(int layoutResId) {
        setMenuLayout(layoutResId);
    }

    /** Same as setMenuLayout. */
    protected void inflate(int layoutResId) {
        setMenuLayout(layoutResId);
    }

    protected View findMenuView(int id) {
        return findViewById(id);
    }

    /** The menu's content changed (e.g. a theme or text); subclasses refresh their views. */
    public void onContentChanged(String content) {
    }

    @Override
    public void show() {
        prepareMenu();
        initMenu();
        super.show();
        playShowAnimation();
        onShowMenu();
        onShowAnimation();
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            playHideAnimation();
            onHideMenu();
            onHideAnimation();
        }
        super.dismiss();
        onMenuDismissed(null);
        resetMenu();
        onMenuClosed();
    }

    /** The screen under the menu that gets the touches the menu does not take. */
    public void setTouchDelegate(PageNavigator.TouchDelegate touchDelegate) {
        this.touchDelegate = touchDelegate;
    }

    public PageNavigator.TouchDelegate getTouchDelegate() {
        return touchDelegate;
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent event) {
        if (touchDelegate != null) {
            return touchDelegate.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /** Runs r on the main thread. */
    public boolean post(Runnable r) {
        return handler.post(r);
    }

    /** The reader's page navigation the menu follows; the base keeps none. */
    public void setPageNavigator(PageNavigator navigator) {
    }

    /** Called before the menu shows; subclasses get their content ready (prepareMenu, then initMenu). */
    protected void prepareMenu() {
    }

    protected void initMenu() {
    }

    /** Called after the menu closed (resetMenu, then onMenuClosed). */
    protected void onMenuClosed() {
    }

    /** Called after the menu closed; subclasses reset their content. */
    protected void resetMenu() {
    }

    /** Runs r on the main thread after delayMillis. */
    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    @Override
    public void onBackPressed() {
        handleBackClick();
    }

    /** The back key on the menu (older name); the base goes on to handleBack. */
    protected void handleBackClick() {
        handleBack();
    }

    /** After onShowMenu / onHideMenu: the older menus animate their panels here. */
    protected void onShowAnimation() {
    }

    protected void onHideAnimation() {
    }

    /** The menu's listener (older menus); the base keeps none. */
    public void setMenuListener(MenuListener listener) {
    }

    /** Fits the menu's bars around a notch; the base leaves them as they are. */
    public void compatNotchScreen() {
    }

    /** Closes the menu at once. */
    public void hideMenuWithoutAnimation() {
        dismiss();
    }

    protected Animation getTopInAnimation() {
        return getToolbarEnterAnimation();
    }

    protected Animation getTopOutAnimation() {
        return getToolbarExitAnimation();
    }

    protected Animation getBottomInAnimation() {
        return getPanelEnterAnimation();
    }

    protected Animation getBottomOutAnimation() {
        return getPanelExitAnimation();
    }

    /** The back key on the menu; the base closes it as a dialog does. */
    protected void handleBack() {
        super.onBackPressed();
    }

    /** Animates the content in once the menu shows; the base shows it as it is. */
    protected void playShowAnimation() {
    }

    /** Animates the content out as the menu goes; the base does nothing. */
    protected void playHideAnimation() {
    }

    /** The menu was closed; event is the navigation that closed it, or null. */
    public void onMenuDismissed(PageNavigator event) {
    }

    /**
     * A navigation event of the reader; the base ignores it.
     */
    public void onMenuEvent(PageNavigator event) {
    }

    /**
     * Shows the menu; subclasses animate their content in.
     */
    protected void showMenuAnimated() {
        show();
    }

    /**
     * Hides the menu; subclasses animate their content out.
     */
    protected void animateHide() {
        dismiss();
    }

    protected Animation getShowAnimation() {
        return AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
    }

    protected Animation getHideAnimation() {
        return AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
    }

    /** The animations of a second content part (shown above the main one). */
    protected Animation getExtraShowAnimation() {
        return getShowAnimation();
    }

    protected Animation getExtraHideAnimation() {
        return getHideAnimation();
    }

    protected View findView(int id) {
        return findViewById(id);
    }

    /** The menu has shown; subclasses animate their panels in. */
    protected void onShowMenu() {
    }

    /** The menu is closing; subclasses animate their panels out. */
    protected void onHideMenu() {
    }

    protected void runDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    /** The bottom panel slides up from below. */
    protected Animation getPanelEnterAnimation() {
        return slide(1f, 0f);
    }

    protected Animation getPanelExitAnimation() {
        return slide(0f, 1f);
    }

    /** The top toolbar slides down from above. */
    protected Animation getToolbarEnterAnimation() {
        return slide(-1f, 0f);
    }

    protected Animation getToolbarExitAnimation() {
        return slide(0f, -1f);
    }

    private static Animation slide(float fromY, float toY) {
        Animation anim = new android.view.animation.TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(200);
        return anim;
    }

    /** Hears a view's show or hide animation and lets go of the animation once it ends. */
    public static class ViewAnimationListener implements Animation.AnimationListener {
        private final View view;

        public ViewAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
