package com.baidu.pandareader.engine.content.item;

import com.baidu.pandareader.engine.content.parser.ContentItem;

/**
 * A paragraph of text; it ends with a line break.
 */
public class TextItem extends ContentItem {

    public TextItem(String text) {
        super(text);
    }
}
