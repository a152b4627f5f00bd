package com.baidu.shucheng91.zone.loder;

import android.app.Activity;

import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.zone.novelzone.ChapterDownloadManager;

/**
 * What the batch-buy pop-up (ChapterBuyPopup) shares with the chapter downloads: their progress, and
 * the recharge a short balance leads to.
 */
public class ChapterPayUtils {

    /** Percent of the running (or last) batch chapter download. */
    public static int getProgress() {
        return ChapterDownloadManager.getInstance().getProgress();
    }

    /**
     * Whether more pages of the chapter list follow the one bought from: the book service answers
     * the batch offer over the whole list, so none do.
     */
    public static boolean hasMorePages() {
        return false;
    }

    /** Opens the recharge page the message offers (its first pay item); finish closes the screen. */
    public static boolean startRecharge(Activity activity, ResultMessage message, boolean finish) {
        return ResultHandler.handle(activity, message, finish);
    }
}
