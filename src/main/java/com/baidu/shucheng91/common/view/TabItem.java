package com.baidu.shucheng91.common.view;

/**
 * One tab of a TabGroup: a caption, and optionally a picture (a drawable resource, 0 for none).
 */
public class TabItem {

    public final String caption;
    public final int drawableId;
    /** The caption as shown (a decorated caption keeps its spans). */
    public final CharSequence text;

    public TabItem(String caption) {
        this(caption, 0);
    }

    public TabItem(String caption, int drawableId) {
        this.caption = caption;
        this.drawableId = drawableId;
        this.text = caption;
    }

    public TabItem(CharSequence text) {
        this.caption = text != null ? text.toString() : null;
        this.drawableId = 0;
        this.text = text;
    }
}
