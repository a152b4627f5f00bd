package com.baidu.shucheng.ui.download;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches files and server answers. Started by the protocol part with the blocking fetch that
 * NdDataHelper uses; the download part adds the task members its callers use.
 */
public class DownloadManager {

    private static final int TIMEOUT_MS = 15000;

    private final HttpMethod method;

    private DownloadManager(HttpMethod method) {
        this.method = method;
    }

    public static DownloadManager create(HttpMethod method) {
        return new DownloadManager(method);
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
