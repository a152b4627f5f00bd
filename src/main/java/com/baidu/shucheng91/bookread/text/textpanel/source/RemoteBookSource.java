package com.baidu.shucheng91.bookread.text.textpanel.source;

import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.pandareader.engine.render.page.PageView;

/**
 * A text page of an online chapter fetched from the book service.
 */
public class RemoteBookSource extends PageView {

    public RemoteBookSource(LineHeadInfo head) {
        super(head);
    }
}
