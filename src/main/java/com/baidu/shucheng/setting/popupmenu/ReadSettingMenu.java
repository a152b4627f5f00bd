package com.baidu.shucheng.setting.popupmenu;

/** The reader's setting menus (BrightnessMenu) and what they tell the reading screen. */
public interface ReadSettingMenu {

    interface Listener {
        /** The page background or text colour changed. */
        void onThemeChanged();

        /** Open the screen with more backgrounds (background true) or text colours. */
        void openMoreThemes(boolean dayMode, boolean background);

        /** The menu's back button: return to the menu that opened it. */
        void onBack();
    }
}
