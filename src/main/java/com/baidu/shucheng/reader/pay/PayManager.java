package com.baidu.shucheng.reader.pay;

import com.baidu.shucheng.reader.chapter.ChapterStateHelper;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

/**
 * Decides whether a chapter of an online book can be read. A free chapter is ready (its message is
 * the chapter's file); a chapter with a charge is not paid here: it stays unpaid, and with auto-buy
 * a reader who is not signed in is asked to sign in first.
 */
public class PayManager {

    public enum PayMode {
        /** Buy chargeable chapters as they are read. */
        AUTO_BUY,
        /** Ask before buying. */
        NOT_BUY,
        /** Only list the chapter; nothing is fetched or bought. */
        NOT_DOWNLOAD
    }

    /** The chapter at index of the book's known catalogue, or null. */
    public static ZoneChapter findChapter(String bookId, int index) {
        return FavoriteHelper.getChapter(bookId, String.valueOf(index));
    }

    public static PayInfo getPayInfo(ZoneChapter chapter, PayMode mode) {
        PayInfo.PayState state;
        if (ChapterStateHelper.getState(chapter, ChapterStateHelper.State.NOT_BUY) == ChapterStateHelper.State.FREE) {
            state = PayInfo.PayState.PREPARE;
        } else if (mode == PayMode.AUTO_BUY && !AccountManager.isLoggedIn()) {
            state = PayInfo.PayState.NOT_LOGIN;
        } else {
            state = PayInfo.PayState.NOT_PAY;
        }
        return new PayInfo(state, chapter.getFileName());
    }
}
