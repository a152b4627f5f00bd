package com.baidu.shucheng91.bookread.text.textpanel.reader;

import com.baidu.netprotocol.BookGuide;
import com.baidu.netprotocol.BookPriceBean;
import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.shucheng91.bookread.text.textpanel.page.SpecialPageBitmap;

/**
 * The page shown in place of a chapter that must be bought, and whether the remedy
 * (reward for a lost purchase) may be offered on it. Its buttons go to the NoticeCallback.
 */
public class PurchasePage extends SpecialPageBitmap {
    private final boolean remedyAllowed;

    public PurchasePage(LineHeadInfo head, boolean remedyAllowed) {
        super(head);
        this.remedyAllowed = remedyAllowed;
    }

    public boolean canShowRemedy() {
        return remedyAllowed;
    }

    /** The purchase page's buttons. */
    public interface NoticeCallback {
        void onReload(int chapterIndex);

        void onRefreshAccount();

        void onRetry();

        void onBuy(BookPriceBean bean, boolean showToast);

        /** The page asks for a sign-in. */
        void onLogin();

        /** One of the page's guides (batch buy, membership, an activity) was tapped. */
        void onGuideClick(BookGuide guide);
    }
}
