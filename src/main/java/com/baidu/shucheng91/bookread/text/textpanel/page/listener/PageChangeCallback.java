package com.baidu.shucheng91.bookread.text.textpanel.page.listener;

/**
 * Told when the reader's page has turned.
 */
public interface PageChangeCallback {
    void onPageChanged();
}
