package com.baidu.pandareader.engine.view.page.layout;

import android.graphics.Rect;

/** Where an ad sits on a page: the whole ad (with its frame) and its content, in page pixels. */
public class AdLayoutRects {
    private final Rect adRect;
    private final Rect contentRect;

    public AdLayoutRects(Rect adRect, Rect contentRect) {
        this.adRect = adRect;
        this.contentRect = contentRect;
    }

    public Rect getAdRect() {
        return adRect;
    }

    public Rect getContentRect() {
        return contentRect;
    }
}
