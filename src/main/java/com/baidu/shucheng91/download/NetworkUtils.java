package com.baidu.shucheng91.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.shucheng91.ApplicationInit;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The network state, and plain GET requests that read a whole response. */
public class NetworkUtils {

    private static final NetworkUtils INSTANCE = new NetworkUtils();

    public static NetworkUtils getInstance() {
        return INSTANCE;
    }

    private static NetworkInfo activeNetwork() {
        Context context = ApplicationInit.baseContext;
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable();
    }

    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected() {
        return isWifi();
    }

    /**
     * The body of a GET request to the URL (HttpRequest without headers or body), or null when the
     * request fails or answers other than 2xx. timeout is in milliseconds; -1 takes the default of 15 seconds.
     */
    public byte[] getBytes(String url, int timeout) {
        return new HttpRequest().execute(url, timeout);
    }

    /** A new request (headers, body) to execute on the calling thread. */
    public static HttpRequest createHttpRequest() {
        return new HttpRequest();
    }

    public byte[] requestBytes(String url, int timeout) {
        return getBytes(url, timeout);
    }

    /**
     * Downloads the URL into the file on the calling thread (call it off the main thread). The
     * listener hears the task id, the progress (0..1000) and then onComplete(HTTP code, MD5 of the
     * file) or onError(HTTP code or -1, cause). append continues a partial file; timeout is in
     * milliseconds, -1 for the default of 15 seconds.
     */
    public void download(String url, String path, boolean append, DownloadCallbacks.ProgressListener<Integer> listener, int timeout) {
        com.nd.net.task.TaskController tasks = com.nd.net.task.TaskController.getInstance();
        int taskId = tasks.newTask();
        listener.onTaskCreated(taskId);
        HttpURLConnection connection = null;
        try {
            java.io.File file = new java.io.File(path);
            long start = append && file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            int time = timeout > 0 ? timeout : 15000;
            connection.setConnectTimeout(time);
            connection.setReadTimeout(time);
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                listener.onError(code, new IOException("HTTP " + code));
                return;
            }
            boolean resumed = start > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long total = connection.getContentLength() + (resumed ? start : 0);
            long done = resumed ? start : 0;
            java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
            if (resumed) {
                try (InputStream existing = new java.io.FileInputStream(file)) {
                    byte[] head = new byte[8192];
                    int r;
                    while ((r = existing.read(head)) != -1) {
                        md5.update(head, 0, r);
                    }
                }
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (InputStream in = connection.getInputStream();
                 java.io.OutputStream out = new java.io.FileOutputStream(file, resumed)) {
                byte[] buffer = new byte[8192];
                int n;
                int reported = -1;
                while ((n = in.read(buffer)) != -1) {
                    if (tasks.isCancelled(taskId)) {
                        listener.onError(-1, new IOException("cancelled"));
                        return;
                    }
                    out.write(buffer, 0, n);
                    md5.update(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 1000 / total) : 0;
                    if (progress != reported) {
                        reported = progress;
                        listener.onProgress(progress);
                    }
                }
            }
            if (total <= 0) {
                listener.onProgress(1000);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b));
            }
            listener.onComplete(code, hex.toString());
        } catch (Exception e) {
            listener.onError(-1, e);
        } finally {
            tasks.finish(taskId);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The body of a GET request (see getBytes); the progress is told once the body is in. */
    public byte[] downloadBytes(String url, int timeout, DownloadRecorder.DownloadProgressCallback callback) {
        byte[] body = getBytes(url, timeout);
        if (body != null && callback != null) {
            callback.onProgress(100);
        }
        return body;
    }

    /** The downloader for that kind of request (only GET is made). */
    public static NetworkUtils create(DownloadRecorder.RequestType type) {
        return getInstance();
    }

    /** The body of a GET request (see getBytes). */
    public byte[] downloadBytes(String url, int timeout) {
        return getBytes(url, timeout);
    }
}
