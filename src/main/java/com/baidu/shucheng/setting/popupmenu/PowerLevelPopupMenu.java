/*
 * A popup for power saving levels. The level list comes from PowerLevelOptions once, and
 * findPowerLevelIndex maps the level PowerSavingManager reports to its position in that list.
 * Showing and hiding animate the content view, and each show sets the divider from the read-screen
 * setting.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.view.ActionMode;
import android.view.View;
import android.view.animation.Animation;

import com.baidu.shucheng91.menu.AbsPopupMenu;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.ReaderSettings;

public class PowerLevelPopupMenu extends AbsPopupMenu {

    /**
     * Loaded once when the class initialises. getPowerLevels returns this same array, so writes by
     * a caller change it for everyone.
     */
    private static int[] powerLevels = PowerLevelOptions.getLevels();

    static int[] getPowerLevels() {
        return powerLevels;
    }

    /**
     * Linear search that returns the first matching index. It returns 0 when no entry matches, so
     * an unknown level maps to the first option. With levels {a, b, c} and current level b, it
     * returns 1.
     */
    public static int findPowerLevelIndex() {
        int level = com.baidu.shucheng91.setting.power.PowerSavingManager.getPowerLevel();
        for (int i = 0; i < powerLevels.length; i++) {
            if (level == powerLevels[i]) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

    }

    @Override
    public void onMenuEvent(PageNavigator event) {

    }

    private View contentView;

    @Override
    protected void animateHide() {
        contentView.setVisibility(View.GONE);
        Animation animation = getHideAnimation();
        contentView.startAnimation(animation);
    }

    @Override
    protected void showMenuAnimated() {
        contentView.setVisibility(View.VISIBLE);
        Animation animation = getShowAnimation();
        contentView.startAnimation(animation);
        // The divider is hidden only when getReadScreenSet returns 0, and any other value shows
        // it.
        if (ReaderSettings.getReadScreenSet() == 0) {
            findView(R.id.divider).setVisibility(View.GONE);
        } else {
            findView(R.id.divider).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes a null context to the base menu.
     */
    protected PowerLevelPopupMenu() {
        super(null);
    }

    /**
     * volatile makes a write from one thread visible to reads on others.
     */
    public static volatile boolean isMenuShowing = false;
}
