package com.baidu.shucheng.ui.bookshelf.helper;

import android.app.Activity;
import android.view.View;

/**
 * The shelf's side menu state: open or closed. Every helper is closed again by reset (the shelf
 * resumes or its books were deleted).
 */
public class SideMenuHelper {
    private static int generation;
    private final Activity activity;
    private boolean open;
    private int openedIn;
    private View view;

    public SideMenuHelper(Activity activity) {
        this.activity = activity;
    }

    /** Closes every open side menu. */
    public static void reset() {
        generation++;
    }

    public void open(boolean animate) {
        open = true;
        openedIn = generation;
        refresh();
    }

    public void close(boolean animate) {
        open = false;
        refresh();
    }

    public boolean isOpen() {
        return open && openedIn == generation;
    }

    /** Shows the menu's view as open or closed. */
    public void refresh() {
        if (view != null) {
            view.setVisibility(isOpen() ? View.VISIBLE : View.GONE);
        }
    }

    public void setView(View view) {
        this.view = view;
        refresh();
    }

    public View getView() {
        return view;
    }
}
