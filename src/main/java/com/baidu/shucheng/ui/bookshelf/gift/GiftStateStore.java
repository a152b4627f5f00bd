package com.baidu.shucheng.ui.bookshelf.gift;

import com.baidu.shucheng.util.ReadStateStore;

/**
 * The kept state of the new-user gifts: 0 not asked yet, 1 the new-user window was shown and the
 * gift is still to be taken (the receive button shows), 2 done, -1 not offered.
 */
public class GiftStateStore {

    private static final String KEY = "KEY_NEW_USER_GIFT_STATE";

    public static int getState() {
        return ReadStateStore.getInt(KEY, 0);
    }

    public static void setState(int state) {
        ReadStateStore.putInt(KEY, state);
    }

    /** The receive button shows only while the gift is still to be taken. */
    public static boolean isEligible() {
        return getState() == 1;
    }
}
