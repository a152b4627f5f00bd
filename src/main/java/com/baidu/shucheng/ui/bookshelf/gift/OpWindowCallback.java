package com.baidu.shucheng.ui.bookshelf.gift;

/** The operation pop-up step of the start: shows its dialog and tells the listener when done. */
public interface OpWindowCallback {

    void show(GiftDialogListener listener);
}
