package com.baidu.pandareader.engine.txt.contentinfo;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The extra content of a local TXT book's pages when the server turns book recommendations on
 * (HomeConfig txt_recommend): it belongs to the reader that made it and is dropped with it.
 */
public class RecommendInfoLoader {

    private final WeakReference<Context> context;

    public RecommendInfoLoader(Context context) {
        this.context = new WeakReference<>(context);
    }

    /** The reader it was made for, or null once that is gone. */
    public Context getContext() {
        return context.get();
    }
}
