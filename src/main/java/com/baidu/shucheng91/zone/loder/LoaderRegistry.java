package com.baidu.shucheng91.zone.loder;

/** Takes a listener off the book's running chapter load (a screen that goes away stops listening). */
public class LoaderRegistry {

    public static void unregister(String bookId, ChapterLoader.Callback callback) {
        ChapterLoader loader = ChapterLoaderManager.get(bookId);
        if (loader != null) {
            loader.removeListener(callback);
        }
    }
}
