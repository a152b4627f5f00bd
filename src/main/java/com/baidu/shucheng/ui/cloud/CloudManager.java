/*
 * Runs disk requests and transfers off the main thread through ThreadUtils.execute and hands the
 * answers back on the main thread. A query goes get, then call for the HTTP exchange, then deliver
 * to parse the answer and post onSuccess or onFailure. Transfers live in the static records list
 * under its own lock. add, remove and setState each end in publish, which posts a snapshot and the
 * unfinished count to the two LiveData values. Downloads run in runDownload; uploads are handed to
 * UploadManager, with UploadRepository kept in step with each report.
 */
package com.baidu.shucheng.ui.cloud;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.shucheng.net.url.ServerConfig;
import com.baidu.shucheng.ui.cloud.bean.BaiduUserInfoBean;
import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng.ui.cloud.bean.CloudFileBean;
import com.baidu.shucheng.ui.cloud.bean.CloudResponse;
import com.baidu.shucheng.ui.cloud.bean.QuotaBean;
import com.baidu.shucheng.ui.cloud.callback.CloudCallback;
import com.baidu.shucheng.ui.cloud.db.ScheduleEntity;
import com.baidu.shucheng.ui.cloud.db.TaskRecord;
import com.baidu.shucheng.ui.cloud.db.UploadRecord;
import com.baidu.shucheng.ui.cloud.oauth.BaiduAuthManager;
import com.baidu.shucheng.ui.cloud.task.TaskState;
import com.baidu.shucheng.ui.cloud.upload.UploadCallback;
import com.baidu.shucheng.ui.cloud.upload.UploadManager;
import com.baidu.shucheng.ui.cloud.upload.UploadRequest;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import io.reactivex.functions.Consumer;

/**
 * The cloud disk: requests to its REST service (at the app's server setting + "/cloud"; every
 * request carries the access token of BaiduAuthManager) and the transfers between the disk's app
 * folder and the books folder. A finished download goes onto the shelf and is announced by the
 * local broadcast ACTION_ADDED_CLOUD; a finished upload by "upload_success" (extra "upload_file").
 * Transfers are kept as records; their count and states can be watched.
 */
public class CloudManager {

    /** The app's folder on the disk. */
    public static final String APP_DIR = "/apps/pandaReader";
    /**
     * Broadcast with the extras "path" (the local file) and "cloudId" once a download is on the
     * shelf.
     */
    public static final String ACTION_ADDED_CLOUD = "com.nd.android.pandareader.actionAddedCloud";
    public static final String STATE_WAITING = "等待";
    public static final String STATE_DOWNLOADING = "下载中";
    public static final String STATE_UPLOADING = "上传中";
    public static final String STATE_DONE = "已完成";
    public static final String STATE_FAILED = "失败";

    /**
     * The only instance, needed just for loadSchedules; every other member is static.
     */
    private static final CloudManager INSTANCE = new CloudManager();
    /**
     * Guarded by synchronizing on itself. add keeps at most one record per path and type.
     */
    private static final List<ScheduleEntity> records = new ArrayList<>();
    /** The disk's fs_id of each file downloaded, by its path (told with the download's broadcast). */
    private static final java.util.Map<String, String> cloudIds = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Written only by publish, on the main thread, so observers see changes in order.
     */
    private static final MutableLiveData<Integer> taskCount = new MutableLiveData<>();
    private static final MutableLiveData<List<ScheduleEntity>> schedules = new MutableLiveData<>();

    public static CloudManager getInstance() {
        return INSTANCE;
    }

    /** The disk's REST address (follows the app's server setting). */
    public static String getBaseUrl() {
        // Read on every request, so a change of ServerConfig.baseUrl applies to the next call.
        return ServerConfig.baseUrl + "/cloud";
    }

    /** Called before the disk is used: publishes the kept transfers. */
    public static void init() {
        // Publishing the current records gives observers a first value (an empty list and 0 when
        // nothing is kept).
        publish();
    }

    /** Forgets the transfers (after signing out). */
    public static void reset() {
        // Clearing under the lock keeps it from racing a worker's add or publish.
        synchronized (records) {
            records.clear();
        }
        publish();
    }

    public static void requestFileList(CloudCallback<CloudFileBean> callback) {
        // Lists the app folder itself.
        requestFileList(APP_DIR, callback);
    }

    public static void requestFileList(String dir, CloudCallback<CloudFileBean> callback) {
        get("/file/list?dir=" + encode(dir), CloudFileBean::new, callback);
    }

    /** One page of a folder: up to limit entries from start. */
    public static void requestFileList(String dir, int start, int limit, CloudCallback<CloudFileBean> callback) {
        get("/file/list?dir=" + encode(dir) + "&start=" + start + "&limit=" + limit, CloudFileBean::new, callback);
    }

    /**
     * One page of the files under dir whose extension is one of exts (a, b, ...), from the cursor
     * start; the answer gives the next cursor and whether there are more.
     */
    public static void requestFilesByType(String dir, List<String> exts, int start, int limit,
            CloudCallback<CloudFileBean> callback) {
        // Joins the extensions with commas before encoding: ["txt", "epub"] becomes "txt,epub",
        // sent as "txt%2Cepub". An empty list sends an empty ext.
        StringBuilder ext = new StringBuilder();
        for (String e : exts) {
            ext.append(ext.length() == 0 ? "" : ",").append(e);
        }
        get("/file/categorylist?parent_path=" + encode(dir) + "&ext=" + encode(ext.toString()) + "&start=" + start
                + "&limit=" + limit, CloudFileBean::new, callback);
    }

    /** Removes the files; the answer lists each one removed (info: path, errno). */
    public static <T extends CloudResponse> void deleteFiles(List<CloudFile> files, Function<String, T> parse,
            CloudCallback<T> callback) {
        // The paths are joined with commas into one filelist parameter, so the POST carries no
        // body.
        StringBuilder list = new StringBuilder();
        for (CloudFile file : files) {
            list.append(list.length() == 0 ? "" : ",").append(file.getPath());
        }
        String query = "/file/delete?filelist=" + encode(list.toString());
        // Parsing and the choice of callback happen in deliver, on the worker thread; the callback
        // itself runs on the main thread.
        ThreadUtils.execute(() -> deliver(call("POST", query, null), parse, callback));
    }

    /** Whether the cloud file at path waits for its download or is being downloaded. */
    public static boolean isDownloading(String path) {
        synchronized (records) {
            // find does no locking itself, so the lookup holds the records lock.
            ScheduleEntity record = find(path, "download");
            return record != null && (STATE_WAITING.equals(record.getState()) || STATE_DOWNLOADING.equals(record.getState()));
        }
    }

    /** Every file under the app folder (for telling what is uploaded already). */
    public static void getCloudFileList(CloudCallback<CloudFileBean> callback) {
        // Lists everything under the app folder, subfolders included, in one request.
        getCloudFileList(APP_DIR, callback);
    }

    /** Every file under path. */
    public static void getCloudFileList(String path, CloudCallback<CloudFileBean> callback) {
        get("/file/listall?path=" + encode(path), CloudFileBean::new, callback);
    }

    public static void requestQuota(CloudCallback<QuotaBean> callback) {
        get("/quota", QuotaBean::new, callback);
    }

    public static void requestUserInfo(CloudCallback<BaiduUserInfoBean> callback) {
        get("/uinfo", BaiduUserInfoBean::new, callback);
    }

    /**
     * Same request as the generic deleteFiles, with the answer parsed as a plain CloudResponse.
     */
    public static void deleteFiles(List<CloudFile> files, CloudCallback<CloudResponse> callback) {
        StringBuilder list = new StringBuilder();
        for (CloudFile file : files) {
            list.append(list.length() == 0 ? "" : ",").append(file.getPath());
        }
        String query = "/file/delete?filelist=" + encode(list.toString());
        ThreadUtils.execute(() -> deliver(call("POST", query, null), CloudResponse::new, callback));
    }

    public static void delete(List<CloudFile> files, CloudCallback<CloudResponse> callback) {
        deleteFiles(files, callback);
    }

    /** Where a downloaded cloud file is kept: the books folder, under its name. */
    public static String getLocalPath(String cloudPath) {
        // Keeps only the part after the last '/': "/apps/pandaReader/a/b.txt" becomes booksDir +
        // "/b.txt". A path with no '/' is used whole.
        return StorageUtils.getBooksDir() + File.separator + cloudPath.substring(cloudPath.lastIndexOf('/') + 1);
    }

    public static void download(CloudFile file) {
        // The record starts as waiting, which runDownload's first check requires.
        ScheduleEntity record = new ScheduleEntity(file.getPath(), "download", getLocalPath(file.getPath()), STATE_WAITING);
        // The fs_id is kept by path so the finished download can put it on the shelf and into its
        // broadcast.
        cloudIds.put(file.getPath(), String.valueOf(file.getFsId()));
        add(record);
        runDownload(record);
    }

    public static void retryDownload(ScheduleEntity record) {
        // Set back to waiting first, because runDownload does nothing for a record in any other
        // state.
        setState(record, STATE_WAITING);
        runDownload(record);
    }

    /** Uploads the files into the app folder, each as a transfer. */
    public static void upload(List<File> files) {
        for (File file : files) {
            // The disk path is the app folder plus the file's name: "/sdcard/x/a.txt" goes to
            // "/apps/pandaReader/a.txt". An earlier record for that path is replaced.
            ScheduleEntity record = new ScheduleEntity(APP_DIR + "/" + file.getName(), "upload", file.getAbsolutePath(), STATE_WAITING);
            add(record);
            runUpload(record);
        }
    }

    public static void retryUpload(ScheduleEntity record) {
        setState(record, STATE_WAITING);
        runUpload(record);
    }

    /** Sends the upload of that disk path again (the download centre's upload list). */
    public static void retryUpload(String path) {
        ScheduleEntity record;
        synchronized (records) {
            // Looked up under the lock, since find does not lock; the retry itself runs outside
            // it.
            record = find(path, "upload");
        }
        if (record != null) {
            retryUpload(record);
        }
    }

    public static void deleteUpload(ScheduleEntity record) {
        remove(record);
    }

    /** The transfer leaves the list; a downloaded copy is deleted with it. */
    public static void deleteDownload(ScheduleEntity record) {
        // The record goes first. The shelf entry is dropped only when the local copy was a file
        // and was actually deleted.
        remove(record);
        File local = new File(record.getLocalPath());
        if (local.isFile() && local.delete()) {
            BookShelfDao.removeRecord(local.getAbsolutePath());
        }
    }

    public static void cancelUploadTask(TaskRecord record) {
        // A finished transfer stays finished; any other becomes failed. A running download checks
        // its state after the request, so it then ends as failed without writing the file.
        if (!STATE_DONE.equals(record.getState())) {
            record.setState(STATE_FAILED);
        }
        // The state is set on the record directly rather than through setState, so publish is
        // called here.
        publish();
    }

    public static void cancelDownloadTask(TaskRecord record) {
        cancelUploadTask(record);
    }

    public static void queryRecords(Consumer<List<TaskRecord>> consumer) {
        List<TaskRecord> copy;
        synchronized (records) {
            // The consumer gets a snapshot and runs on the calling thread outside the lock. A
            // checked exception it throws is rethrown wrapped in IllegalStateException.
            copy = new ArrayList<>(records);
        }
        try {
            consumer.accept(copy);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void clearRecords() {
        reset();
    }

    /** The number of transfers not finished yet. */
    public static LiveData<Integer> getTaskCount() {
        // Failed transfers count as unfinished too: with records waiting, done and failed, the
        // value is 2.
        return taskCount;
    }

    /** The states of the transfers of the files in that folder. */
    public static LiveData<List<TaskState>> getTaskStates(String dir) {
        return Transformations.map(schedules, list -> {
            List<TaskState> inDir = new ArrayList<>();
            for (ScheduleEntity record : list) {
                // The prefix is dir plus '/', so "/apps/pandaReader" matches
                // "/apps/pandaReader/a.txt" and files in its subfolders, but not
                // "/apps/pandaReaderX/a.txt". The list is rebuilt on each publish.
                if (record.getPath().startsWith(dir + "/")) {
                    inDir.add(new TaskState(record.getPath(), record.getState()));
                }
            }
            return inDir;
        });
    }

    /** The transfer list, now and after each change, while owner lives. */
    public void loadSchedules(LifecycleOwner owner, Consumer<List<ScheduleEntity>> consumer) {
        // LiveData delivers the current list, then each change while the owner is active, and
        // drops the observer when the owner is destroyed.
        schedules.observe(owner, list -> {
            try {
                consumer.accept(list);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void runDownload(ScheduleEntity record) {
        ThreadUtils.execute(() -> {
            // By the time the worker runs, the record may have been cancelled or retried; anything
            // but waiting ends here.
            if (!STATE_WAITING.equals(record.getState())) {
                return;
            }
            setState(record, STATE_DOWNLOADING);
            byte[] data = call("GET", "/file/download?path=" + encode(record.getPath()), null);
            File local = new File(record.getLocalPath());
            // The books folder is created if needed, so write does not fail for lack of it.
            local.getParentFile().mkdirs();
            // A failed request, a state changed by a cancel during the request, or a failed write
            // each leave the record failed, with nothing added to the shelf.
            if (data == null || !STATE_DOWNLOADING.equals(record.getState()) || !write(local, data)) {
                setState(record, STATE_FAILED);
                return;
            }
            // The shelf entry and its cloud id are written before the state turns done and the
            // broadcast goes out, so receivers find the book on the shelf.
            BookShelfDao.addBook(local.getAbsolutePath());
            BookShelfDao.setCloudId(local.getAbsolutePath(), cloudIds.get(record.getPath()));
            setState(record, STATE_DONE);
            LocalBroadcastManager.getInstance(ApplicationInit.baseContext).sendBroadcast(
                    new Intent(ACTION_ADDED_CLOUD).putExtra("path", local.getAbsolutePath())
                            .putExtra("cloudId", cloudIds.get(record.getPath())));
        });
    }

    /** Queues the upload (UploadManager: prepared, then sent); the record follows its reports. */
    private static void runUpload(ScheduleEntity record) {
        // The repository row is keyed by the disk path before queueing, so the reports below can
        // update it by key.
        UploadRepository.addRecord(record.getPath(), new File(record.getLocalPath()));
        UploadManager.enqueue(new UploadRequest(new File(record.getLocalPath()), record.getPath()), new UploadCallback<Object>() {
            @Override
            public void onStart(String key) {
                setState(record, STATE_UPLOADING);
                UploadRepository.setStatus(key, UploadRecord.STATUS_UPLOADING);
            }

            @Override
            public void onProgress(String key, long progress, long total) {
                UploadRepository.setProgress(key, progress, total);
            }

            @Override
            public void onSuccess(String key, Object response) {
                // On success the repository row is dropped, and the answer, cast to CloudFile,
                // goes out with the broadcast.
                UploadRepository.removeRecord(key);
                setState(record, STATE_DONE);
                LocalBroadcastManager.getInstance(ApplicationInit.baseContext).sendBroadcast(
                        new Intent("upload_success").putExtra("upload_file", (CloudFile) response));
            }

            @Override
            public void onError(String key, String errorMessage) {
                setState(record, STATE_FAILED);
                UploadRepository.setStatus(key, UploadRecord.STATUS_FAILED);
            }

            @Override
            public void onQueued(String key) {
                setState(record, STATE_WAITING);
                UploadRepository.setStatus(key, UploadRecord.STATUS_WAITING);
            }
        });
    }

    private static void add(ScheduleEntity record) {
        synchronized (records) {
            // Replaces an earlier record of the same path and type; when there is none,
            // remove(null) changes nothing. The new record goes to the end.
            records.remove(find(record.getPath(), record.getType()));
            records.add(record);
        }
        publish();
    }

    /**
     * Callers must hold the records lock; the first match is returned, or null.
     */
    private static ScheduleEntity find(String path, String type) {
        for (ScheduleEntity record : records) {
            if (record.getPath().equals(path) && record.getType().equals(type)) {
                return record;
            }
        }
        return null;
    }

    /**
     * Removal is by identity of the record passed in, not by path.
     */
    private static void remove(ScheduleEntity record) {
        synchronized (records) {
            records.remove(record);
        }
        publish();
    }

    private static void setState(ScheduleEntity record, String state) {
        record.setState(state);
        publish();
    }

    private static void publish() {
        List<ScheduleEntity> copy;
        // Counts every record not done; failed ones count.
        int open = 0;
        synchronized (records) {
            // A copy, so later changes to records do not alter what observers already hold.
            copy = new ArrayList<>(records);
            for (ScheduleEntity record : copy) {
                if (!STATE_DONE.equals(record.getState())) {
                    open++;
                }
            }
            // The lambda needs an effectively final copy of the count.
            int count = open;
            // Set on the main thread, each change by its own post, so that every change arrives in order.
            ThreadUtils.postOnUi(() -> {
                taskCount.setValue(count);
                schedules.setValue(copy);
            });
        }
    }

    private static <T extends CloudResponse> void get(String query, Function<String, T> parse, CloudCallback<T> callback) {
        // The exchange and parsing run on a worker thread; deliver posts the result to the main
        // thread.
        ThreadUtils.execute(() -> deliver(call("GET", query, null), parse, callback));
    }

    private static <T extends CloudResponse> void deliver(byte[] answer, Function<String, T> parse, CloudCallback<T> callback) {
        // A failed exchange is parsed as a made-up answer with error_code -1, so the callback
        // always gets a result object.
        T result = parse.apply(answer == null ? "{\"error_code\":-1}" : new String(answer, StandardCharsets.UTF_8));
        // Success needs both a body and error code 0; a body with any other code goes to
        // onFailure.
        boolean ok = answer != null && result.getErrorCode() == 0;
        ThreadUtils.postOnUi(() -> {
            if (ok) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(result);
            }
        });
    }

    /** The body of the disk's answer, or null when the request failed (the upload steps use it too). */
    public static byte[] request(String method, String query, byte[] body) {
        // Public entry to the same exchange, for callers outside this class.
        return call(method, query, body);
    }

    private static byte[] call(String method, String query, byte[] body) {
        String token = BaiduAuthManager.getInstance().getAccessToken();
        // Without a token, nothing is sent and the caller sees a failure.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // The token is added with '&' when the query already has parameters and '?' when not:
            // "/quota" becomes "/quota?access_token=...", "/file/list?dir=x" becomes
            // "...&access_token=...".
            String url = getBaseUrl() + query + (query.contains("?") ? "&" : "?") + "access_token=" + encode(token);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Any status of 400 or more counts as a failure, and the error body is not read.
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The whole body is read into memory, which for a download means the whole file.
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            // Timeouts (15 s to connect, 30 s per read) and other I/O errors also yield null.
            return null;
        } finally {
            if (connection != null) {
                // Disconnected on every path, including the early returns.
                connection.disconnect();
            }
        }
    }

    private static boolean write(File file, byte[] data) {
        // An existing file is overwritten. Any I/O error is reported as false, and runDownload
        // then marks the record failed.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String encode(String value) {
        try {
            // Form-style encoding, so a space becomes '+' and '/' becomes %2F. If the charset were
            // unsupported, the raw value would be used.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
