/*
 * Filters the user's cloud and shelf books by a keyword for the search screen and reacts to shelf,
 * download and delete events. The constructor takes the manager's file list into allFiles and
 * starts a load; ResultCallback appends the loaded files on the UI thread and reapplies the
 * current filter. onSearch copies allFiles matches into searchResults, which getData hands out as
 * the same list object. A local broadcast receiver marks files as on the shelf, and ShelfConsumer
 * keeps the latest download tasks for isInBookshelf. stop() must run to dispose the task
 * subscription, unregister the receiver and release the manager.
 */
package com.baidu.shucheng.ui.cloud.search;

import android.app.Activity;
import android.arch.lifecycle.h_2;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.cloud.CloudFileManager;
import com.baidu.shucheng.ui.cloud.CloudFileUtils;
import com.baidu.shucheng.ui.cloud.UploadRepository;
import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng.ui.common.LoadMoreController;
import com.baidu.shucheng.ui.download.ConfirmDialogHelper;
import com.baidu.shucheng.ui.download.DownloadManager;
import com.baidu.shucheng.ui.download.db.DownloadTask;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtils;

import net.base.api.entity.response.ApiResponse;
import h.a.j_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CloudSearchPresenter implements CloudSearchContract {

    /**
     * Size of the last download task list, compared by ShelfConsumer to decide whether the view
     * needs a refresh.
     */
    private int lastResultCount;
    private CloudSearchView view;
    private String keyword;
    /**
     * Cleared and refilled in place, never reassigned, so anyone holding the list from getData
     * sees every update.
     */
    private List<CloudFile> searchResults = new ArrayList<>();

    /**
     * Replaced as a whole by ShelfConsumer on each emission; read by isInBookshelf.
     */
    private List<DownloadTask> shelfItems = new ArrayList<>();
    private BroadcastReceiver receiver;
    private h.a.v.c searchDisposable;
    /**
     * Holds the presenter only weakly, so the manager keeping this callback does not keep the
     * presenter reachable.
     */
    private ResultCallback resultCallback = new ResultCallback(this);
    private CloudFileManager cloudFileManager = new CloudFileManager();
    /**
     * volatile because it is read by the receiver and filter and appended to from load results.
     */
    protected volatile List<CloudFile> allFiles;
    /**
     * Set once a deletion is confirmed; finishSearch turns it into the activity result.
     */
    private boolean hasDeleted;

    CloudSearchPresenter(CloudSearchView view) {
        this.view = view;
        // The view must be attached first, because registerReceiver needs view.getActivity();
        // allFiles is assigned before load starts so the callback has the manager's list to append
        // to.
        view.attachPresenter(this);
        registerReceiver();
        allFiles = cloudFileManager.getFiles();
        cloudFileManager.load(true, resultCallback);
    }

    /**
     * Matching is a plain, case-sensitive substring test on author or book name: keyword "Sea"
     * keeps "Sea Wolf" but drops "sea wolf". An empty or null keyword leaves the results empty,
     * and the view is refreshed in every case.
     */
    private void applyFilter() {
        searchResults.clear();
        if (!TextUtils.isEmpty(keyword)) {
            for (CloudFile item : allFiles) {
                if (item.getAuthorName().contains(keyword)
                        || item.getBookName().contains(keyword)) {
                    searchResults.add(item);
                }
            }
        }
        view.notifyDataChanged();
    }

    private BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Cloud uploads are matched by fsId and take their path from the "path" extra;
                // other books are matched by bookId and take "absolutePath". Only the first match
                // changes, the view refreshes only when something changed, and any exception is
                // printed rather than thrown.
                if (intent == null) {
                    return;
                }
                try {
                    String cloudId = intent.getStringExtra("cloudId");
                    boolean isCloudFile = !TextUtils.isEmpty(cloudId);
                    String bookId = intent.getStringExtra("bookId");
                    boolean dataInvalid = false;
                    for (CloudFile file : allFiles) {
                        if (isCloudFile) {
                            if (TextUtils.equals(file.getFsId(), cloudId)) {
                                file.setOnShelf(true);
                                file.setLocalPath(intent.getStringExtra("path"));
                                dataInvalid = true;
                                break;
                            }
                        } else {
                            if (TextUtils.equals(file.getBookId(), bookId)) {
                                file.setOnShelf(true);
                                file.setLocalPath(intent.getStringExtra("absolutePath"));
                                dataInvalid = true;
                                break;
                            }
                        }
                    }
                    if (dataInvalid) {
                        view.notifyDataChanged();
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

            }
        };
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nd.android.pandareader.actionAddedBookshelf");
        filter.addAction("com.nd.android.pandareader.actionAddedCloud");
        // The receiver is kept in a field so stop() can unregister the same instance.
        LocalBroadcastManager.getInstance(view.getActivity()).registerReceiver(
                this.receiver = createReceiver(), filter);
    }

    @Override
    public void updateClearButton() {
        view.setClearVisible(!TextUtils.isEmpty(keyword));
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A null editable counts as no input, which hides the clear button and disables search.
        boolean hasInput = editable != null && editable.length() > 0;
        view.setClearButtonVisibility(hasInput ? View.VISIBLE : View.GONE);
        view.setSearchEnabled(hasInput);
    }

    @Override
    public void clear() {
        view.clearInput();
        // Resetting the keyword to an empty string, not null, keeps later highlight and filter
        // calls seeing "no keyword".
        keyword = "";
        searchResults.clear();
        view.notifyDataChanged();
    }

    @Override
    public void delete(final CloudFile file) {
        // Only the positive button leads to deleteFile; the negative button has no listener.
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(view.getActivity());
        builder.setTitle(2131624328);
        builder.setMessage(view.getActivity().getString(2131624327, file.getBookName()));
        builder.setNegativeButton(2131624260, null);
        builder.setPositiveButton(2131625671, (dialog, which) -> deleteFile(file));
        builder.show();
    }

    @Override
    public void reload() {
        cloudFileManager.load(true, resultCallback);
    }

    @Override
    public List getData() {
        return searchResults;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void setHost(LoadMoreController host) {
        // ignore
    }

    @Override
    public void init() {
        // The activity is observed as the owner of the download task stream, so it must be
        // castable to h_2. Each task list goes to ShelfConsumer, and the subscription is kept for
        // stop(). When offline, the state view is shown at once.
        view.setClearVisible(false);
        searchDisposable = (
                j_2.<List<DownloadTask>>a(emitter -> DownloadManager.getInstance().observeTasks(
                        (h_2) view.getActivity(), emitter::a
                ))
                        .c(300, TimeUnit.MILLISECONDS, h.a.c0.a.a(ThreadUtils.getExecutor()))
                        .a(h.a.u.b.a.a())
                        .a(new ShelfConsumer(this))
        );
        if (!NetworkUtils.isNetworkAvailable()) {
            view.setStateVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getKeyword() {
        return this.keyword;
    }

    @Override
    public void finishSearch() {
        view.hideKeyboard();
        // The starting activity gets RESULT_OK with delete=true only when a deletion was
        // confirmed; otherwise no result is set.
        if (hasDeleted) {
            Intent intent = new Intent();
            intent.putExtra("delete", true);
            view.getActivity().setResult(Activity.RESULT_OK, intent);
        }
        view.getActivity().finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes searchResults, so the list shown must be this one. The parameter view
        // hides the field, hence this.view. Non-cloud books open their detail page with the book
        // type passed through Integer.valueOf; cloud files open in the reader only when on the
        // shelf and their path is found by fsId.
        final CloudFile file = searchResults.get(position);
        if (!file.isCloudFile()) {
            BaseBookDetailActivity.openBookDetail(
                    this.view.getActivity(), file.getBookId(), null, Integer.valueOf(file.getBookType())
            );
            return;
        }

        if (file.isOnShelf()) {
            BookShelfDao.findPathByCloudId(file.getFsId(),
                    path -> ReaderLauncher.open(this.view.getActivity(), path),
                    e -> ToastUtil.show(2131624584));
        } else {
            ToastUtil.show(2131624337);
        }
    }

    @Override
    public void reset() {
        // Clears state, hides the error view and starts a fresh load whose results are appended
        // and filtered again.
        view.clearState();
        view.setStateVisibility(View.GONE);
        reload();
    }

    @Override
    public void start() {
        // ignore
    }

    @Override
    public void stop() {
        // Each resource is released only if it was created; the manager is cancelled before it is
        // released.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        if (receiver != null) {
            LocalBroadcastManager.getInstance(view.getActivity())
                    .unregisterReceiver(receiver);
        }
        cloudFileManager.cancel();
        cloudFileManager.release();
    }

    @Override
    public void onSearch() {
        // The keyword is taken only here, when the user searches; typing alone just toggles the
        // buttons.
        keyword = view.getInput();
        view.hideKeyboard();
        applyFilter();
    }

    @Override
    public String getTitle() {
        return view.getActivity().getString(2131624338);
    }

    private void deleteFile(final CloudFile file) {
        view.clearState();
        // hasDeleted is set as soon as the user confirms, before the server answers. Exactly one
        // of the two id lists gets one entry: the fsId for a cloud file, which is also removed
        // through UploadRepository.delete, or the bookId otherwise.
        hasDeleted = true;
        List<String> bookIds = new ArrayList<>();
        List<String> fileIds = new ArrayList<>();
        if (file.isCloudFile()) {
            UploadRepository.delete(file, null);
            fileIds.add(file.getFsId());
        } else {
            bookIds.add(file.getBookId());
        }
        UploadRepository.deleteBooks(bookIds, fileIds, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int id, ApiResponse data, NetRequest.ResponseInfo info) {
                view.hideWaiting();
                // Only code 0 removes the file from both lists and the shelf database; any other
                // response just hides the waiting indicator.
                if (data != null && data.getCode() == 0) {
                    allFiles.remove(file);
                    searchResults.remove(file);
                    view.notifyDataChanged();
                    BookShelfDao.removeBooks(bookIds, fileIds);
                    ToastUtil.show(2131624094);
                }
            }

            @Override
            public void onError(int id, int message, NetRequest.ResponseInfo info) {
                view.hideWaiting();
                // The error toast tells offline failures apart from other failures.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.show(2131624393);
                } else {
                    ToastUtil.show(2131624093);
                }
            }
        });
    }

    @Override
    public void openFile(CloudFile file) {
        // Books already on the shelf open directly: cloud files in the reader, others on their
        // detail page. Otherwise a network check comes first; cloud files start downloading after
        // a confirm dialog, others at once, and the refresh lets the adapter show the shelf icon.
        if (file.isOnShelf()) {
            if (file.isCloudFile()) {
                BookShelfDao.findPathByCloudId(file.getFsId(),
                        path -> ReaderLauncher.open(view.getActivity(), path),
                        e -> ToastUtil.show(2131624584));
            } else {
                BaseBookDetailActivity.openBookDetail(
                        view.getActivity(), file.getBookId(), null, Integer.valueOf(file.getBookType())
                );
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(2131624393);
            return;
        }
        if (file.isCloudFile()) {
            ConfirmDialogHelper.show(view.getActivity(), (dialog, which) -> {
                UploadRepository.download(file, 1);
                view.notifyDataChanged();
            });
        } else {
            CloudFileUtils.download(file);
            view.notifyDataChanged();
        }
    }

    @Override
    public boolean isInBookshelf(CloudFile cloudFile) {
        // A linear scan matching download tasks by fsId; a null or empty task list gives false.
        if (shelfItems == null || shelfItems.isEmpty()) {
            return false;
        }
        for (DownloadTask task : shelfItems) {
            if (TextUtils.equals(task.getFsId(), cloudFile.getFsId())) {
                return true;
            }
        }
        return false;
    }

    static class ResultCallback implements CloudFileManager.Callback {

        private WeakReference<CloudSearchPresenter> presenter;

        ResultCallback(CloudSearchPresenter presenter) {
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public void onDataLoaded(final List<CloudFile> data) {
            // If the presenter was already collected, the result is dropped.
            CloudSearchPresenter presenter = this.presenter.get();
            if (presenter == null) {
                return;
            }
            // Runs on the UI thread so the list and view change where the adapter reads them;
            // reapplying the filter folds new files into current results.
            presenter.view.getActivity().runOnUiThread(() -> {
                // 更新本地缓存
                presenter.allFiles.addAll(data);
                presenter.applyFilter();
            });

        }

        @Override
        public void onError() {
            CloudSearchPresenter presenter = this.presenter.get();
            if (presenter == null) {
                return;
            }
            // Shows the state view so the user sees the load failed.
            presenter.view.hideWaiting();
            presenter.view.setStateVisibility(View.VISIBLE);
        }
    }

    public static class ShelfConsumer implements h.a.x.d_2<List<DownloadTask>> {

        WeakReference<CloudSearchPresenter> presenter;

        ShelfConsumer(CloudSearchPresenter presenter) {
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public void b(List<DownloadTask> tasks) {
            CloudSearchPresenter presenter = this.presenter.get();
            if (presenter == null) {
                return;
            }
            int lastResultCount = presenter.lastResultCount;
            presenter.lastResultCount = tasks.size();
            presenter.shelfItems = tasks;
            if (lastResultCount != presenter.lastResultCount) {
                presenter.view.notifyDataChanged();
            }
        }
    }
}
