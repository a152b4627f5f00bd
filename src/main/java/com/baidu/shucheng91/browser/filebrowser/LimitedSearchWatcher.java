/*
 * Forwards each search text change to the browser, as SearchWatcher does, after LengthLimitWatcher
 * has handled it with the input and the maximum length given at construction.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.text.Editable;
import android.widget.EditText;

import com.baidu.shucheng91.common.view.LengthLimitWatcher;

/** SearchWatcher with a length cap on the search text. */
class LimitedSearchWatcher extends LengthLimitWatcher {

    private final FileBrowser browser;

    LimitedSearchWatcher(FileBrowser browser, EditText input, int maxLength) {
        super(input, maxLength);
        this.browser = browser;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        FileBrowser.dispatchSearchTextChanged(browser, s);
    }
}
