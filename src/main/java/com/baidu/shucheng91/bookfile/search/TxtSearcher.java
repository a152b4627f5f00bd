package com.baidu.shucheng91.bookfile.search;

/** The searcher of type 4. */
public class TxtSearcher extends FileSearcher<Object> {
}
