package com.baidu.shucheng91.bookread.text.textpanel.page;

import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.pandareader.engine.render.page.PageView;

/** A page of the book's text as the text panel lays it out (the page form that carries the page's own ads). */
public class BookTextPanelView extends PageView {

    public BookTextPanelView(LineHeadInfo head) {
        super(head);
    }
}
