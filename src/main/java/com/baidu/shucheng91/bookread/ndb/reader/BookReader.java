package com.baidu.shucheng91.bookread.ndb.reader;

import android.app.Activity;

/** The reader a magazine or comic viewer reads its NDB book with, bound to the viewer. */
public class BookReader {
    private final Activity activity;

    public BookReader(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
