package com.baidu.shucheng91.bookread.ndb.control.listener;

import android.app.Activity;
import android.content.Context;

import com.nd.android.pandareaderlib.parser.ndb.NdbInfo;

/**
 * Loads the book an NDB dispatcher was handed (its NdbInfo) for the screen that shows it: load
 * starts at a chapter and a place read (of max).
 */
public abstract class PageLayerListener {
    protected final Context context;
    protected final Activity activity;
    protected String primevalUrl;
    protected String name;
    protected String title;
    protected String fileName;
    protected NdbInfo ndbInfo;

    protected PageLayerListener(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /** The link the book was opened from. */
    public void setPrimevalUrl(String primevalUrl) {
        this.primevalUrl = primevalUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setNdbInfo(NdbInfo ndbInfo) {
        this.ndbInfo = ndbInfo;
    }

    public NdbInfo getNdbInfo() {
        return ndbInfo;
    }

    public abstract void load(int chapter, int percentage, int max);
}
