package com.baidu.shucheng.modularize.common;

import android.app.Activity;
import android.content.Context;

import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;

/**
 * Opens an online book in the reader, at a chapter, the way a store page's link does: through a
 * readonline link ("ndaction:readonline(url)") run by the NdAction dispatcher.
 */
public class BookOpener {

    /**
     * Runs the book's readonline link in the given screen (or the topmost one). The last three
     * arguments are the callers' own and are not used here. False when the link was not run.
     */
    public static boolean openBook(Context context, String bookId, String bookName, String siteId,
                                   String chapterIndex, String from, boolean flag1, boolean flag2) {
        Activity activity = context instanceof Activity ? (Activity) context : ActivityStack.getInstance().getTopActivity();
        String link = "ndaction:readonline(" + UrlBuilder.readOnlineParams(bookId, bookName, siteId)
                + "&chapterindex=" + UrlBuilder.encode(chapterIndex) + ")";
        return activity != null && NdActionDispatcher.dispatch(activity, link, bookName, null, null);
    }

    public static boolean readBook(Context context, String bookId, String bookName, String siteId,
                                   String chapterIndex, String from, boolean flag1, boolean flag2) {
        return openBook(context, bookId, bookName, siteId, chapterIndex, from, flag1, flag2);
    }

    public static boolean open(Context context, String bookId, String bookName, String siteId,
                               String chapterIndex, String from, boolean flag1, boolean flag2) {
        return openBook(context, bookId, bookName, siteId, chapterIndex, from, flag1, flag2);
    }
}
