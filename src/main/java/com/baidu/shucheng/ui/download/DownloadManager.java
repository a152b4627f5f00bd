package com.baidu.shucheng.ui.download;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.ui.download.db.DownloadDatabase;
import com.baidu.shucheng.ui.download.db.DownloadInfo;
import com.baidu.shucheng.ui.download.db.DownloadItem;
import com.baidu.shucheng.ui.download.db.DownloadSegment;
import com.baidu.shucheng.ui.download.db.DownloadTask;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.nd.android.pandareaderlib.util.Logger;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches files and server answers (create/getStream, the blocking fetch NdDataHelper uses;
 * download/requestUrl on a worker thread), and keeps the download center's queue: tasks added
 * with addTask wait in the download database until DownloadScheduler hands their items to
 * TaskManager; a task whose items are all done moves to the history (and its book onto the
 * shelf). Lists are given as LiveData, answers on the main thread.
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

    private static final MutableLiveData<List<DownloadTask>> tasks = new MutableLiveData<>();
    private static final MutableLiveData<List<DownloadInfo>> history = new MutableLiveData<>();
    private static DownloadDatabase db() {
        return DownloadDatabase.getInstance(ApplicationInit.baseContext);
    }

    private static <T> void answer(Consumer<T> callback, T value) {
        if (callback != null) {
            ThreadUtils.postOnUi(() -> {
                try {
                    callback.accept(value);
                } catch (Exception e) {
                    Logger.e(e);
                }
            });
        }
    }

    /** Sets the list on the main thread (each value is handed over on its own). */
    private static <T> void post(MutableLiveData<T> live, T value) {
        ThreadUtils.postOnUi(() -> live.setValue(value));
    }

    /** Re-reads the queue into getDownloadingTasks(). */
    private static void publishTasks() {
        post(tasks, db().getTasks(null));
    }

    // ---- the queue ----

    /**
     * Queues the task with its items (and their segments, for "ndc"); the scheduler starts on it.
     * The callback hears the task's key, or null when the key is already queued.
     */
    public static void addTask(DownloadTask task, List<DownloadItem> items, Consumer<String> callback) {
        ThreadUtils.execute(() -> {
            task.setStatusText(DownloadTask.STATUS_WAITING);
            task.setTotal(items.size());
            long id = db().insertTask(task, items);
            publishTasks();
            DownloadScheduler.getInstance().resume();
            answer(callback, id == -1 ? null : task.getKey());
        });
    }

    public static LiveData<List<DownloadTask>> getDownloadingTasks() {
        ThreadUtils.execute(DownloadManager::publishTasks);
        return tasks;
    }

    public void observeTasks(LifecycleOwner owner, Observer<List<DownloadTask>> observer) {
        getDownloadingTasks().observe(owner, observer);
    }

    public static void getDownloadingCount(Consumer<Integer> callback) {
        ThreadUtils.execute(() -> answer(callback, db().getTasks("status IN (?, ?)",
                DownloadTask.STATUS_WAITING, DownloadTask.STATUS_RUNNING).size()));
    }

    public static void isDownloading(String key, Consumer<Boolean> callback) {
        ThreadUtils.execute(() -> answer(callback, isQueuedOrRunning(db().getTask(key))));
    }

    static boolean isQueuedOrRunning(DownloadTask task) {
        return task != null && (DownloadTask.STATUS_WAITING.equals(task.getStatusText())
                || DownloadTask.STATUS_RUNNING.equals(task.getStatusText()));
    }

    /** Whether the task still wants its items fetched (not paused, not deleted). */
    public static boolean isActive(long taskId) {
        return isQueuedOrRunning(db().getTask(taskId));
    }

    /**
     * Up to limit pending items of the waiting and running tasks, grouped by task, handed to the
     * callback on a worker thread (the scheduler waits there for each batch).
     */
    public static void fetchBatch(int limit, Consumer<List<Pair<DownloadTask, List<DownloadItem>>>> callback) {
        ThreadUtils.execute(() -> {
            List<Pair<DownloadTask, List<DownloadItem>>> batches = new ArrayList<>();
            int left = limit;
            try {
                for (DownloadTask task : db().getTasks("status IN (?, ?)", DownloadTask.STATUS_WAITING,
                        DownloadTask.STATUS_RUNNING)) {
                    if (left <= 0) {
                        break;
                    }
                    List<DownloadItem> items = db().getPendingItems(task.getId(), left);
                    if (!items.isEmpty()) {
                        batches.add(new Pair<>(task, items));
                        left -= items.size();
                    }
                }
            } catch (Exception e) {
                // A failed read still reaches the callback (with what was read), so the scheduler does not stay busy.
                Logger.e(e);
            }
            try {
                callback.accept(batches);
            } catch (Exception e) {
                Logger.e(e);
            }
        });
    }

    public static List<DownloadSegment> getSegments(long taskId, int index) {
        return db().getSegments(taskId, index);
    }

    public static void onItemStarted(long taskId) {
        db().setStatus("id = ? AND status = ?", DownloadTask.STATUS_RUNNING, String.valueOf(taskId),
                DownloadTask.STATUS_WAITING);
        publishTasks();
    }

    public static void onSegmentFinished(DownloadSegment segment) {
        db().setSegmentState(segment, DownloadItem.STATE_DONE);
    }

    /**
     * Records the item; a task with every item done moves to the history and its file onto the
     * shelf; one with nothing left to fetch but failed items is marked failed.
     */
    public static void onItemFinished(DownloadItem item, boolean done) {
        long taskId = item.getTaskId();
        db().setItemState(taskId, item.getIndex(), done ? DownloadItem.STATE_DONE : DownloadItem.STATE_FAILED);
        DownloadTask task = db().getTask(taskId);
        if (task == null) {
            return;
        }
        int finished = db().countItems(taskId, DownloadItem.STATE_DONE);
        db().setProgress(taskId, finished);
        if (finished >= task.getTotal()) {
            DownloadInfo info = new DownloadInfo();
            info.setKey(task.getKey());
            info.setType(task.getType());
            info.setTitle(task.getTitle());
            info.setDescription(task.getSecondaryText());
            info.setPath(TextUtils.equals("cloud", task.getType()) ? task.getPath() : task.getImageUrl());
            info.setTime(System.currentTimeMillis());
            db().insertHistory(info);
            if (!TextUtils.isEmpty(task.getPath())) {
                BookShelfDao.add(new BookshelfItem.Builder(task.getPath()).setBookId(task.getKey())
                        .setBookName(task.getTitle()).setCover(task.getImageUrl()).build());
            }
            db().deleteTask(taskId);
            post(history, db().getHistory());
        } else if (db().countItems(taskId, DownloadItem.STATE_WAITING) == 0) {
            db().setStatus("id = ?", DownloadTask.STATUS_FAILED, String.valueOf(taskId));
        }
        publishTasks();
    }

    /** Without a network the running and waiting tasks pause; refreshTasks sends them back. */
    public static void onNetworkUnavailable() {
        ThreadUtils.execute(() -> {
            db().setStatus("status IN (?, ?)", DownloadTask.STATUS_PAUSED, DownloadTask.STATUS_WAITING,
                    DownloadTask.STATUS_RUNNING);
            DownloadScheduler.getInstance().setPaused(true);
            publishTasks();
        });
    }

    /** Paused tasks wait again (each key to keyCallback); done hears true, then the scheduler resumes. */
    public static void refreshTasks(Consumer<String> keyCallback, Consumer<Boolean> done) {
        ThreadUtils.execute(() -> {
            for (DownloadTask task : db().getTasks("status = ?", DownloadTask.STATUS_PAUSED)) {
                db().setStatus("id = ?", DownloadTask.STATUS_WAITING, String.valueOf(task.getId()));
                answer(keyCallback, task.getKey());
            }
            publishTasks();
            answer(done, true);
            ThreadUtils.postOnUi(() -> DownloadScheduler.getInstance().resume());
        });
    }

    /** The row's button: a waiting or running task pauses, any other waits again. */
    public static void startTask(String key, Consumer<String> callback) {
        ThreadUtils.execute(() -> {
            DownloadTask task = db().getTask(key);
            if (task != null) {
                if (isQueuedOrRunning(task)) {
                    db().setStatus("id = ?", DownloadTask.STATUS_PAUSED, String.valueOf(task.getId()));
                } else {
                    db().resetFailedItems(task.getId());
                    db().setStatus("id = ?", DownloadTask.STATUS_WAITING, String.valueOf(task.getId()));
                }
                publishTasks();
                DownloadScheduler.getInstance().resume();
            }
            answer(callback, key);
        });
    }

    /** A paused or failed task waits again, its failed items too. */
    public static void restartTask(String key, Consumer<String> callback) {
        ThreadUtils.execute(() -> {
            DownloadTask task = db().getTask(key);
            if (task != null) {
                db().resetFailedItems(task.getId());
                db().setStatus("id = ?", DownloadTask.STATUS_WAITING, String.valueOf(task.getId()));
                publishTasks();
                DownloadScheduler.getInstance().resume();
            }
            answer(callback, key);
        });
    }

    public static void deleteTask(String key, Consumer<String> callback) {
        ThreadUtils.execute(() -> {
            DownloadTask task = db().getTask(key);
            if (task != null) {
                db().deleteTask(task.getId());
                publishTasks();
            }
            answer(callback, key);
        });
    }

    public static void deleteAllTasks() {
        ThreadUtils.execute(() -> {
            for (DownloadTask task : db().getTasks(null)) {
                db().deleteTask(task.getId());
            }
            DownloadScheduler.getInstance().clearKeys();
            publishTasks();
        });
    }

    /** Every paused or failed task waits again; each key goes to the callback. */
    public static void startAllTasks(Consumer<String> callback) {
        ThreadUtils.execute(() -> {
            for (DownloadTask task : db().getTasks(null)) {
                if (!isQueuedOrRunning(task)) {
                    db().resetFailedItems(task.getId());
                    db().setStatus("id = ?", DownloadTask.STATUS_WAITING, String.valueOf(task.getId()));
                }
                answer(callback, task.getKey());
            }
            publishTasks();
            DownloadScheduler.getInstance().resume();
        });
    }

    /** Every waiting or running task pauses; each key goes to keyCallback, then done hears true. */
    public static void pauseAllTasks(Consumer<String> keyCallback, Consumer<Boolean> done) {
        ThreadUtils.execute(() -> {
            for (DownloadTask task : db().getTasks(null)) {
                if (isQueuedOrRunning(task)) {
                    db().setStatus("id = ?", DownloadTask.STATUS_PAUSED, String.valueOf(task.getId()));
                }
                answer(keyCallback, task.getKey());
            }
            publishTasks();
            answer(done, true);
        });
    }

    // ---- the history ----

    public static LiveData<List<DownloadInfo>> getHistory() {
        return history;
    }

    public static void loadHistory() {
        ThreadUtils.execute(() -> post(history, db().getHistory()));
    }

    public static void deleteHistory(DownloadInfo info) {
        ThreadUtils.execute(() -> {
            db().deleteHistory(info.getKey());
            post(history, db().getHistory());
        });
    }

    // ---- the download center ----

    public static void openDownloadCenter(Context context) {
        DownloadStatusUtils.openDownloadCenter(context);
    }

    public static Disposable subscribeProgress(LifecycleOwner owner, Consumer<String> consumer) {
        return DownloadStatusUtils.subscribe(owner, consumer);
    }
}
