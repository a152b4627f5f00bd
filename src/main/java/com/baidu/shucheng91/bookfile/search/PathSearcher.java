package com.baidu.shucheng91.bookfile.search;

/** The searcher of type 3. */
public class PathSearcher extends FileSearcher<Object> {
}
