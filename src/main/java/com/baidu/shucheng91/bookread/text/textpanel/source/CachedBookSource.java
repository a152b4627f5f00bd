package com.baidu.shucheng91.bookread.text.textpanel.source;

import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.pandareader.engine.render.page.PageView;

/**
 * A text page of an online chapter read from the chapters kept on disk.
 */
public class CachedBookSource extends PageView {

    public CachedBookSource(LineHeadInfo head) {
        super(head);
    }
}
