package com.baidu.shucheng.ui.bookshelf.helper;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Whether the shelf may show its scroll hint: hidden while the shelf is edited or its side menu is
 * open, and while a finger is on the shelf.
 */
public class ScrollHintHelper {
    private final Activity activity;
    private boolean hidden;
    private boolean touching;
    private boolean scrolled;

    public ScrollHintHelper(Activity activity) {
        this.activity = activity;
    }

    public void onTouch(MotionEvent event) {
        int action = event.getAction();
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
    }

    /** The shelf scrolled: the hint has done its job. */
    public void onScroll() {
        scrolled = true;
    }

    public void hide() {
        hidden = true;
    }

    public void show() {
        hidden = false;
    }

    public boolean isShowing() {
        return !hidden && !touching && !scrolled;
    }
}
