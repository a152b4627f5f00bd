package com.baidu.shucheng91.bookread.text.textpanel.page;

import com.baidu.pandareader.engine.layout.line.LineHeadInfo;

/**
 * A special page that still shows the book's text (a page inserted among the text pages): the
 * reader treats it as text for reading aloud and bookmarks.
 */
public class ReadablePageBitmap extends SpecialPageBitmap {

    public ReadablePageBitmap(LineHeadInfo head) {
        super(head);
    }
}
