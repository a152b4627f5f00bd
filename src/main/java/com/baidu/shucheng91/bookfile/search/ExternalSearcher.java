package com.baidu.shucheng91.bookfile.search;

/** The searcher of type 5 (obtainCachedHandler only). */
public class ExternalSearcher extends FileSearcher<Object> {
}
