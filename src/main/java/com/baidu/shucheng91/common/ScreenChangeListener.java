package com.baidu.shucheng91.common;

/** Told when FullScreenHelper shows or hides a screen's menu views. */
public interface ScreenChangeListener extends FullscreenController.ViewStateListener {
}
