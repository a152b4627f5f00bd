package com.baidu.shucheng91.bookfile.search;

/**
 * The kind of file search that FileUtils.obtainHandler / obtainCachedHandler pick by type (and
 * keep for the next call of the same type). Nothing in the program runs a searcher yet, so they
 * carry no members beyond what those two methods use.
 */
public abstract class FileSearcher<T> {
}
