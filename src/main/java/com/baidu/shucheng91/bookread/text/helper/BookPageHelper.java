package com.baidu.shucheng91.bookread.text.helper;

import android.app.Activity;

import com.baidu.shucheng91.bookread.text.callback.ReaderCallback;

/**
 * The page the reader may show on leaving a book. No such page is loaded in this program, so
 * hasPage() is false and the reader finishes; showPage asks the reader to leave.
 */
public class BookPageHelper {
    private final Activity activity;
    private final int type;
    private final ReaderCallback callback;
    private boolean exitHandled;

    public BookPageHelper(Activity activity, int type, ReaderCallback callback) {
        this.activity = activity;
        this.type = type;
        this.callback = callback;
    }

    /** The reader has dealt with the leave (a prompt was shown), so no page is offered again. */
    public void setExitHandled(boolean handled) {
        exitHandled = handled;
    }

    public boolean hasPage() {
        return false;
    }

    public void showPage(boolean vertical) {
        callback.onExit();
    }
}
