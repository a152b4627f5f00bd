package com.baidu.shucheng91.bookread.text.textpanel;

import java.lang.ref.WeakReference;

/**
 * The text panel of the reader in front (held weakly), for code that acts on the open page.
 */
public class TextDrawRegistry {
    private static WeakReference<TextDraw> current = new WeakReference<>(null);

    public static synchronized void register(TextDraw textDraw) {
        current = new WeakReference<>(textDraw);
    }

    public static synchronized TextDraw get() {
        return current.get();
    }
}
