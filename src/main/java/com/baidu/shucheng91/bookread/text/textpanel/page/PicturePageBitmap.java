package com.baidu.shucheng91.bookread.text.textpanel.page;

import com.baidu.pandareader.engine.layout.line.LineHeadInfo;

/**
 * A page that shows one picture of the book (an EPUB image page).
 */
public class PicturePageBitmap extends SpecialPageBitmap {

    public PicturePageBitmap(LineHeadInfo head) {
        super(head);
    }
}
