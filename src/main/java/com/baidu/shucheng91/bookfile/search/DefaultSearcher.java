package com.baidu.shucheng91.bookfile.search;

/** The searcher of any other type. */
public class DefaultSearcher extends FileSearcher<Object> {
}
