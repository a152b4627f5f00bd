package com.baidu.shucheng.setting.popupmenu;

import com.baidu.shucheng91.setting.ReaderSettings;

/**
 * The reader's auto-scroll controls: the reader's listener for pause, resume, speed and exit,
 * and the saved auto-scroll state.
 */
public class BrightnessPopup {

    /** Drops the saved auto-scroll mode, so the next opening reads page by page. */
    public static void clearAutoScroll() {
        ReaderSettings.setScrollMode(0);
    }

    public interface Callback {
        void onPause();

        void onResume();

        void onSpeedChanged(int change);

        void onExit(boolean clearState);

        void onModeChanged(int mode);
    }
}
