package com.baidu.shucheng91.browser.filebrowser;

import android.view.View;

import com.baidu.shucheng91.R;

/** The title bar's search button: opens the search bar, or closes it when open. */
class RightButtonListener implements View.OnClickListener {

    private final FileBrowser browser;

    RightButtonListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        View bar = browser.findViewById(R.id.file_search_bar);
        if (bar.getVisibility() == View.VISIBLE) {
            browser.hideSearchBar();
        } else {
            browser.showSearchBar();
        }
    }
}
