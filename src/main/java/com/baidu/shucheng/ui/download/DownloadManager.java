package com.baidu.shucheng.ui.download;

import com.baidu.shucheng91.ApplicationInit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches files and server answers. Started by the protocol part with the blocking fetch that
 * NdDataHelper uses; the download part adds the task members its callers use.
 */
public class DownloadManager {

    private static final int TIMEOUT_MS = 15000;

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

    private static final DownloadManager INSTANCE = new DownloadManager(HttpMethod.get);

    /** Downloads and requests run one after another on this thread. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private final HttpMethod method;

    private DownloadManager(HttpMethod method) {
        this.method = method;
    }

    public static DownloadManager create(HttpMethod method) {
        return new DownloadManager(method);
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public static DownloadManager getInstance(HttpMethod method) {
        return create(method);
    }

    /** Saves the url's content as the path under the app's files folder, on the worker thread. */
    public void download(final String url, final String path, final Callback callback) {
        WORKER.execute(() -> {
            File file = new File(ApplicationInit.baseContext.getFilesDir(), path);
            try (InputStream in = getStream(url)) {
                if (in == null) {
                    throw new IOException("no answer for " + url);
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                callback.onDownloaded(file);
            } catch (IOException e) {
                file.delete();
                callback.onFailed(url);
            }
        });
    }

    /** Requests the url on the worker thread and hands its answer, as text, to the callback. */
    public void requestUrl(final String url, final RequestCallback callback) {
        WORKER.execute(() -> {
            try (InputStream in = getStream(url)) {
                if (in == null) {
                    throw new IOException("no answer for " + url);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                callback.onRequested(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                callback.onRequestFailed(url);
            }
        });
    }

    /**
     * Fetches the URL on the calling thread and gives the whole answer, or null when the server
     * answered with a status other than 2xx.
     */
    public InputStream getStream(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method == HttpMethod.post ? "POST" : "GET");
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return new ByteArrayInputStream(out.toByteArray());
            }
        } finally {
            conn.disconnect();
        }
    }
}
