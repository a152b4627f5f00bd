package com.baidu.shucheng91.bookread.text.textpanel.pages;

import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.shucheng91.bookread.text.textpanel.page.SpecialPageBitmap;

/**
 * A page between chapters that holds an advert.
 */
public class AdPage extends SpecialPageBitmap {

    public AdPage(LineHeadInfo head) {
        super(head);
    }
}
