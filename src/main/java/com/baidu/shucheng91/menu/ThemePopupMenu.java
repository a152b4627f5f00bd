package com.baidu.shucheng91.menu;

import android.app.Activity;

/**
 * The base of the reader's menus that take the reading theme's colours (see BasePopupMenu's
 * onThemeChanged).
 */
public abstract class ThemePopupMenu extends BasePopupMenu {

    public ThemePopupMenu(Activity activity, boolean showNavigation) {
        super(activity, showNavigation);
    }
}
