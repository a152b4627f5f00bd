/*
 * Drives one cloud-disk directory screen. It reads the path and edit flag from the launching
 * intent and pages through either the plain listing or a type-filtered listing, feeding results
 * into the inherited files list that the view renders. Plain listings advance offset by page size
 * and stop on a page shorter than 20; filtered listings follow the server cursor and hasMore flag.
 * Each page passes through CloudFileFilter with top and bottom choices snapshotted when the filter
 * was applied, and a page filtered down to nothing triggers the next fetch. It also handles
 * deletion, batch download, opening books and a local broadcast that marks a file as added to the
 * shelf.
 */
package com.baidu.shucheng.ui.cloud.baidu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.cloud.BaseCloudPresenter;
import com.baidu.shucheng.ui.cloud.CloudFileFilter;
import com.baidu.shucheng.ui.cloud.CloudView;
import com.baidu.shucheng.ui.cloud.UploadRepository;
import com.baidu.shucheng.ui.cloud.NoteCacheManager;
import com.baidu.shucheng.ui.cloud.callback.CloudCallback;
import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng.ui.cloud.bean.CloudFileBean;
import com.baidu.shucheng.ui.cloud.bean.FileOperaBean;
import com.baidu.shucheng.ui.cloud.oauth.JumpBaiduLoginActivity;
import com.baidu.shucheng.ui.cloud.search.CloudSearchActivity;
import com.baidu.shucheng.ui.cloud.setting.BaiduSettingActivity;
import com.baidu.shucheng.ui.download.ConfirmDialogHelper;
import com.baidu.shucheng.ui.download.DownloadStatusUtils;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaiduCloudPresenter extends BaseCloudPresenter implements BaiduCloudContract {
    private String currentPath;
    /**
     * Item offset for plain listings; while filtering it holds the cursor returned by the server
     * instead.
     */
    private int offset;
    private String[] filterNames;
    private List<String> filterExtras;
    /**
     * One flag per entry of filterNames; the last flag stands for every type in filterExtras at
     * once.
     */
    private boolean[] selectedFlags;
    /**
     * wasTopChecked and wasBottomChecked are the panel checks captured at applyFilter and passed
     * to CloudFileFilter on every page; isFiltering switches reload to the typed listing and the
     * title to the filter title.
     */
    private boolean wasTopChecked, wasBottomChecked, isFiltering;
    private List<String> selectedFilters;
    /**
     * True only when the path is "/", which differs from isRootDir's app-folder test.
     */
    private boolean isRoot;

    /**
     * Loads both filter arrays from resources, sizes selectedFlags to the names array, then
     * registers with the view.
     */
    BaiduCloudPresenter(CloudView view) {
        this.filterNames = ApplicationInit.baseContext.getResources().getStringArray(R.array.baidu_cloud_filter_names);
        this.filterExtras = Arrays.asList(ApplicationInit.baseContext.getResources().getStringArray(R.array.baidu_cloud_filter_extras));
        this.selectedFlags = new boolean[filterNames.length];
        this.selectedFilters = new ArrayList<>();

        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Shows a spinner while the selected files are deleted. On failure the toast reports no
     * network if the device is offline and a delete failure otherwise. On success the removed
     * entries are dropped locally.
     */
    private void deleteSelected() {
        view.showWaiting();
        UploadRepository.delete(selectedFiles, new CloudCallback<FileOperaBean>() {
            @Override
            public void onError(FileOperaBean result) {
                view.hideWaiting();
                boolean connected = NetworkUtils.isConnected();
                if (!connected) {
                    ToastUtil.showToast(R.string.network_unavailable);
                    return;
                } else {
                    ToastUtil.showToast(R.string.baidu_cloud_delete_failed);
                }
            }

            @Override
            public void onSuccess(FileOperaBean result) {
                view.hideWaiting();
                removeDeleted(result);
                ToastUtil.showToast(R.string.baidu_cloud_deleted);
            }
        });
    }

    /**
     * Matches the broadcast's "cloudId" extra against each loaded file's fsId as a string. The
     * first match is marked on shelf with the broadcast's "path" as its local path, and the view
     * refreshes only when something matched. Any exception is printed and swallowed.
     */
    private BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                try {
                    final String cloudId = intent.getStringExtra("cloudId");
                    boolean found = false;
                    for (CloudFile file : files) {
                        if (TextUtils.equals(String.valueOf((file).getFsId()), cloudId)) {
                            found = true;
                            file.setOnShelf(true);
                            file.setLocalPath(intent.getStringExtra("path"));
                            break;
                        }
                    }
                    if (found) {
                        view.refresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Builds a synthetic folder entry for the app folder, which handleResult pins to the top of
     * the unfiltered root listing.
     */
    private CloudFile createRootFolder() {
        CloudFile file = new CloudFile();
        file.setPath("/apps/pandaReader/");
        file.setIsdir(1);
        file.setBookName(ApplicationInit.baseContext.getString(R.string.baidu_cloud_app_folder));

        return file;
    }

    @Override
    public void exitEditMode() {
        // Outside edit mode the check container comes back everywhere except at the root.
        super.exitEditMode();
        ((BaiduCloudView)view).setCheckVisibility(isRoot ? View.GONE : View.VISIBLE);
    }

    @Override
    public void openSettings() {
        BaiduSettingActivity.start(view.getActivity());
    }

    @Override
    protected void enterEditMode() {
        super.enterEditMode();
        ((BaiduCloudView)view).setCheckVisibility(View.GONE);
    }

    @Override
    public int getTitleRes() {
        // Filtering takes priority over root and folder titles.
        return isFiltering ? R.string.baidu_cloud_title_filter : (isRoot ? R.string.baidu_cloud_title_root : R.string.baidu_cloud_title_folder);
    }

    @Override
    public void onSearch() {
        if (editMode) {
            return;
        }
        CloudSearchActivity.startWithPath(view.getActivity(), currentPath);
    }

    /**
     * Returns RESULT_OK with "close" set and finishes. Each parent screen's onActivityResult sees
     * the flag and calls this again, so the whole stack of directory screens closes.
     */
    public void finishWithClose() {
        Intent data = new Intent();
        data.putExtra("close", true);
        view.getActivity().setResult(Activity.RESULT_OK, data);
        view.getActivity().finish();
    }

    /**
     * For example, with names [A, B, C, X] and flags [true, false, false, true], selectedFilters
     * becomes ["a"] followed by every entry of filterExtras; the name at the last index is never
     * added itself.
     */
    public void applyFilter() {
        selectedFilters.clear();
        for (int i = 0; i < selectedFlags.length - 1; i++) {
            if (selectedFlags[i]) {
                selectedFilters.add(filterNames[i].toLowerCase());
            }
        }
        // The last option stands for all the extra types
        if (selectedFlags[selectedFlags.length - 1]) {
            selectedFilters.addAll(filterExtras);
        }

        isFiltering = true;
        // Snapshot the panel checks now so later pages keep using them even if the panel changes.
        wasTopChecked = ((BaiduCloudView) view).isTopChecked();
        wasBottomChecked = ((BaiduCloudView) view).isBottomChecked();
        hideGroup();
        // Paging state is reset before refreshing, so an empty selection leaves an empty list and
        // sends no request while isFiltering stays true.
        files.clear();
        finished = false;
        totalCount = 0;
        offset = 0;
        view.refresh();

        if (selectedFilters.isEmpty()) {
            return;
        }

        view.showWaiting();
        reload();
    }

    public String[] getFilterNames() {
        return filterNames;
    }

    public void hideGroup() {
        ((BaiduCloudView) view).setGroupVisibility(View.GONE);
    }

    /**
     * Fills currentPath from the intent if it is still empty, then tests for the app folder path
     * rather than "/".
     */
    public boolean isRootDir() {
        if (TextUtils.isEmpty(currentPath)) {
            currentPath = view.getActivity().getIntent().getStringExtra(BaiduCloudActivity.EXTRA_DIR_PATH);
        }
        return TextUtils.equals("/apps/pandaReader/", currentPath);
    }

    /**
     * Does nothing while the panel is already showing or edit mode is on. Otherwise it clears
     * every flag and both check snapshots and views, then shows the panel.
     */
    public void clearSelection() {
        if (((BaiduCloudView) view).isGroupVisible()) {
            return;
        }
        if (editMode) {
            return;
        }
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = false;
        }
        wasTopChecked = false;
        wasBottomChecked = false;
        setTopChecked(false);
        setBottomChecked(false);

        ((BaiduCloudView) view).setGroupVisibility(View.VISIBLE);
    }

    @Override
    public void delete() {
        if (selectedFiles.isEmpty()) {
            ToastUtil.showToast(R.string.baidu_cloud_nothing_selected);
            return;
        }

        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this.view.getActivity());
        builder.setTitle(R.string.baidu_cloud_delete_title);
        builder.setMessage(this.view.getActivity().getString(R.string.baidu_cloud_delete_message, selectedFiles.size()));
        builder.setNegativeButton(R.string.download_cancel, null);
        builder.setPositiveButton(R.string.baidu_cloud_delete, (dialog, which) -> deleteSelected());
        builder.show();
    }

    @Override
    public String getTitle() {
        if (editMode) {
            return view.getActivity().getString(R.string.baidu_cloud_selected_title, selectedFiles.size());
        }
        return TextUtils.equals("/", currentPath) ? view.getActivity().getString(R.string.baidu_cloud_disk_title) : BookNames.getFileName(currentPath);
    }

    @Override
    public void init() {
        super.init();
        if (!isLoggedIn()) {
            JumpBaiduLoginActivity.start(this.view.getActivity());
            this.view.getActivity().finish();
            return;
        }

        currentPath = this.view.getActivity().getIntent().getStringExtra(BaiduCloudActivity.EXTRA_DIR_PATH);
        editMode = this.view.getActivity().getIntent().getBooleanExtra(BaiduCloudActivity.EXTRA_EDIT, false);
        isRoot = TextUtils.equals(currentPath, "/");

        CloudView view = this.view;
        view.setTitleText(getTitle());
        view.setRightButtonText(view.getActivity().getString(R.string.baidu_cloud_edit));

        // The check container is shown outside the root, then hidden again when the screen opens
        // in edit mode.
        if (!isRoot) {
            ((BaiduCloudView)view).setCheckVisibility(View.VISIBLE);
        }

        if (isEditMode()) {
            view.setNormalBarVisibility(View.GONE);
            view.setEditBarVisibility(View.VISIBLE);
            ((BaiduCloudView)view).setCheckVisibility(View.GONE);
        } else {
            view.setNormalBarVisibility(View.VISIBLE);
            view.setEditBarVisibility(View.GONE);
        }

        // Offline, the error view shows and no listing request is made.
        if (!NetworkUtils.isConnected()) {
            view.setErrorVisibility(View.VISIBLE);
            return;
        }

        view.showWaiting();
        reload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        boolean close = data.getBooleanExtra("close", false);
        if (close) {
            finishWithClose();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Drops the click when Utils.checkClickInterval(800) rejects it.
        if (!Utils.checkClickInterval(800)) {
            return;
        }
        CloudFile file = files.get(position);

        // Folders always open, even in edit mode, and pass the edit flag on. After that the checks
        // run in order: toggle selection in edit mode, open a shelved book, refuse the unopenable
        // type, require network, then confirm a download.
        if (file.getIsdir() == 1) {
            BaiduCloudActivity.startWithPath(this.view.getActivity(), file.getPath(), editMode);
            return;
        }

        if (editMode) {
            toggleFileSelection(file);
            return;
        }

        if (file.isOnShelf()) {
            ReaderLauncher.openBook(this.view.getActivity(), file.getLocalPath());
            return;
        }
        if (TextUtils.equals(file.getBookType(), "其他")) {
            ToastUtil.showToast(R.string.baidu_cloud_cannot_open);
            return;
        }
        if (!NetworkUtils.isConnected()) {
            ToastUtil.showToast(R.string.network_unavailable);
            return;
        }
        ConfirmDialogHelper.show(this.view.getActivity(), (dialog, which) -> {
            UploadRepository.downloadFile(file, 0);
            this.view.refresh();
        });
    }

    /**
     * Listens on the local broadcast manager for the cloud-added action; stop() unregisters it
     * through the base class.
     */
    protected void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nd.android.pandareader.actionAddedCloud");
        receiver = createReceiver();
        LocalBroadcastManager.getInstance(view.getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void showDownloadOptions() {
        DownloadStatusUtils.show(view.getActivity());
    }

    @Override
    public void start() {
        super.start();
        if (!isLoggedIn()) {
            this.view.getActivity().finish();
        }
        NoteCacheManager.refresh();
    }

    @Override
    public void stop() {
        super.stop();
        unregisterReceiver();
    }

    @Override
    public void downloadAll() {
        if (selectedFiles.isEmpty()) {
            ToastUtil.showToast(R.string.baidu_cloud_nothing_selected);
            return;
        }
        if (!NetworkUtils.isConnected()) {
            ToastUtil.showToast(R.string.network_unavailable);
            return;
        }
        final List<CloudFile> filteredFiles = new ArrayList<>();
        for (CloudFile file : selectedFiles) {
            if (!TextUtils.equals(file.getBookType(), "其他") && !file.isOnShelf()) {
                filteredFiles.add(file);
            }
        }
        if (filteredFiles.isEmpty()) {
            exitEditMode();
            ToastUtil.showToast(R.string.baidu_cloud_nothing_to_download);
            return;
        }

        ConfirmDialogHelper.show(view.getActivity(), (dialog, which) -> {
            UploadRepository.downloadFiles(filteredFiles, 0);
            exitEditMode();
            ToastUtil.showText(view.getActivity().getString(R.string.baidu_cloud_downloading_count, filteredFiles.size()));
        });
    }

    public void setBottomChecked(boolean check) {
        ((BaiduCloudView) view).setBottomChecked(check);
    }

    @Override
    public void reload() {
        super.reload();

        CloudCallback<CloudFileBean> callback = new CloudCallback<CloudFileBean>() {

            @Override
            public void onSuccess(CloudFileBean result) {
                if (result == null) {
                    view.hideWaiting();
                    view.setErrorVisibility(View.VISIBLE);
                    return;
                }
                ThreadUtils.runInBackground(() -> handleResult(result));
            }

            @Override
            public void onError(CloudFileBean result) {
                view.hideWaiting();
                view.setErrorVisibility(View.VISIBLE);
            }
        };

        if (isFiltering) {
            UploadRepository.listFilesByType(currentPath, selectedFilters, offset, callback);
        } else {
            UploadRepository.listFiles(currentPath, offset, callback);
        }
    }

    /**
     * Runs off the UI thread, so every change to files and the view is posted with runOnUiThread.
     * An empty page marks the end, and the root folder is added only when the unfiltered root has
     * nothing loaded.
     */
    private void handleResult(CloudFileBean result) {
        if (result.getList() == null || result.getList().isEmpty()) {
            finished = true;
            view.getActivity().runOnUiThread(() -> {
                if (!isFiltering && isRoot && files.isEmpty()) {
                    files.add(0, createRootFolder());
                }
                view.hideWaiting();
                view.setErrorVisibility(View.GONE);
                if (loadMore != null) {
                    loadMore.onLoadFinished();
                }
                view.setEmptyVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
                view.refresh();
            });
            return;
        }

        final List<CloudFile> resultFiles = result.getList();
        // Plain paging example: a full page of 20 at offset 0 moves offset to 20 and keeps going,
        // while a later page of 7 moves it to 27 and ends paging.
        if (isFiltering) {
            offset = result.getCursor();
            finished = result.getHasMore() == 0;
        } else {
            if (result.getList() == null || result.getList().size() < 20) {
                finished = true;
            }
            offset += result.getList() == null ? 0 : result.getList().size();
        }

        // CloudFileFilter reports the kept files in tuple.first and a count in tuple.second, which
        // is added to totalCount.
        CloudFileFilter.filter(resultFiles, false, wasTopChecked, wasBottomChecked, tuple -> {
            if (view == null) {
                return;
            }
            this.view.getActivity().runOnUiThread(() -> {
                totalCount += tuple.second;
                // The pinned root folder is inserted once, before the first non-empty batch of an
                // unfiltered root listing.
                if (!isFiltering && isRoot && files.isEmpty() && !tuple.first.isEmpty()) {
                    files.add(0, createRootFolder());
                }
                // Everything in this page was filtered out, fetch the next one
                if (tuple.first.isEmpty() && !finished) {
                    reload();
                    return;
                }
                files.addAll(tuple.first);
                view.setEmptyVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
                view.hideWaiting();
                view.setErrorVisibility(View.GONE);
                if (loadMore != null) {
                    loadMore.onLoadFinished();
                }
                view.refresh();
            });
        });
    }

    public void setTopChecked(boolean check) {
        ((BaiduCloudView) view).setTopChecked(check);
    }

    /**
     * The index is a grid position and must be below filterNames.length.
     */
    public boolean isSelectedAt(int index) {
        return selectedFlags[index];
    }

    /**
     * The index comes from the tag FolderAdapter set on the label. The flag and the label's
     * selected state flip together, so the grid stays consistent without a refresh.
     */
    public void toggleItem(View sender) {
        int index = (int)sender.getTag(R.id.tag);
        if (isSelectedAt(index)) {
            selectedFlags[index] = false;
            sender.setSelected(false);
        } else {
            selectedFlags[index] = true;
            sender.setSelected(true);
        }
    }

    /**
     * Lowers totalCount by the number of entries the server reported, and removes the first loaded
     * file matching each entry's path. It then ends edit mode and passes the removed fsIds to the
     * shelf DAO.
     */
    private void removeDeleted(FileOperaBean result) {
        if (result == null) {
            return;
        }
        List<FileOperaBean.InfoBean> infos = result.getInfo();
        if (infos == null) {
            return;
        }
        totalCount -= infos.size();
        List<CloudFile> deletes = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (FileOperaBean.InfoBean info : infos) {
            for (CloudFile file : files) {
                if (TextUtils.equals(file.getPath(), info.getPath())) {
                    deletes.add(file);
                    ids.add(String.valueOf(file.getFsId()));
                    break;
                }
            }
        }
        if (!deletes.isEmpty()) {
            files.removeAll(deletes);
            view.setEmptyVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        }
        exitEditMode();
        BookShelfDao.updateCloudBooks(new ArrayList<>(), ids);
    }
}
