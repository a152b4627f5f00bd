package com.baidu.shucheng91.bookread.text.textpanel.draw;

import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;

/**
 * The content the pages are laid out from, as the text source last gave it.
 */
public class DrawHelper {
    private static ContentInfo layoutInfo;

    public static synchronized void setLayoutInfo(ContentInfo info) {
        layoutInfo = info;
    }

    public static synchronized ContentInfo getLayoutInfo() {
        return layoutInfo;
    }
}
