package com.baidu.shucheng91.browser.filebrowser;

/** A sort chosen in the dialog shown on opening to add a book: as SortItemListener, the list is loaded again in that order. */
class AddBookSortListener extends SortItemListener {

    AddBookSortListener(FileBrowser browser, String[] items) {
        super(browser, items);
    }
}
