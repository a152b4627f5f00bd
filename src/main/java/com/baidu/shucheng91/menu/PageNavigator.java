package com.baidu.shucheng91.menu;

/**
 * A navigation event of the reader that its pop-up menus are told about.
 */
public class PageNavigator {

    /** Takes the touches a menu lets through to the screen under it (the reader turns its pages). */
    public interface TouchDelegate {
        boolean dispatchTouchEvent(android.view.MotionEvent event);
    }
}
