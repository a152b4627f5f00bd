/*
 * Presenter for the cloud book list. It loads pages through FileLoader, keeps each CloudFile's
 * on-shelf flag in step with the bookshelf, downloads or deletes the selected files, and shows or
 * hides the upload entry and footer. init registers the receivers and, when a user and network are
 * present, starts loading, observing and pruning. stop undoes the subscription, the loader and the
 * receivers. Work on background threads reaches the view through runOnUiThread. The nested
 * callbacks hold the presenter only weakly and do nothing once it is collected. Deletion runs in
 * batches of up to 20 ids, one request at a time, each waiting on a semaphore.
 */
package com.baidu.shucheng.ui.cloud.panda;

import android.app.Activity;
import android.arch.lifecycle.h_2;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.bookshelf.db.BookFileRecord;
import com.baidu.shucheng.ui.cloud.BaseCloudPresenter;
import com.baidu.shucheng.ui.cloud.BookshelfActions;
import com.baidu.shucheng.ui.cloud.CloudFileUtils;
import com.baidu.shucheng.ui.cloud.FileLoader;
import com.baidu.shucheng.ui.cloud.NoteCacheManager;
import com.baidu.shucheng.ui.cloud.UploadRepository;
import com.baidu.shucheng.ui.cloud.baidu.BaiduCloudActivity;
import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng.ui.cloud.db.UploadRecord;
import com.baidu.shucheng.ui.cloud.oauth.JumpBaiduLoginActivity;
import com.baidu.shucheng.ui.cloud.panda.upload.UploadActivity;
import com.baidu.shucheng.ui.cloud.search.CloudSearchActivity;
import com.baidu.shucheng.ui.cloud.setting.CloudSettings;
import com.baidu.shucheng.ui.download.ConfirmDialogHelper;
import com.baidu.shucheng.ui.download.DownloadStatusUtils;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.util.ListBatcher;
import com.baidu.shucheng91.util.Utils;

import h.a.x.d_2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PandaCloudPresenter extends BaseCloudPresenter implements CloudActions {

    /**
     * Created with this presenter; the callback keeps only a weak reference, so pending loads do
     * not keep the presenter alive.
     */
    private FileListCallback fileListCallback = new FileListCallback(this);

    /**
     * The constructor points files at this loader's list, so what the loader appends is what the
     * view displays.
     */
    private FileLoader fileLoader = new FileLoader();

    private BroadcastReceiver refreshReceiver;

    /**
     * Set only by observeBookshelf, so it stays null when init took the login or offline branch.
     */
    private h.a.v.c subscription;

    static class FileListCallback implements FileLoader.Callback {

        private WeakReference<PandaCloudPresenter> presenterRef;

        FileListCallback(PandaCloudPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onFilesLoaded(List<CloudFile> data) {
            PandaCloudPresenter presenter = this.presenterRef.get();
            if (presenter == null) {
                return;
            }
            // Appending and recounting run on the UI thread so the adapter never sees the list
            // change mid-draw. totalCount becomes the whole list size: 30 loaded plus 20 new gives
            // 50.
            presenter.view.getActivity().runOnUiThread(() -> {
                presenter.files.addAll(data);
                presenter.view.setEmptyVisibility(presenter.files.isEmpty() ? View.VISIBLE : View.GONE);
                presenter.totalCount = presenter.files.size();
                presenter.view.notifyDataChanged();
                presenter.view.hideWaiting();
                presenter.view.setLoadingVisibility(View.GONE);
                if (presenter.adapter != null) {
                    presenter.adapter.notifyChanged();
                }
            });
        }

        @Override
        public void onError() {
            PandaCloudPresenter presenter = this.presenterRef.get();
            if (presenter == null) {
                return;
            }
            presenter.view.hideWaiting();
            presenter.view.setLoadingVisibility(View.VISIBLE);
        }
    }

    /**
     * Computed in updateUploadVisibility and read again by refreshSelectionState after edit mode
     * ends.
     */
    private boolean showUploadEntry;

    /**
     * Written by LocalFileCountConsumer on a background thread and read on the UI thread, hence
     * volatile.
     */
    private volatile int localFileCount;

    /**
     * Binds the view and presenter both ways before anything else can call back into the view.
     */
    PandaCloudPresenter(PandaCloudView view) {
        this.view = view;
        this.view.setPresenter(this);
        files = fileLoader.getFiles();
    }

    @Override
    public int getLayoutResId() {
        return 2131624331;
    }

    @Override
    public void downloadSelected() {
        // Files already on the shelf are skipped. Cloud files go into needUploadFiles and other
        // books into needDownloadFiles. Example: three selected, one on shelf, one cloud and one
        // other gives a confirmation dialog and then a toast with count 2.
        if (selectedFiles.isEmpty()) {
            ToastUtil.show(2131624335);
            return;
        }
        if (!NetworkUtils.isConnected()) {
            ToastUtil.show(2131624393);
            return;
        }
        List<CloudFile> needUploadFiles = new ArrayList<>();
        List<CloudFile> needDownloadFiles = new ArrayList<>();
        CloudFile file;
        for (Iterator<CloudFile> iterator = selectedFiles.iterator(); iterator.hasNext(); ) {
            file = iterator.next();
            if (file.isOnShelf()) {
                continue;
            }
            if (file.isCloudFile()) {
                needUploadFiles.add(file);
            } else {
                needDownloadFiles.add(file);
            }
        }

        int needUploaded = needUploadFiles.size() + needDownloadFiles.size();
        // Zero means every selected file is already on the shelf, so only the selection is reset.
        if (needUploaded == 0) {
            refreshSelectionState();
            ToastUtil.show(2131624329);
            return;
        }
        // When any cloud file is involved, nothing starts, not even the non-cloud books, until the
        // dialog is confirmed.
        if (!needUploadFiles.isEmpty()) {
            ConfirmDialogHelper.confirm(view.getActivity(), (dialog, which) -> {
                UploadRepository.downloadFiles(needUploadFiles, 1);
                CloudFileUtils.downloadBooks(needDownloadFiles);
                refreshSelectionState();
                ToastUtil.show(view.getActivity().getString(2131624330,
                        needUploadFiles.size() + needDownloadFiles.size()));
            });
        } else {
            refreshSelectionState();
            CloudFileUtils.downloadBooks(needDownloadFiles);
            ToastUtil.show(view.getActivity().getString(2131624330,
                    needUploadFiles.size() + needDownloadFiles.size()));
        }
    }

    public void openUpload() {
        NoteCacheManager.prepareUpload();
        UploadActivity.start(view.getActivity());
    }

    @Override
    public void openSearch() {
        // Search is ignored while in edit mode.
        if (editMode) {
            return;
        }
        CloudSearchActivity.start(view.getActivity());
    }

    @Override
    public void openBaiduCloud() {
        // ensureLoggedIn returns true after it has already started the login screen.
        if (ensureLoggedIn()) {
            return;
        }
        BaiduCloudActivity.start(view.getActivity());
    }

    @Override
    public void init() {
        super.init();
        view.setTitle(getTitle());
        view.setActionTitle(view.getActivity().getString(2131624090));
        // The receivers are registered before the login and network checks, so stop always has
        // them to unregister.
        registerReceiver();

        // Without a user the login screen opens and no load starts. Without a network only the
        // loading view is shown.
        if (AccountManager.getInstance().getUserInfo() == null) {
            LoginActivity.start(view.getActivity());
        } else if (!NetworkUtils.isConnected()) {
            view.setLoadingVisibility(View.VISIBLE);
        } else {
            view.showWaiting();
            loadFirstPage();
            observeBookshelf();
            removeMissingLocalFiles();
        }
    }

    // Recounts the local shelf files whenever the bookshelf changes, at most every 300 ms.
    private void observeBookshelf() {
        // Each bookshelf change from observeBooks, tied to the activity, is fed into the stream
        // through emitter::a. LocalFileCountConsumer then recounts the local files.
        subscription = h.a.j_2.a((h.a.l_2<Object>) emitter -> {
                    BookShelfDao.getInstance().observeBooks((h_2) this.view.getActivity(), emitter::a);
                })
                .c(300, TimeUnit.MILLISECONDS, h.a.c0.a.a(ThreadUtils.getExecutor()))
                .a(new LocalFileCountConsumer(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1251 with RESULT_OK and a true "delete" extra triggers a full reload.
        if (resultCode != Activity.RESULT_OK || requestCode != 1251) {
            return;
        }
        boolean hasDeleted = data.getBooleanExtra("delete", false);
        if (!hasDeleted) {
            return;
        }
        reloadFiles();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks that isNotFastClick(800) rejects are dropped, which avoids opening screens twice.
        if (!Utils.isNotFastClick(800)) {
            return;
        }
        final CloudFile cloudFile = files.get(position);
        // In edit mode a click only toggles the selection. Outside it, a non-cloud book opens its
        // detail page, a cloud file on the shelf opens the reader, and any other cloud file just
        // shows a toast.
        if (editMode) {
            toggleSelection(cloudFile);
            return;
        }
        if (!cloudFile.isCloudFile()) {
            BaseBookDetailActivity.start(this.view.getActivity(), cloudFile.getBookId(), null, Integer.valueOf(cloudFile.getBookType()));
            return;
        }
        if (cloudFile.isOnShelf()) {
            // The shelf record is looked up by fs id. If the lookup fails, a toast is shown
            // instead of the reader.
            BookShelfDao.queryPathByCloudId(cloudFile.getFsId(), bookshelfRecord -> ReaderLauncher.open(this.view.getActivity(), bookshelfRecord),
                    throwable -> ToastUtil.show(2131624584));
            return;
        }

        ToastUtil.show(2131624337);
    }

    protected void registerReceiver() {
        // One receiver marks single files as on-shelf from add broadcasts. The other reloads the
        // whole list on ACTION_REFRESH.
        final IntentFilter bookshelfFilter = new IntentFilter();
        bookshelfFilter.addAction("com.nd.android.pandareader.actionAddedBookshelf");
        bookshelfFilter.addAction("com.nd.android.pandareader.actionAddedCloud");
        this.bookshelfReceiver = createCloudReceiver();
        LocalBroadcastManager.getInstance(view.getActivity()).registerReceiver(bookshelfReceiver, bookshelfFilter);

        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction(BookshelfActions.ACTION_REFRESH);
        refreshReceiver = createRefreshReceiver();
        LocalBroadcastManager.getInstance(view.getActivity())
                .registerReceiver(refreshReceiver, refreshFilter);
    }

    private BroadcastReceiver createCloudReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                try {
                    String cloudId = intent.getStringExtra("cloudId");
                    // A non-empty cloudId means the file is matched by fs id and takes the "path"
                    // extra. Otherwise it is matched by bookId and takes "absolutePath". Only the
                    // first match is updated.
                    boolean cloudAction = !TextUtils.isEmpty(cloudId);
                    String bookId = intent.getStringExtra("bookId");
                    boolean dataUpdate = false;
                    for (CloudFile file : files) {
                        if (cloudAction) {
                            if (TextUtils.equals(file.getFsId(), cloudId)) {
                                file.setOnShelf(true);
                                file.setLocalPath(intent.getStringExtra("path"));
                                dataUpdate = true;
                                break;
                            }
                        } else {
                            if (TextUtils.equals(file.getBookId(), bookId)) {
                                file.setOnShelf(true);
                                file.setLocalPath(intent.getStringExtra("absolutePath"));
                                dataUpdate = true;
                                break;
                            }
                        }
                    }
                    if (dataUpdate) {
                        view.notifyDataChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private BroadcastReceiver createRefreshReceiver() {
        return new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any non-null refresh intent discards the loaded pages and loads from the start.
                if (intent == null) {
                    return;
                }
                try {
                    reloadFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public String getTitle() {
        // In edit mode the title carries the number of selected files.
        return editMode
                ? view.getActivity().getString(2131624121, selectedFiles.size())
                : view.getActivity().getString(2131624339);
    }

    @Override
    public void start() {
        // Re-syncs the on-shelf flags, the footer and the upload entry each time the presenter
        // starts.
        markOnShelfFiles();
        updateFooterState();
        updateUploadVisibility();

        NoteCacheManager.refresh();
    }

    @Override
    public void stop() {
        super.stop();
        // subscription is null when init never reached observeBookshelf.
        if (subscription != null) {
            subscription.dispose();
        }
        fileLoader.reset();
        unregisterReceiver();
    }

    @Override
    protected void unregisterReceiver() {
        super.unregisterReceiver();
        // refreshReceiver is null if registerReceiver never ran.
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(view.getActivity())
                    .unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void refreshSelectionState() {
        super.refreshSelectionState();
        // After the selection is reset, the upload entry comes back if it should show; otherwise
        // the footer is recomputed.
        if (showUploadEntry) {
            ((PandaCloudView) view).setUploadVisibility(View.VISIBLE);
        } else {
            updateFooterState();
        }
    }

    @Override
    public void delete() {
        // Nothing is deleted until the user confirms a dialog whose message includes the selection
        // count.
        if (selectedFiles.isEmpty()) {
            ToastUtil.show(2131624335);
            return;
        }
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(view.getActivity());
        builder.setTitle(2131624328);
        builder.setMessage(view.getActivity().getString(2131624326, selectedFiles.size()));
        builder.setNegativeButton(2131624260, null);
        builder.setPositiveButton(2131624092, (dialog, which) -> deleteSelectedFiles());
        builder.show();
    }

    @Override
    public boolean hasMore() {
        // No further page is offered while a load is already running.
        return !isLoading() && fileLoader.hasMore();
    }

    @Override
    public void loadFirstPage() {
        super.loadFirstPage();
        fileLoader.load(false, fileListCallback);
    }

    private void deleteSelectedFiles() {
        view.showWaiting();
        List<String> deleteBookIds = new ArrayList<>();
        List<String> deleteCloudIds = new ArrayList<>();
        List<String> deleteLocalIds = new ArrayList<>();
        // The copy is taken before refreshSelectionState runs, so the list later removed from
        // files does not depend on selectedFiles afterwards.
        List<CloudFile> tempFiles = new ArrayList<>(selectedFiles);
        for (final CloudFile cloudFile : selectedFiles) {
            // A cloud file contributes its fs id to the server delete and its path to the local
            // upload records. Other books contribute only their bookId.
            if (cloudFile.isCloudFile()) {
                deleteCloudIds.add(cloudFile.getFsId());
                deleteLocalIds.add(cloudFile.getPath());
            } else {
                deleteBookIds.add(cloudFile.getBookId());
            }
        }
        refreshSelectionState();
        // Upload records are removed on their own background task, separately from the server
        // batches.
        if (!deleteLocalIds.isEmpty()) {
            ThreadUtils.runInBackground(() -> ListBatcher.forEachBatch(deleteLocalIds, items -> {
                UploadRepository.delete(deleteLocalIds);
                return true;
            }, 40));
        }
        batchDelete(deleteBookIds, deleteCloudIds, tempFiles);
    }

    // Sends the deletions in batches of at most 20 ids and waits for each request before the next one.
    private void batchDelete(final List<String> deleteBookIds, final List<String> deleteCloudIds, List<CloudFile> allDeleteFiles) {
        // The whole loop runs off the UI thread because it blocks on the semaphore between
        // requests.
        ThreadUtils.runInBackground(() -> {
            // The single permit is taken right away, so each later acquire blocks until the batch
            // callback releases it.
            final Semaphore semaphore = new Semaphore(1);
            List<String> limitBookIds = new ArrayList<>();
            List<String> limitCloudIds = new ArrayList<>();
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // With both lists empty the loop is skipped, success stays true, and the
            // remove-and-toast path runs.
            final AtomicBoolean success = new AtomicBoolean(true);
            while ((deleteBookIds.size() + deleteCloudIds.size()) != 0) {
                if (!success.get()) {
                    break;
                }
                limitBookIds.clear();
                limitCloudIds.clear();

                // batchSize is shared by both lists: book ids fill first and cloud ids take the
                // rest. With 25 book ids and 10 cloud ids, the first batch is 20 books and the
                // second is 5 books plus 10 cloud ids.
                int batchSize = 0;
                Iterator<String> iterator = deleteBookIds.iterator();
                while (iterator.hasNext()) {
                    if (batchSize != 20) {
                        batchSize++;
                        limitBookIds.add(iterator.next());
                    } else {
                        break;
                    }
                }
                // removeAll drops every equal id, so a duplicate past the first 20 leaves the list
                // at the same time.
                deleteBookIds.removeAll(limitBookIds);

                iterator = deleteCloudIds.iterator();
                while (iterator.hasNext()) {
                    if (batchSize != 20) {
                        batchSize++;
                        limitCloudIds.add(iterator.next());
                    } else {
                        break;
                    }
                }
                deleteCloudIds.removeAll(limitCloudIds);
                // Each batch gets a new callback, but the flag and semaphore are the same ones.
                // The limit lists are cleared only after the acquire returns, when the callback is
                // done with them.
                UploadRepository.deleteCloudBooks(limitBookIds, limitCloudIds, new CloudDeleteCallback(this, success, semaphore, limitBookIds, limitCloudIds));
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            view.hideWaiting();
            // A failed batch stops the remaining ones. Batches that already succeeded stay
            // deleted, but files is trimmed only on full success.
            if (success.get()) {
                this.view.getActivity().runOnUiThread(new RemoveFilesRunnable(this, allDeleteFiles));
                ToastUtil.show(2131624094);
            } else {
                // The failure message depends on whether the network is still up.
                if (!NetworkUtils.isConnected()) {
                    ToastUtil.show(2131624393);
                } else {
                    ToastUtil.show(2131624093);
                }
            }
        });
    }

    @Override
    public void openDownload() {
        if (ensureLoggedIn()) {
            return;
        }
        DownloadStatusUtils.start(view.getActivity());
    }

    private boolean ensureLoggedIn() {
        // Returns true when it redirected to login, telling the caller to stop.
        if (isLoggedIn()) {
            return false;
        }
        jumpToLogin();
        return true;
    }

    private void jumpToLogin() {
        JumpBaiduLoginActivity.start(view.getActivity());
    }

    public void onItemActionClick(View v) {
        if (v == null) {
            return;
        }
        // The tag must hold the CloudFile for this row; without a tag the click is ignored.
        Object object = v.getTag();
        if (object == null) {
            return;
        }
        final CloudFile cloudFile = (CloudFile) object;
        // An on-shelf cloud file is opened through an fs-id lookup, and a non-cloud book by its
        // bookId path.
        if (cloudFile.isOnShelf()) {
            if (cloudFile.isCloudFile()) {
                BookShelfDao.queryPathByCloudId(cloudFile.getFsId(), bookshelfRecord ->
                                ReaderLauncher.open(this.view.getActivity(), bookshelfRecord),
                        throwable -> ToastUtil.show(2131624584));
            } else {
                ReaderLauncher.open(view.getActivity(), BookShelfDao.getPathByBookId(cloudFile.getBookId()));
            }
           return;
        }

        // Downloading a cloud file needs confirmation first, while a non-cloud book downloads at
        // once. Both refresh the list afterwards.
        if (cloudFile.isCloudFile()) {
            ConfirmDialogHelper.confirm(view.getActivity(), (dialog, which) -> {
                UploadRepository.downloadFile(cloudFile, 1);
                view.notifyDataChanged();
            });
        } else {
            CloudFileUtils.downloadBook(cloudFile);
            view.notifyDataChanged();
        }
    }

    private void removeMissingLocalFiles() {
        // Upload records whose file no longer exists on disk are deleted. Errors are caught per
        // record so one bad path does not stop the rest.
        UploadRepository.queryRecords(records -> {
            for (UploadRecord record : records) {
                try {
                    if (!new File(record.getPath()).exists()) {
                        UploadRepository.deleteRecord(record.getPath(), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onLocalBooksChanged(List<UploadRecord> records) {
        updateUploadVisibility();
    }

    @Override
    protected void hideUploadButton() {
        super.hideUploadButton();
        ((PandaCloudView) view).setUploadVisibility(View.GONE);
    }

    private void markOnShelfFiles() {
        // Matching runs on a background thread because it compares every file against every shelf
        // record.
        ThreadUtils.runInBackground(new MarkOnShelfTask(this));
    }

    private void updateUploadVisibility() {
        ((BaseActivity) this.view.getActivity()).postDelayed(() -> {
            this.showUploadEntry = uploadedCount < localFileCount
                    && isLoggedIn()
                    && (!CloudSettings.isAutoUploadOn() || !HomeConfig.canAutoUpload());
            // In edit mode the flag is still updated, so refreshSelectionState can apply it later.
            if (editMode) {
                return;
            }
            ((PandaCloudView) this.view).setUploadVisibility(!showUploadEntry ? View.GONE : View.VISIBLE);
        }, 500);
    }

    private void reloadFiles() {
        // The counters and dataLoaded are cleared before loadFirstPage, so the reload starts from
        // an empty state.
        fileLoader.reset();
        view.notifyDataChanged();
        view.showWaiting();
        totalCount = 0;
        dataLoaded = false;
        loadFirstPage();
    }

    private void updateFooterState() {
        // With an account user who is not logged in for the cloud, a fixed footer shows only if
        // local files exist. Otherwise the footer shows cloudBookCount plus uploadedCount, for
        // example 4 plus 6 gives 10, and hides when the sum is 0.
        if (!isLoggedIn() && AccountManager.getInstance().getUserInfo() != null) {
            if (localFileCount != 0) {
                view.setFooterText(view.getActivity().getString(2131624110));
                view.setFooterVisibility(View.VISIBLE);
            } else {
                view.setFooterVisibility(View.GONE);
            }
        } else {
            if (cloudBookCount + uploadedCount != 0) {
                view.setFooterVisibility(View.VISIBLE);
                view.setFooterText(view.getActivity()
                        .getString(2131624127, cloudBookCount + uploadedCount));
            } else {
                view.setFooterVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts the local shelf files that could be uploaded after each bookshelf change.
     */
    public static class LocalFileCountConsumer implements d_2<List<BookFileRecord>> {

        WeakReference<PandaCloudPresenter> presenterRef;

        LocalFileCountConsumer(PandaCloudPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void b(List<BookFileRecord> bookFileRecords) {
            PandaCloudPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            int count = 0;
            File file;
            // Paths ending in ".ndd" and paths that are not existing regular files are not
            // counted. An exception on one record skips only that record.
            for (BookFileRecord record : bookFileRecords) {
                try {
                    if (!record.getPath().endsWith(".ndd")) {
                        file = new File(record.getPath());
                        if (file.isFile()) {
                            count++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The count is written on this background thread; the footer and upload entry are then
            // updated on the UI thread.
            presenter.localFileCount = count;
            presenter.view.getActivity().runOnUiThread(() -> {
                presenter.updateFooterState();
                presenter.updateUploadVisibility();
            });
        }
    }

    /**
     * Sets each file's on-shelf flag from a full bookshelf query. Cloud files are matched on fs id
     * against cloudId, others on bookId. A file with no match is reset to false.
     */
    static class MarkOnShelfTask implements Runnable {

        private WeakReference<PandaCloudPresenter> presenterRef;

        MarkOnShelfTask(PandaCloudPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void run() {
            PandaCloudPresenter presenter = this.presenterRef.get();
            if (presenter == null) {
                return;
            }
            List<CloudFile> files = presenter.files;
            BookShelfDao.queryAllBooks(bookFileRecords -> {
                for (CloudFile cloudFile : files) {
                    boolean matched = false;
                    for (BookFileRecord fileRecord : bookFileRecords) {
                        if (cloudFile.isCloudFile()) {
                            if (TextUtils.equals(cloudFile.getFsId(), fileRecord.getCloudId())) {
                                matched = true;
                                cloudFile.setOnShelf(true);
                                break;
                            }
                        } else {
                            if (TextUtils.equals(cloudFile.getBookId(), fileRecord.getBookId())) {
                                matched = true;
                                cloudFile.setOnShelf(true);
                                break;
                            }
                        }
                    }
                    if (!matched) {
                        cloudFile.setOnShelf(false);
                    }
                }
            });

            // The refresh is posted right after the query is handed off.
            presenter.view.getActivity().runOnUiThread(() -> presenter.view.notifyDataChanged());
        }
    }
}
