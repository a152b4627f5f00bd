package com.baidu.shucheng91.zone.ndaction;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.shucheng.reader.ReaderLauncher;

/**
 * Plays the online book of a listenonline link aloud. While {@link #useTextViewer} is set the
 * reader takes the whole link (ListenOnlineNdAction); otherwise the helper opens the book by its id
 * ("bookid") at the link's chapter ("chapterindex") with reading aloud started.
 */
public class OnlineListenHelper {

    /** The reader reads the link itself. */
    public static boolean useTextViewer = true;

    private final Context context;
    private final NdAction action;
    private final boolean fromNewBookShop;

    public OnlineListenHelper(Context context, NdAction action, boolean fromNewBookShop) {
        this.context = context;
        this.action = action;
        this.fromNewBookShop = fromNewBookShop;
    }

    /** A screen to play it from, and a link that names a book. */
    public boolean canListen() {
        return context != null && action != null && !TextUtils.isEmpty(action.getParam("bookid"));
    }

    public void play() {
        ReaderLauncher.launch(context, action.getParam("bookid"), "ndaction", action.getParam("siteid"),
                action.getChapterIndex(), null, action.toString(), true, false, fromNewBookShop);
    }
}
