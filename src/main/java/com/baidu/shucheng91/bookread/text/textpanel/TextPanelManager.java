package com.baidu.shucheng91.bookread.text.textpanel;

import com.baidu.pandareader.engine.text.style.TypesetStyle;

/**
 * The reader's text panel settings shared by the open panels.
 */
public class TextPanelManager {
    private static TextPanelManager instance;
    private TypesetStyle typesetStyle = TypesetStyle.DEFAULT;
    private boolean autoFullScreen;

    public static synchronized TextPanelManager getInstance() {
        if (instance == null) {
            instance = new TextPanelManager();
        }
        return instance;
    }

    public void setTypesetStyle(TypesetStyle style) {
        typesetStyle = style;
    }

    /** Whether the reader goes full screen by itself (the background menu's switch). */
    public boolean isAutoFullScreen() {
        return autoFullScreen;
    }

    public void setAutoFullScreen(boolean autoFullScreen) {
        this.autoFullScreen = autoFullScreen;
    }
}
