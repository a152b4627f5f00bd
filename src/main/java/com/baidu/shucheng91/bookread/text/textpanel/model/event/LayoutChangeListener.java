package com.baidu.shucheng91.bookread.text.textpanel.model.event;

/** Told that the text panel's layout changed (size, font, spacing): the reader lays its pages out again. */
@FunctionalInterface
public interface LayoutChangeListener {
    void onLayoutChanged();
}
