package com.baidu.shucheng.reader;

/**
 * What a book (or one of its chapters) holds, as BookInformation.loadContent and
 * ChapterInfo.getType report it.
 */
public enum BookType {
    TEXT, IMAGE, COMIC, MAGAZINE, CARTOON, AUDIO, NDD, PDF
}
