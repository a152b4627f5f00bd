package lib.core.net.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One blocking HTTP GET whose body goes into a file; the callback hears the HTTP status at the
 * end (-1 when no answer came or the file could not be written).
 */
public class HttpRequest {

    private static final int TIMEOUT_MS = 15000;

    public interface Callback {
        void onFinish(int requestCode, int httpStatus);

        /** Progress in thousandths of the length the server announced (0..1000). */
        default void onProgress(int requestCode, int permille) {
        }
    }

    private final String url;
    private volatile boolean cancelled;

    public HttpRequest(String url) {
        this.url = url;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Fetches the url into target on the calling thread. A failed or cancelled fetch leaves no file. */
    public int download(File target, int requestCode, Callback callback) {
        int status = -1;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            status = conn.getResponseCode();
            if (status >= 200 && status < 300) {
                long length = conn.getContentLengthLong();
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int last = -1;
                    for (int n; (n = in.read(buf)) > 0; ) {
                        if (cancelled) {
                            throw new IOException("cancelled");
                        }
                        out.write(buf, 0, n);
                        done += n;
                        int permille = length > 0 ? (int) (done * 1000 / length) : 0;
                        if (callback != null && permille != last) {
                            last = permille;
                            callback.onProgress(requestCode, permille);
                        }
                    }
                }
            }
        } catch (IOException e) {
            status = -1;
            target.delete();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (callback != null) {
            callback.onFinish(requestCode, status);
        }
        return status;
    }
}
