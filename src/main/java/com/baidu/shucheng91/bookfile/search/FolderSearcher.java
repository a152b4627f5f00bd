package com.baidu.shucheng91.bookfile.search;

/** The searcher of type 2. */
public class FolderSearcher extends FileSearcher<Object> {
}
