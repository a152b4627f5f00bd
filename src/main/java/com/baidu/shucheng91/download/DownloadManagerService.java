/*
 * Each download is keyed by its id, or by its url when it has no id, and the same key indexes all
 * three maps. startDownload records the data and its HttpRequest, then runs fetch on a worker
 * thread; the fetch callbacks update the state, the notification and any listener, and they post
 * all UI work to the main thread. A download's entry in downloads outlives its request, so
 * getState can still report it as finished or failed afterwards.
 */
package com.baidu.shucheng91.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.shucheng.util.ThreadUtils;

import lib.core.net.http.HttpRequest;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The download service: books, fonts and plug-ins handed over as DownloadData through the AIDL
 * DownloadService. Each download is fetched on a worker thread into its file; when it is done,
 * DownloadData.performAction runs on the main thread.
 */
public class DownloadManagerService extends Service {

    public static final int STATE_WAITING = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_FAILED = 4;

    /**
     * Entries are never removed here; starting a finished or failed download again simply replaces
     * its entry.
     */
    private final Map<String, DownloadData> downloads = new ConcurrentHashMap<>();
    /**
     * Holds a request only while it runs; cancelDownload or the final status removes it.
     */
    private final Map<String, HttpRequest> requests = new ConcurrentHashMap<>();
    /**
     * This map is static so listen can register a listener without a service instance; it is keyed
     * the same way as the other maps.
     */
    private static final Map<String, HttpRequest.Callback> listeners = new ConcurrentHashMap<>();

    private final DownloadService.Stub binder = new DownloadService.Stub() {
        @Override
        public boolean startDownload(DownloadData data) {
            return DownloadManagerService.this.startDownload(data);
        }

        @Override
        public void cancelDownload(String id) {
            // The lookup goes through keyOf(String), so a download that has no id can be cancelled
            // by passing its url.
            HttpRequest request = requests.remove(keyOf(id));
            if (request != null) {
                request.cancel();
            }
        }

        @Override
        public int getState(String id) {
            DownloadData data = downloads.get(keyOf(id));
            // -1 means the key was never started in this service instance.
            return data != null ? data.getState() : -1;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static String keyOf(String id) {
        // A null id maps to "" because ConcurrentHashMap rejects null keys.
        return id == null ? "" : id;
    }

    /** The id names a download; without one, its url does. */
    private static String keyOf(DownloadData data) {
        return !TextUtils.isEmpty(data.getId()) ? data.getId() : keyOf(data.getUrl());
    }

    boolean startDownload(final DownloadData data) {
        if (data == null || TextUtils.isEmpty(data.getUrl())) {
            return false;
        }
        final String key = keyOf(data);
        DownloadData queued = downloads.get(key);
        // Only a download that is still waiting or downloading blocks a new start, which returns
        // false.
        if (queued != null && (queued.getState() == STATE_WAITING || queued.getState() == STATE_DOWNLOADING)) {
            return false;
        }
        if (TextUtils.isEmpty(data.getFilePath())) {
            data.setFilePath(data.getFullPath());
        }
        // The state is set before the entry is stored, so getState reports waiting until the
        // worker begins.
        data.setState(STATE_WAITING);
        downloads.put(key, data);
        final HttpRequest request = new HttpRequest(data.getUrl());
        requests.put(key, request);
        // A true result means the download was queued, not that it succeeded.
        ThreadUtils.execute(() -> fetch(key, data, request));
        return true;
    }

    /** Apps (9) and plug-ins (14 to 17) show their progress in a notification. */
    private static boolean isNotified(DownloadData data) {
        // The bounds are inclusive, so types 9, 14, 15, 16 and 17 are notified.
        return data.getType() == 9 || (data.getType() >= 14 && data.getType() <= 17);
    }

    private void fetch(final String key, final DownloadData data, HttpRequest request) {
        data.setState(STATE_DOWNLOADING);
        final boolean notified = isNotified(data);
        if (notified) {
            ThreadUtils.postOnUi(() -> DownloadNotifier.getInstance().showInstallNotification(data));
        }
        request.download(new File(data.getFilePath()), data.getType(), new DownloadCallback(getApplicationContext(), key) {
            @Override
            public void onProgress(int requestCode, int permille) {
                if (notified) {
                    ThreadUtils.postOnUi(() -> DownloadNotifier.getInstance().updateProgress(data.getId(), permille));
                }
                HttpRequest.Callback listener = listeners.get(key);
                if (listener != null) {
                    listener.onProgress(requestCode, permille);
                }
            }

            @Override
            public void onStatus(int requestCode, int httpStatus) {
                requests.remove(key);
                // Any 2xx status counts as success: 206 finishes the download, while 404 fails it.
                if (httpStatus >= 200 && httpStatus < 300) {
                    data.setState(STATE_FINISHED);
                    ThreadUtils.postOnUi(data::performAction);
                } else {
                    data.setState(STATE_FAILED);
                    if (notified) {
                        ThreadUtils.postOnUi(() -> DownloadNotifier.getInstance().delete(data.getId()));
                    }
                }
                // The listener is removed at the end, so it hears only one end and must be
                // registered again for any later start.
                HttpRequest.Callback listener = listeners.remove(key);
                if (listener != null) {
                    listener.onFinish(requestCode, httpStatus);
                }
            }
        });
    }

    /**
     * Lets a screen of this process follow a download (progress and end), e.g. the download
     * panel; the listener is dropped when the download ends.
     */
    static void listen(DownloadData data, HttpRequest.Callback listener) {
        // A newer registration under the same key replaces the older one.
        listeners.put(keyOf(data), listener);
    }
}
