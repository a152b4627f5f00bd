package com.baidu.shucheng91.browser.filebrowser;

import android.view.View;
import android.widget.AdapterView;

/** A long press on a row: selects it and shows its actions. */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final FileBrowser browser;

    ItemLongClickListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        browser.selectedIndex = position;
        browser.showItemDialog();
        return true;
    }
}
