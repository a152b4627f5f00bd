package com.baidu.shucheng.ui.common;

/**
 * The object the game page reaches the app through; the page answers the app by the handlers that
 * {@link TIPGameWebViewActivity} calls.
 */
class GameJsBridge {

    private final TIPGameWebViewActivity activity;

    GameJsBridge(TIPGameWebViewActivity activity) {
        this.activity = activity;
    }
}
