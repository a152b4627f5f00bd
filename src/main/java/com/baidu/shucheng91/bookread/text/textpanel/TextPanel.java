package com.baidu.shucheng91.bookread.text.textpanel;

/** The reader's text panel (the book's text read out of its pages), as the settings menu sees it. */
public interface TextPanel {

    boolean isShowing();
}
