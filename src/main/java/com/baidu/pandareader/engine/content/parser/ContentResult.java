package com.baidu.pandareader.engine.content.parser;

import java.util.ArrayList;

/**
 * The items of a parsed section, in reading order.
 */
public class ContentResult {
    public final ArrayList<ContentItem> items = new ArrayList<>();
}
