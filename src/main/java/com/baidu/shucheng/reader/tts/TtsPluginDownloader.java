/*
 * Downloads a read-aloud plugin file into the tts storage directory through DownloadManager,
 * acting as both the download task and its listener, and reports progress and outcome to a
 * DownloadCallback. When the download finishes, a worker thread handles the file: an apk is handed
 * to the installer on the main thread, and any other file is extracted into the same directory.
 * Completion or failure of that step is posted to the callback on the main thread.
 */
package com.baidu.shucheng.reader.tts;

import android.os.Handler;
import android.os.Looper;

import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.browser.compressfile.CompressFileHelper;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.hash.HashUtil;
import lib.download.core.task.DownloadExtra;
import lib.download.core.task.DownloadListener;
import lib.download.core.task.DownloadManager;
import lib.download.core.task.DownloadTask;
import lib.http.client.core.HttpError;

import java.io.File;
import java.util.Map;

public class TtsPluginDownloader extends DownloadTask implements DownloadListener {

    private final String storageDir;
    private final String fileName;
    private final String downloadUrl;
    private final DownloadCallback listener;

    /**
     * The directory is created up front so the save path returned by getSavePath exists before the
     * download writes to it.
     */
    public TtsPluginDownloader(String fileName, String downloadUrl, DownloadCallback listener) {
        this.fileName = fileName;
        this.storageDir = getTtsDirectory();
        this.downloadUrl = downloadUrl;
        this.listener = listener;
        final File dirFile = new File(storageDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    public static String getTtsDirectory() {
        return StorageUtils.resolvePath("/tts");
    }

    private void installDownloadedFile() {
        // Extraction runs off the main thread. A failure in either branch is logged and turned
        // into listener.onError instead of onComplete.
        ThreadUtils.execute(() -> {
            try {
                final String filePath = getSavePath();
                // The choice rests only on the file name's ending: "SpeechService.apk"-style names
                // go to the installer, and names like "bd_etts_400.zip" are extracted into
                // storageDir.
                if (filePath.endsWith("apk")) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        final File file = new File(filePath);
                        if (file.exists() && file.isFile()) {
                            Utils.installApk(ApplicationInit.baseContext, file.getAbsolutePath());
                        }
                    });
                } else {
                    new CompressFileHelper(getSavePath()).extractTo(storageDir);
                }
                // For an apk, this posts onComplete after the install post on the same main
                // looper, so it runs once the installer has been started, not once installation
                // has finished.
                new Handler(Looper.getMainLooper()).post(listener::onComplete);
            } catch (Exception e) {
                Logger.error(e);
                new Handler(Looper.getMainLooper()).post(listener::onError);
            }
        });
    }

    @Override
    public void onDownloadProgress(String s, long max, long progress) {
        // Converts bytes to a whole percentage. For example, 512 of 2048 gives 512 * 100 / 2048 =
        // 25.
        listener.onProgress((int) (progress * 100.0f / max));
    }

    @Override
    public void onDownloadFailed(String s, HttpError error) {
        listener.onError();
    }

    @Override
    public void onDownloadError(String s) {
        listener.onError();
    }

    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public DownloadExtra getExtra() {
        return null;
    }

    @Override
    public boolean isBackground() {
        return false;
    }

    @Override
    public String getTaskKey() {
        // The key is the hash of the URL, so two downloaders for the same URL refer to the same
        // manager task.
        return new HashUtil().hash(downloadUrl);
    }

    @Override
    public String getSavePath() {
        return storageDir + File.separator + fileName;
    }

    @Override
    public void onDownloadComplete(String s) {
        installDownloadedFile();
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Removing any task with the same key first makes each call start a fresh download rather than
     * join an earlier one. This object is passed as both the task and its listener.
     */
    public void startDownload() {
        DownloadManager.remove(getTaskKey());
        DownloadManager.start(this, this);
    }

    public interface DownloadCallback {
        void onError();

        void onProgress(int percent);

        void onComplete();
    }
}
