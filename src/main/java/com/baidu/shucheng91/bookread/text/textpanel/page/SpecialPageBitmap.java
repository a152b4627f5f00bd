package com.baidu.shucheng91.bookread.text.textpanel.page;

import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.pandareader.engine.render.page.PageView;

/**
 * A page of the reader that is not plain text of the book (purchase, end, advert, picture page);
 * it stands at the place its head names.
 */
public class SpecialPageBitmap extends PageView {

    public SpecialPageBitmap(LineHeadInfo head) {
        super(head);
        isSpecialPage = true;
    }
}
