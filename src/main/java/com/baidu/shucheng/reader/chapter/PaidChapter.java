package com.baidu.shucheng.reader.chapter;

import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.pay.PayInfo;

public class PaidChapter extends LocalChapter {

    private PayInfo payState;

    public PaidChapter(BookInformation book, int index, String path, PayInfo payState) {
        // the kept file is named by the chapter's index; its first line is the chapter's name (OnlineTextSource.keepChapter)
        super(book, index, path, null);
        this.payState = payState;
    }

    /**
     * Only these four states block reading; PREPARE and NET_ERROR count as readable. payState must
     * not be null.
     */
    public boolean isReadable() {
        switch (payState.getState()) {
            case NOT_PAY:
            case BOOK_REMOVED:
            case COIN_NOT_ENOUGH:
            case NOT_LOGIN:
                return false;
            default:
                return true;
        }
    }


}
