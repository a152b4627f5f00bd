package com.baidu.shucheng91.bookread.text.textpanel.pages;

import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.shucheng91.bookread.text.textpanel.page.SpecialPageBitmap;

/**
 * The page after the book's last page.
 */
public class EndPage extends SpecialPageBitmap {

    public EndPage(LineHeadInfo head) {
        super(head);
    }
}
