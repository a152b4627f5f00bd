package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.shucheng.reader.ReaderLauncher;

/**
 * Opens the online book of a readonline link. While {@link #enabled} is set the reader takes the
 * whole link (ReadOnlineNdAction); otherwise the loader opens the book by its id ("bookid") at the
 * link's chapter ("chapterindex") through ReaderLauncher.
 */
public class OnlineBookLoader {

    /** The reader reads the link itself. */
    public static boolean enabled = true;

    private final Activity activity;
    private final NdAction action;
    private final boolean fromWebView;

    public OnlineBookLoader(Activity activity, NdAction action, boolean fromWebView) {
        this.activity = activity;
        this.action = action;
        this.fromWebView = fromWebView;
    }

    /** A screen to open it from, and a link that names a book. */
    public boolean canOpen() {
        return activity != null && action != null && !TextUtils.isEmpty(action.getParam("bookid"));
    }

    public void open() {
        ReaderLauncher.launch(activity, action.getParam("bookid"), "ndaction", action.getParam("siteid"),
                action.getChapterIndex(), null, action.toString(), false, false, fromWebView);
    }
}
