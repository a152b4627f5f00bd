package com.baidu.shucheng91.menu;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * The base of the reader's pop-up menus: a dialog over the reading screen that shows and hides its
 * content with an animation and hears the reader's navigation events.
 */
public abstract class AbsPopupMenu extends Dialog {

    public AbsPopupMenu(Activity activity) {
        super(activity);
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

    protected View findView(int id) {
        return findViewById(id);
    }
}
