package com.baidu.shucheng.ui.bookshelf.floatview;

import android.view.View;

/**
 * The views that float over the shelf (a gift box, a banner...): hidden while the shelf is in edit
 * mode. There is an instance only while such a view is attached.
 */
public class FloatViewManager {
    private static FloatViewManager instance;
    private final View view;

    private FloatViewManager(View view) {
        this.view = view;
    }

    /** The manager of the attached floating view, or null when none is attached. */
    public static FloatViewManager getInstance() {
        return instance;
    }

    public static void attach(View view) {
        instance = view == null ? null : new FloatViewManager(view);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }
}
