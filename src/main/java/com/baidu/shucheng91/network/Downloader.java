package com.baidu.shucheng91.network;

import android.content.Context;
import android.webkit.URLUtil;

import com.baidu.shucheng91.download.DownloadData;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;

/**
 * Queues a book file of the book service in the download service under its file name (type 13: once
 * fetched, the screen on top adds it to the shelf).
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
        data.setFileName(URLUtil.guessFileName(url, null, null));
        data.setUrl(url);
        data.setType(13);
        NdActionDispatcher.addBook(context, data);
    }
}
