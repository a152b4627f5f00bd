package com.baidu.shucheng.ui.download;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.baidu.shucheng.ui.download.db.DownloadDatabase;
import com.baidu.shucheng.ui.download.db.DownloadTask;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * How a book stands in the download center, for the screens outside it (book detail, reader
 * menu, "me" tab), and the way into the download center.
 */
public class DownloadStatusUtils {

    /** The book's status text (DownloadTask.STATUS_*); STATUS_NONE when it is not queued. */
    public static String getStatus(String bookId) {
        DownloadTask task = DownloadDatabase.getInstance(ApplicationInit.baseContext).getTask(bookId);
        return task != null ? task.getStatusText() : DownloadTask.STATUS_NONE;
    }

    public static String getStatusText(String bookId) {
        return getStatus(bookId);
    }

    public static String getDownloadState(String bookId) {
        return getStatus(bookId);
    }

    public static boolean isDownloading(String bookId) {
        return DownloadManager.isQueuedOrRunning(DownloadDatabase.getInstance(ApplicationInit.baseContext).getTask(bookId));
    }

    /** Opens the download center (DownloadActivity). */
    public static void openDownloadCenter(Context context) {
        DownloadActivity.start(context, null);
    }

    public static void openDownloadPage(Context context) {
        openDownloadCenter(context);
    }

    public static void show(Context context) {
        openDownloadCenter(context);
    }

    public static void start(Context context) {
        openDownloadCenter(context);
    }

    /** The queue's changes while the owner lives (on the main thread). */
    private static Observable<List<DownloadTask>> observeTasks(LifecycleOwner owner) {
        return Observable.<List<DownloadTask>>create(emitter -> {
            LiveData<List<DownloadTask>> tasks = DownloadManager.getDownloadingTasks();
            Observer<List<DownloadTask>> observer = emitter::onNext;
            tasks.observe(owner, observer);
            emitter.setCancellable(() -> AndroidSchedulers.mainThread().scheduleDirect(() -> tasks.removeObserver(observer)));
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The download center's line for the "me" tab: how many downloads are under way, or empty
     * text when none is.
     */
    public static Disposable subscribe(LifecycleOwner owner, Consumer<String> consumer) {
        return observeTasks(owner).map(list -> {
            int running = 0;
            for (DownloadTask task : list) {
                if (DownloadManager.isQueuedOrRunning(task)) {
                    running++;
                }
            }
            return running > 0 ? ApplicationInit.baseContext.getString(R.string.download_center_running, running) : "";
        }).subscribe(consumer);
    }

    /** The book's status and progress each time the queue changes. */
    public static Disposable observeStatus(String bookId, LifecycleOwner owner, DownloadListener listener) {
        return observeTasks(owner).subscribe(list -> {
            for (DownloadTask task : list) {
                if (task.getKey() != null && task.getKey().equals(bookId)) {
                    listener.onDownloadProgress(task.getStatusText(), task.getProgress(), task.getTotal());
                    return;
                }
            }
            listener.onDownloadProgress(DownloadTask.STATUS_NONE, 0, 0);
        });
    }
}
