package com.baidu.shucheng91.menu;

import android.app.Activity;
import android.view.animation.Animation;

/**
 * The base of the reader's main menu: a setting menu with a top bar and a bottom panel that slide
 * in and out, laid out around a notch.
 */
public abstract class BaseMenuPopup extends BasePopupMenu {

    public BaseMenuPopup(Activity activity, boolean showNavigation) {
        super(activity, showNavigation);
    }

    /** The menu has shown: its panels come in (showMenuAnimated). */
    @Override
    protected void onShowMenu() {
        showMenuAnimated();
    }

    /** The menu is closing: its panels go out (animateHide). */
    @Override
    protected void onDismissMenu() {
        animateHide();
    }

    /** Brings the panels in; the base has none. */
    @Override
    protected void showMenuAnimated() {
    }

    /** Takes the panels out; the base has none. */
    @Override
    protected void animateHide() {
    }

    /** Makes room for a notch; the base has nothing to move. */
    public void compatNotchScreen() {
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
}
