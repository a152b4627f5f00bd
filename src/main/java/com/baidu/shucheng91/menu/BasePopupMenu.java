package com.baidu.shucheng91.menu;

import android.app.Activity;
import android.content.Context;
import android.view.animation.Animation;

/**
 * The base of the reader's setting menus: a pop-up menu that tells its subclass when it shows and
 * goes (onShowMenu/startShowAnimation, onDismissMenu/startHideAnimation/playDismissAnimation),
 * hears theme changes, and can ask for the menu that opened it to come back when it closes.
 */
public abstract class BasePopupMenu extends AbsPopupMenu {
    private boolean showParentOnDismiss;
    private boolean hideWithoutAnimation;

    public BasePopupMenu(Activity activity, boolean showNavigation) {
        super(activity, showNavigation);
    }

    public BasePopupMenu(Context context, boolean showNavigation) {
        super(context, showNavigation);
    }

    /** Whether the menu that opened this one is to be shown again once this one closes. */
    public void setShowParentOnDismiss(boolean showParentOnDismiss) {
        this.showParentOnDismiss = showParentOnDismiss;
    }

    public boolean isShowParentOnDismiss() {
        return showParentOnDismiss;
    }

    @Override
    public void show() {
        showParentOnDismiss = false;
        super.show();
        startShowAnimation();
    }

    @Override
    public void dismiss() {
        if (isShowing() && !hideWithoutAnimation) {
            onDismissMenu();
            startHideAnimation();
            playDismissAnimation();
        }
        super.dismiss();
        hideWithoutAnimation = false;
    }

    /** Closes the menu at once, without its panels' exit animations. */
    public void hideMenuWithoutAnimation() {
        hideWithoutAnimation = true;
        dismiss();
    }

    /** The menu shows; subclasses bring their panel in (the base calls showMenu). */
    protected void onShowMenu() {
        showMenu();
    }

    /** Brings the menu's content in once it shows; the base shows it as it is. */
    protected void showMenu() {
    }

    /** Takes the menu away; the base closes it. */
    protected void hideMenu() {
        dismiss();
    }

    /** The menu was closed (navigator: the navigation that closed it, or null). */
    public void onMenuClosed(PageNavigator navigator) {
    }

    @Override
    public void onMenuDismissed(PageNavigator event) {
        onMenuClosed(event);
    }

    /** The menu's content (see setMenuLayout). */
    protected void setMenuContentView(int layoutResId) {
        setMenuLayout(layoutResId);
    }

    protected void startShowAnimation() {
    }

    /** The menu goes; subclasses take their panel out. */
    protected void onDismissMenu() {
    }

    protected void startHideAnimation() {
    }

    protected void playDismissAnimation() {
    }

    /** The reading theme changed (its name); subclasses recolour. */
    public void onThemeChanged(String themeName) {
    }

    /** The reader's navigation the menu works with; the base keeps none. */
    public void bindNavigator(PageNavigator pageNavigator) {
    }

    /** The reader's navigation changed; subclasses follow it. */
    public void onPageNavigatorChanged(PageNavigator pageNavigator) {
    }

    /** The reader's data changed (the kind of change); subclasses refresh their views. */
    public void onDataChanged(String changeType) {
    }

    /** An action the reading screen passes on to the open menu. */
    public void onMenuAction(MenuAction action) {
    }

    /** The reading theme of that name applies now; subclasses recolour (after super). */
    public void applyTheme(String themeName) {
        onThemeChanged(themeName);
    }

    protected Animation getEnterAnimation() {
        return getShowAnimation();
    }

    protected Animation getExitAnimation() {
        return getHideAnimation();
    }
}
