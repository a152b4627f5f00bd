package com.baidu.shucheng91.bookread.text.textpanel;

/**
 * A switch of the reader (e.g. the chapter-end mode) that a text source turns on and off.
 */
public interface ModeToggleListener {
    void setEnabled(boolean enabled);

    boolean isEnabled();

    /** The switch's stored state for the book. */
    int getState();

    /** Something the switch rests on changed (a sign-in): the stored state is applied again. */
    default void notifyChanged(boolean changed) {
        if (changed) {
            setEnabled(isEnabled());
        }
    }
}
