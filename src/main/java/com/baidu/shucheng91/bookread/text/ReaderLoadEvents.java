package com.baidu.shucheng91.bookread.text;

/**
 * Events of the reader's menus that reach the reading screen: the screen sets itself as the
 * listener while it is open.
 */
public class ReaderLoadEvents {
    private static final ReaderLoadEvents INSTANCE = new ReaderLoadEvents();

    private ReaderLoadListener listener;

    public static ReaderLoadEvents getInstance() {
        return INSTANCE;
    }

    public void setListener(ReaderLoadListener listener) {
        this.listener = listener;
    }

    /** The reading reward was switched on or off in the settings menu. */
    public void onRewardSwitch(boolean on) {
        if (listener != null) {
            listener.onRewardSwitch(on);
        }
    }

    /** Reading aloud became available or not for the open book. */
    public void setVoiceReadEnabled(boolean enabled) {
        if (listener != null) {
            listener.setVoiceReadEnabled(enabled);
        }
    }

    public interface ReaderLoadListener {
        default void onRewardSwitch(boolean on) {
        }

        default void setVoiceReadEnabled(boolean enabled) {
        }

        /** The chapter-end advert is loaded (true) or gone. */
        default void onChapterAdReady(boolean ready) {
        }

        /** The page-switch advert is loaded (true) or gone. */
        default void onSwitchAdReady(boolean ready) {
        }
    }
}
