package com.baidu.shucheng.ui.bookshelf.gift;

/**
 * Told when one of the start dialogs (privacy consent, new-user gifts, operation pop-up) is done:
 * true when a dialog was shown and closed, false when none was shown.
 */
public interface GiftDialogListener {

    void onDialogFinished(boolean shown);

    default void setResult(boolean shown) {
        onDialogFinished(shown);
    }

    default void onFinished(boolean shown) {
        onDialogFinished(shown);
    }
}
