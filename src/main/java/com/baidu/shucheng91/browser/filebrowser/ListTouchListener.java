/*
 * Makes the first touch on the list close an open options menu. Returning true consumes that touch
 * so no row acts on it; any other touch returns false and reaches the list.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the list closes the open options menu first. */
class ListTouchListener implements View.OnTouchListener {

    private final FileBrowser browser;

    ListTouchListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (browser.optionsMenu != null && browser.optionsMenu.isShowing()) {
            browser.optionsMenu.dismiss();
            return true;
        }
        return false;
    }
}
