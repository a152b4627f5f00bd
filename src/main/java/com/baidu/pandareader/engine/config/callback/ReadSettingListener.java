package com.baidu.pandareader.engine.config.callback;

/**
 * Hears the reading settings that change the page layout (spacing, margins, indent) while the
 * reader's setting menu moves them.
 */
public interface ReadSettingListener {
    /** onSettingChanged: the first-line indent was switched. */
    int FIRST_LINE_INDENT = 1;

    void onSettingChanged(int setting);

    void onHSpaceChanged(int value);

    void onVSpaceChanged(int value);

    void onParagraphSpaceChanged(int value);

    void onTopBottomPaddingChanged(int value);

    void onLeftRightPaddingChanged(int value);
}
