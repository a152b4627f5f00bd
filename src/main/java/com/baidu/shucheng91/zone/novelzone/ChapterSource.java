package com.baidu.shucheng91.zone.novelzone;

/**
 * Where the batch-buy pop-up (ChapterBuyPopup) learns about the book's chapter list: whether it is
 * loaded, and whether its chapters may be downloaded.
 */
public interface ChapterSource {

    /** The chapter list is loaded. */
    boolean isReady();

    /** The book's chapters may be downloaded (the pop-up then offers its chapter groups). */
    boolean isDownloadable();
}
