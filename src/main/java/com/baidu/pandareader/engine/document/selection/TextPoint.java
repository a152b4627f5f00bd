package com.baidu.pandareader.engine.document.selection;

import android.graphics.RectF;

/** One end of a text selection on a page: its paragraph, the paragraph's text and the character's box. */
public class TextPoint {
    private final int paragraphIndex;
    private final String text;
    private final RectF rect;

    public TextPoint(int paragraphIndex, String text, RectF rect) {
        this.paragraphIndex = paragraphIndex;
        this.text = text;
        this.rect = rect;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public String getText() {
        return text;
    }

    public RectF getRect() {
        return rect;
    }
}
