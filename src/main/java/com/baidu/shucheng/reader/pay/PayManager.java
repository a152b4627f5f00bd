package com.baidu.shucheng.reader.pay;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.reader.chapter.ChapterStateHelper;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.bookread.text.textpanel.source.OnlineTextSource;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.google.gson.JsonParser;

import java.io.File;

/**
 * Decides whether a chapter of an online book can be read. A ready chapter's message is the
 * chapter's file, fetched from the book service when it is read (as the online reader keeps it).
 * A free chapter is ready. A chapter with a charge is bought only with auto-buy: a signed-in
 * reader's chapter is bought through the book service (which takes the coins from his wallet) and
 * is then ready; a short balance leaves it unbought (COIN_NOT_ENOUGH), and a reader who is not
 * signed in is asked to sign in first. Without auto-buy it stays unpaid.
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

    /** The chapter at index of the book's known catalogue (marked as that book's), or null. */
    public static ZoneChapter findChapter(String bookId, int index) {
        ZoneChapter chapter = FavoriteHelper.getChapter(bookId, String.valueOf(index));
        if (chapter != null && chapter.getBookId() == null) {
            chapter.setBookId(bookId);
        }
        return chapter;
    }

    public static PayInfo getPayInfo(ZoneChapter chapter, PayMode mode) {
        PayInfo.PayState state;
        File file = ChapterLoader.getChapterFile(chapter.getBookId(), String.valueOf(chapter.getChapterIndex()));
        if (ChapterStateHelper.getState(chapter, ChapterStateHelper.State.NOT_BUY) == ChapterStateHelper.State.FREE) {
            state = mode == PayMode.NOT_DOWNLOAD || fetch(chapter, file) ? PayInfo.PayState.PREPARE : PayInfo.PayState.NET_ERROR;
        } else if (mode == PayMode.AUTO_BUY && !AccountManager.isLoggedIn()) {
            state = PayInfo.PayState.NOT_LOGIN;
        } else if (mode == PayMode.AUTO_BUY) {
            state = buy(chapter, file);
        } else {
            state = PayInfo.PayState.NOT_PAY;
        }
        return new PayInfo(state, state == PayInfo.PayState.PREPARE ? file.getAbsolutePath() : chapter.getFileName());
    }

    /** Buys the chapter with the reader's coins; bought, its text is fetched and it is ready. */
    private static PayInfo.PayState buy(ZoneChapter chapter, File file) {
        ApiResponse bought = new NetRequest().requestSync(NetRequest.RequestType.ACT, 0,
                UrlBuilder.getBuyChapterUrl(chapter.getBookId(), chapter.getId()), ApiResponse.class);
        if (bought == null) {
            return PayInfo.PayState.NET_ERROR;
        }
        if (bought.getCode() == 10004) {
            return PayInfo.PayState.COIN_NOT_ENOUGH;
        }
        if (bought.getCode() != 0) {
            return PayInfo.PayState.NOT_PAY;
        }
        return fetch(chapter, file) ? PayInfo.PayState.PREPARE : PayInfo.PayState.NET_ERROR;
    }

    /** The chapter's name and text from the book service into its file, unless it is there already. */
    private static boolean fetch(ZoneChapter chapter, File file) {
        if (file.isFile()) {
            return true;
        }
        // the reader counts chapters from 0, the service from 1
        ApiResponse response = new NetRequest().requestSync(NetRequest.RequestType.ACT, 0,
                UrlBuilder.getChapterTextUrl(chapter.getBookId(), chapter.getChapterIndex() + 1), ApiResponse.class);
        if (response == null || response.getCode() != 0) {
            return false;
        }
        return OnlineTextSource.keepChapter(file, new JsonParser().parse(response.getData()).getAsJsonObject());
    }
}
