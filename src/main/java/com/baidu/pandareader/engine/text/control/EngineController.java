package com.baidu.pandareader.engine.text.control;

/**
 * The reader's page engine as its setting menus drive it: redraw after a setting changed, and the
 * font size.
 */
public interface EngineController {
    /** Lay the pages out again (format, reward line). */
    int REFRESH_LAYOUT = 1;
    /** Repaint with the current colours. */
    int REFRESH_THEME = 2;

    void refresh(int what);

    void setFontSize(int size);
}
