package com.baidu.shucheng91.bookread.text.textpanel.assist.callback;

/** Told that the text panel redrew its page: the reader keeps its reading progress. */
@FunctionalInterface
public interface RedrawCallback {
    void onRedraw();
}
