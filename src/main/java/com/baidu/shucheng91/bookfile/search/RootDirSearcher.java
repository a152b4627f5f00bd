package com.baidu.shucheng91.bookfile.search;

/** The searcher of type 1: a search under one root folder. */
public class RootDirSearcher extends FileSearcher<Object> {

    private final String rootDir;

    public RootDirSearcher(String rootDir) {
        this.rootDir = rootDir;
    }
}
