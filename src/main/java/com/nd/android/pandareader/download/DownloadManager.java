package com.nd.android.pandareader.download;

import com.baidu.shucheng91.ApplicationInit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files into the app's files folder, one after another on a worker thread.
 */
public class DownloadManager {

    /** Told on the worker thread how a download ended. */
    public interface Callback {
        void onDownloaded(File file);

        void onFailed(String url);
    }

    /** Told on the worker thread the answer of a request. */
    public interface RequestCallback {
        void onRequested(String answer);

        void onRequestFailed(String url);
    }

    private static final DownloadManager INSTANCE = new DownloadManager();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public static DownloadManager getInstance(DownloadServiceHolder holder) {
        return INSTANCE;
    }

    /** Saves the url's content as the path under the app's files folder. */
    public void download(final String url, final String path, final Callback callback) {
        worker.execute(() -> {
            File file = new File(ApplicationInit.baseContext.getFilesDir(), path);
            try {
                fetch(url, file);
                callback.onDownloaded(file);
            } catch (IOException e) {
                file.delete();
                callback.onFailed(url);
            }
        });
    }

    /** Requests the url and hands its answer, as text, to the callback. */
    public void requestUrl(final String url, final RequestCallback callback) {
        worker.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = conn.getInputStream()) {
                    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    callback.onRequested(new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8));
                } finally {
                    conn.disconnect();
                }
            } catch (IOException e) {
                callback.onRequestFailed(url);
            }
        });
    }

    private static void fetch(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        } finally {
            conn.disconnect();
        }
    }
}
