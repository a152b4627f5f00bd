package com.baidu.shucheng91.browser.filebrowser;

import android.view.View;
import android.widget.AdapterView;

/** A tap on a row: opens the folder or file. */
class ItemClickListener implements AdapterView.OnItemClickListener {

    private final FileBrowser browser;

    ItemClickListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileBrowser.dispatchItemClicked(browser, position);
    }
}
