package com.baidu.shucheng91.favorite;

/** A shelf book's file and what the favourites screen remembers of it. */
class ShelfBookInfo {
    final String filePath;
    String bookId;
    String bookName;
    String chapterName;
    int chapterIndex;
    int resType;

    ShelfBookInfo(String filePath) {
        this.filePath = filePath;
    }
}
