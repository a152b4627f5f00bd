package com.baidu.shucheng91.network;

import android.content.Context;

import com.baidu.shucheng91.download.DownloadData;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;

/**
 * Queues a resource of the book service in the download service, as a book file under the
 * book's id.
 */
public class Downloader {

    private final Context context;

    private Downloader(Context context) {
        this.context = context;
    }

    public static Downloader getInstance(Context context) {
        return new Downloader(context);
    }

    public void download(String resType, String bookId, String url) {
        DownloadData data = new DownloadData();
        data.setId(bookId);
        data.setBookId(bookId);
        data.setFileName(bookId);
        data.setUrl(url);
        data.setType(17);
        NdActionDispatcher.addBook(context, data);
    }
}
