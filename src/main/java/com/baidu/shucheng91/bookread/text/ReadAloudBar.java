package com.baidu.shucheng91.bookread.text;

import android.view.View;

/**
 * The bar that tells the reader a book is read aloud. The reader hides it when reading aloud
 * stops; a screen that shows one attaches its view.
 */
public class ReadAloudBar {
    private static final ReadAloudBar INSTANCE = new ReadAloudBar();
    private View view;

    public static ReadAloudBar getInstance() {
        return INSTANCE;
    }

    public void attach(View view) {
        this.view = view;
    }

    public void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
