/*
 * Singleton that hands queued downloads to TaskManager one submission at a time. scheduleNext
 * proceeds only when at most ten keys are active, no drain is in progress, running is set, paused
 * is not, and the network is available. The busy flag, claimed by compare-and-set, keeps a single
 * drain going at a time. drainQueue passes 50 to DownloadManager.fetchBatch and submits each
 * returned group, blocking until that submission's callback fires. It then clears busy and
 * schedules again. activeKeys is a static set of item or segment keys in flight; releaseKey frees
 * single keys and clearKeys empties the set.
 */
package com.baidu.shucheng.ui.download;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.baidu.shucheng.ui.download.db.DownloadItem;
import com.baidu.shucheng.ui.download.db.DownloadSegment;
import com.baidu.shucheng.ui.download.db.DownloadTask;
import com.baidu.shucheng.ui.download.task.TaskManager;
import com.baidu.shucheng.ui.download.task.TaskRequest;
import com.baidu.shucheng91.download.NetworkUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadScheduler {

    /**
     * Used as a concurrent set. Only presence matters, and every value is the PRESENT marker.
     */
    private static ConcurrentHashMap<String, Object> activeKeys;
    private static final Object PRESENT = new Object();

    /**
     * Starts true and is cleared when a fetch returns no waiters. resume sets it again.
     */
    private AtomicBoolean running = new AtomicBoolean(true);
    private AtomicBoolean busy = new AtomicBoolean();
    private AtomicBoolean paused = new AtomicBoolean();

    static {
        activeKeys = new ConcurrentHashMap<>();
    }

    public static DownloadScheduler getInstance() {
        return Holder.INSTANCE;
    }

    private DownloadScheduler() {
    }

    private void clearBusy() {
        busy.getAndSet(false);
    }

    private void scheduleNext() {
        // Stops scheduling while more than ten keys are active. A later releaseKey tries again.
        if (activeKeys.size() > 10) {
            return;
        }
        if (busy.get() || !running.get() || paused.get()) {
            return;
        }
        // When offline, the manager is told instead, and busy stays unclaimed so a later call can
        // retry.
        if (!NetworkUtils.isNetworkAvailable()) {
            DownloadManager.onNetworkUnavailable();
            return;
        }
        // Only one caller can win this compare-and-set. The busy.get check above is just a fast
        // path.
        if (!busy.compareAndSet(false, true)) {
            return;
        }
        drainQueue();
    }

    public boolean isPaused() {
        return paused.get();
    }

    public void setPaused(boolean paused) {
        this.paused.getAndSet(paused);
    }

    public void releaseKey(String key) {
        // Removing a key frees capacity, so a new round is tried at once.
        activeKeys.remove(key);
        scheduleNext();
    }

    public void resume() {
        this.running.getAndSet(true);
        scheduleNext();
    }

    private void drainQueue() {
        try {
            DownloadManager.fetchBatch(50, new Consumer<List<Pair<DownloadTask, List<DownloadItem>>>>() {
                @Override
                public void accept(List<Pair<DownloadTask, List<DownloadItem>>> waiters) throws InterruptedException {
                    // An empty fetch stops the scheduler until resume is called.
                    if (waiters.isEmpty()) {
                        DownloadScheduler.this.running.getAndSet(false);
                        DownloadScheduler.this.clearBusy();
                        return;
                    }
                    final Object lock = new Object();
                    for (Pair<DownloadTask, List<DownloadItem>> waiter : waiters) {
                        // The lock is held from the submission on, so a batch that ends at once
                        // cannot notify before this thread waits.
                        synchronized (lock) {
                            if (submitBatch(waiter.first, waiter.second, new Consumer<String>() {
                                @Override
                                public void accept(String key) {
                                    synchronized (lock) {
                                        lock.notify();
                                    }
                                }
                            })) {
                                // Waits only after a successful submission, so a group whose items
                                // were all blocked is skipped. wait releases the lock, which lets
                                // the callback enter and notify.
                                lock.wait();
                            }
                        }
                    }
                    DownloadScheduler.this.clearBusy();
                    // The next items (beyond this batch, or queued meanwhile) follow at once.
                    DownloadScheduler.this.scheduleNext();
                }
            });
        } catch (Exception e) {
            // On failure busy is released so scheduling can start again. running stays set.
            clearBusy();
        }
    }

    /**
     * Drops items whose key is already active, or for type "ndc" items where any segment's key is
     * active, and claims the keys of the remaining items. Example: items A and B with A's key
     * active means only B is submitted and B's key is added. Returns false when nothing is left,
     * and then the callback is never handed on.
     */
    private boolean submitBatch(DownloadTask task, List<DownloadItem> items, Consumer<String> callback) {
        // A working copy, so removals do not disturb the loops over items.
        List<DownloadItem> available = new ArrayList<>(items);
        if (TextUtils.equals(task.getType(), "ndc")) {
            for (DownloadItem item : items) {
                List<DownloadSegment> segments = DownloadManager.getSegments(item.getTaskId(), item.getIndex());
                boolean blocked = false;
                for (DownloadSegment segment : segments) {
                    if (activeKeys.containsKey(segment.getKey())) {
                        blocked = true;
                        break;
                    }
                }
                if (blocked) {
                    available.remove(item);
                    continue;
                }
                for (DownloadSegment segment : segments) {
                    activeKeys.put(segment.getKey(), PRESENT);
                }
            }
        } else {
            for (DownloadItem item : items) {
                if (activeKeys.containsKey(item.getKey())) {
                    available.remove(item);
                } else {
                    activeKeys.put(item.getKey(), PRESENT);
                }
            }
        }
        if (available.isEmpty()) {
            return false;
        }
        TaskRequest request = new TaskRequest();
        request.setTaskId(task.getId());
        request.setType(task.getType());
        request.setSource(task.getSource());
        TaskManager.getInstance().submit(request, available, callback);
        return true;
    }

    public void clearKeys() {
        activeKeys.clear();
    }

    private static class Holder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and class
         * initialization makes that creation thread-safe.
         */
        private static final DownloadScheduler INSTANCE = new DownloadScheduler();
    }
}
