/*
 * Drives the downloading tab on top of DownloadListFragment. It streams the task list from
 * DownloadManager into the shared list handling, builds a DownloadingAdapter, and maps the
 * fragment's bulk actions to DownloadManager and DownloadScheduler calls.
 */
package com.baidu.shucheng.ui.download.downloading;

import android.text.TextUtils;

import com.baidu.shucheng.ui.download.DownloadListAdapter;
import com.baidu.shucheng.ui.download.DownloadListFragment;
import com.baidu.shucheng.ui.download.DownloadManager;
import com.baidu.shucheng.ui.download.DownloadScheduler;
import com.baidu.shucheng.ui.download.db.DownloadTask;
import com.baidu.shucheng.util.ThreadUtils;
import com.nd.android.pandareader.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DownloadingFragment extends DownloadListFragment<DownloadTask> {
    public static DownloadingFragment newInstance() {
        return new DownloadingFragment();
    }

    @Override
    public void loadData() {
        // Each list the task LiveData emits is pushed into the stream. Debounce keeps only the
        // last list of a burst, so updates at 0, 100 and 200 ms yield one delivery about 300 ms
        // after the last. That list goes to ListLoadCallback on the main thread, and the
        // subscription is kept in disposable.
        disposable = Observable.create((ObservableOnSubscribe<List>) p ->
                    DownloadManager.getDownloadingTasks().observe(this, p::onNext))
                .debounce(300L, TimeUnit.MILLISECONDS, Schedulers.from(ThreadUtils.getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ListLoadCallback(this));
    }

    @Override
    public DownloadListAdapter<DownloadTask> createAdapter() {
        return new DownloadingAdapter(getActivity(), this);
    }

    @Override
    protected void onSelectionChanged() {
        // Clears the paused flag before the scheduler is told to resume.
        onAllDone();
        DownloadScheduler.getInstance().resume();
    }

    @Override
    public boolean hasActive(DownloadTask item) {
        // True only when the status is neither of the two strings DownloadingAdapter treats as
        // running and waiting; a null status therefore gives true.
        return !TextUtils.equals("正在下载", item.getStatusText()) && !TextUtils.equals("等待下载", item.getStatusText());
    }

    @Override
    public String getKey(DownloadTask item) {
        return item.getKey();
    }

    @Override
    protected void onAllDone() {
        DownloadScheduler.getInstance().setPaused(false);
    }

    @Override
    public void deleteAll() {
        DownloadManager.deleteAllTasks();
    }

    @Override
    public String getItemLabel() {
        return getString(R.string.download_group_books);
    }

    @Override
    public void loadItems(Consumer<String> callback) {
        // startAllTasks reports through the given callback.
        DownloadManager.startAllTasks(callback);
    }

    @Override
    public void loadItemsWithDone(Consumer<String> keyCallback, Consumer<Boolean> doneCallback) {
        // pauseAllTasks gets both the per-key callback and the done callback.
        DownloadManager.pauseAllTasks(keyCallback, doneCallback);
    }
}
