/*
 * Forwards the whole search text to the browser once each change is complete. The before and
 * during callbacks are left empty, since only the final text is needed.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.text.Editable;
import android.text.TextWatcher;

/** Search text changes reach the browser (its action button's word). */
class SearchWatcher implements TextWatcher {

    private final FileBrowser browser;

    SearchWatcher(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        FileBrowser.dispatchSearchTextChanged(browser, s);
    }
}
