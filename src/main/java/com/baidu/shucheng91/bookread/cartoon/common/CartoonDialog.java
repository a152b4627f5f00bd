package com.baidu.shucheng91.bookread.cartoon.common;

/** The comic screens' pop-ups. */
public class CartoonDialog {

    /** Told when a pop-up closes (or gives up before it shows). */
    public interface Dismissible {
        void dismiss();
    }
}
