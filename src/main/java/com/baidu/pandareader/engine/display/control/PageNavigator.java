package com.baidu.pandareader.engine.display.control;

import com.baidu.pandareader.engine.text.control.EngineController;

/** The reader's page engine as the background menu drives it: redraw, and automatic full screen. */
public interface PageNavigator extends EngineController {

    boolean isAutoFullScreen();

    void setAutoFullScreen(boolean autoFullScreen);
}
