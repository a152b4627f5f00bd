package com.baidu.shucheng91.bookread.text.textpanel;

/**
 * A switch of the reader (e.g. the chapter-end mode) that a text source turns on and off.
 */
public interface ModeToggleListener {
    void setEnabled(boolean enabled);

    boolean isEnabled();

    /** The switch's stored state for the book. */
    int getState();
}
