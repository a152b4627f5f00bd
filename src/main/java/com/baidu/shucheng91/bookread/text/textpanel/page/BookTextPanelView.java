package com.baidu.shucheng91.bookread.text.textpanel.page;

import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.pandareader.engine.render.page.PageView;

/** A page of the book's text as the text panel lays it out (the page form that carries the page's own ads). */
public class BookTextPanelView extends PageView {

    public BookTextPanelView(LineHeadInfo head) {
        super(head);
    }

    private android.graphics.RectF touchArea;

    /** The area of the page that takes touches while its chapter is locked (its comment button). */
    public void setTouchArea(android.graphics.RectF touchArea) {
        this.touchArea = touchArea;
    }

    public boolean containsPoint(float x, float y) {
        return touchArea != null && touchArea.contains(x, y);
    }
}
