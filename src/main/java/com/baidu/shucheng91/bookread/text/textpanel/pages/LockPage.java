package com.baidu.shucheng91.bookread.text.textpanel.pages;

/**
 * The page shown over a locked chapter; its listener hears the reader's answer.
 */
public class LockPage {

    public interface Listener {
        void onCancel();

        void onLockChanged(boolean show);

        void onConfirm();
    }
}
