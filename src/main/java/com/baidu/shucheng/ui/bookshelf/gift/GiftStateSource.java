package com.baidu.shucheng.ui.bookshelf.gift;

/**
 * A dialog step of the start (privacy consent, new-user gifts) that reports to a
 * {@link GiftDialogListener} when done.
 */
public interface GiftStateSource {

    /** Runs the step; the listener hears when it is done. */
    default void setCallback(GiftDialogListener callback) {
    }

    default void checkPrivacy(GiftDialogListener listener) {
    }

    default boolean isNewUserFlow() {
        return false;
    }

    default boolean isAgreed() {
        return false;
    }
}
