package com.baidu.shucheng91.bookread.cartoon.download;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One request of the comic download pop-up, off the main thread: the book's download offer, or a
 * purchase of chapters. The answer's envelope code and its data, read as the handler's class (null
 * when there is none), reach the handler on the worker thread.
 */
public class DownloadTask<T> {

    /** Takes the answer of a task. */
    public abstract class ResponseHandler {

        public abstract Class<T> responseClass();

        public abstract void onResponse(int code, T bean);
    }

    /** The download offer of the book from the chapter on. */
    public void execute(String bookId, String chapterId, final ResponseHandler handler) {
        final String url = UrlBuilder.getCartoonGroupUrl(bookId, chapterId);
        ThreadUtils.runInBackground(() -> answer(NetworkUtils.getInstance().getBytes(url, -1), handler));
    }

    /**
     * Buys count chapters from the chapter on at the buy link; the answer is also kept in the file
     * at path.
     */
    public void execute(final String path, String chapterId, int count, String url, final ResponseHandler handler) {
        final String buyUrl = url + (url.contains("?") ? "&" : "?") + "chapterid=" + UrlBuilder.encode(chapterId)
                + "&count=" + count;
        ThreadUtils.runInBackground(() -> {
            byte[] body = NetworkUtils.getInstance().getBytes(buyUrl, -1);
            if (body != null && path != null) {
                File file = new File(path);
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(body);
                } catch (IOException e) {
                    Logger.e(e);
                }
            }
            answer(body, handler);
        });
    }

    private void answer(byte[] body, ResponseHandler handler) {
        ApiResponse response = new ApiResponse(body);
        T bean = null;
        String data = response.getData();
        if (data != null) {
            try {
                bean = new Gson().fromJson(data, handler.responseClass());
            } catch (JsonParseException e) {
                bean = null;
            }
        }
        handler.onResponse(response.getCode(), bean);
    }
}
