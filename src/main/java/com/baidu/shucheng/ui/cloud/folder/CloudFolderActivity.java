/*
 * Lists the contents of one cloud folder, whose path comes from the launching intent. From the
 * list the user can open subfolders, open downloaded books, download files, or select files in an
 * edit mode for batch download or deletion. loadFiles fetches the list through CloudManager, and
 * showFiles hands it to CloudFileAdapter; views are looked up lazily by updateEmptyView and
 * updateViewVisibility the first time any result arrives. Two CloudManager observers drive
 * updates: the task count toggles the transfer icon and releases queued tips, and task states are
 * copied onto matching files. Tip counts queue in pendingTipCounts and play one at a time as fade
 * animations, guarded by tipPending and tipAnimating.
 */
package com.baidu.shucheng.ui.cloud.folder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.cloud.CloudBaseActivity;
import com.baidu.shucheng.ui.cloud.CloudFileHelper;
import com.baidu.shucheng.ui.cloud.CloudManager;
import com.baidu.shucheng.ui.cloud.CloudStatistics;
import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng.ui.cloud.bean.CloudFileBean;
import com.baidu.shucheng.ui.cloud.bean.CloudResponse;
import com.baidu.shucheng.ui.cloud.callback.CloudCallback;
import com.baidu.shucheng.ui.cloud.home.CloudFileAdapter;
import com.baidu.shucheng.ui.cloud.task.TaskState;
import com.baidu.shucheng.ui.cloud.upload.CloudSelectUploadActivity;
import com.baidu.shucheng.ui.cloud.upload.ScheduleActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> Class        : com.baidu.shucheng.ui.cloud.folder.CloudFolderActivity
 * <p> Description : 用来打开文件夹,查看文件夹内的文件
 */
public class CloudFolderActivity extends CloudBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Intent extra keys shared by start and by every read of the intent, so writers and readers
     * stay matched.
     */
    private static String dirPathKey = "dir_path";
    private static String editModeKey = "edit";
    private ListView listView;
    private ConstraintLayout loginContainer;
    private ConstraintLayout noDataContainer;
    private ConstraintLayout retryContainer;
    private Button uploadButton;
    private ConstraintLayout editBottomBar;
    private TextView selectAllButton;
    CloudFileAdapter adapter;
    private Animation fadeInAnimation;
    ImageView uploadIcon;
    TextView scheduleTip;
    /**
     * Set when a tip is queued while the transfer icon is hidden; onTaskCountChanged clears it and
     * starts playback once a nonzero count shows the icon.
     */
    boolean tipPending;
    /**
     * True from a tip animation's start until the queue runs dry or the icon is hidden; it stops
     * queueTip from starting a second animation over a running one.
     */
    boolean tipAnimating;
    /**
     * FIFO of counts to show in the schedule tip, one entry per queued download or upload batch;
     * showNextTip always takes from the front.
     */
    List<Integer> pendingTipCounts = new ArrayList<>();

    public static void start(Context context, String dirPath, boolean edit) {
        Intent intent = new Intent(context, CloudFolderActivity.class);
        intent.putExtra(dirPathKey, dirPath);
        intent.putExtra(editModeKey, edit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_folder);
        initTitleBar();
        loadFiles();
        // Both observers are tied to this activity's lifecycle, and the task-state source is
        // scoped to this folder's path.
        CloudManager.getTaskCount().observe(this, this::onTaskCountChanged);
        CloudManager.getTaskStates(getIntent().getStringExtra(dirPathKey)).observe(this, this::onTaskStatesChanged);
    }

    private void loadFiles() {
        // Opens a non-cancelable waiting dialog, which showFiles or showLoadError hides when the
        // request ends.
        showWaiting(false, 0);
        String dirPath = getIntent().getStringExtra(dirPathKey);
        requestFiles(dirPath, new CloudCallback<CloudFileBean>() {

            @Override
            public void onSuccess(CloudFileBean data) {
                showFiles(data.getFileList());
            }

            @Override
            public void onFail(CloudFileBean data) {
                showLoadError();
            }
        });
    }

    /**
     * 有传输任务时显示任务入口,并播放待显示的提示
     */
    private void onTaskCountChanged(Integer count) {
        // uploadIcon is null until updateEmptyView first runs, so counts delivered before that
        // change nothing.
        if (uploadIcon != null) {
            if (count != null && count != 0) {
                uploadIcon.setVisibility(View.VISIBLE);
                if (!tipAnimating && tipPending) {
                    tipPending = false;
                    // Playback starts 100 ms later through showNextTip, which takes tips from the
                    // front of the queue.
                    uploadIcon.postDelayed(this::showNextTip, 100L);
                }
            } else {
                // With no tasks, the icon hides and every queued or running tip is discarded, so
                // later tips start from an empty queue with both flags false.
                uploadIcon.setVisibility(View.GONE);
                scheduleTip.clearAnimation();
                pendingTipCounts.clear();
                tipPending = false;
                tipAnimating = false;
            }
        }
    }

    /**
     * 把下载任务的状态同步到列表中的文件
     */
    private void onTaskStatesChanged(List<TaskState> states) {
        if (adapter != null && states != null) {
            List<CloudFile> fileList = adapter.getFileList();
            boolean changed = false;
            // Each state updates at most the first file with the same path; files that match no
            // state keep their current state.
            for (TaskState taskState : states) {
                for (CloudFile file : fileList) {
                    if (TextUtils.equals(taskState.path, file.getPath())) {
                        // A completed task marks the file only when its local copy exists. Either
                        // way the loop stops at this file, so a completed task with no local file
                        // leaves the file's old state.
                        if (TextUtils.equals(taskState.state, "已完成")) {
                            String localPath = CloudManager.getLocalPath(taskState.path);
                            if (CloudFileHelper.isFileExists(localPath)) {
                                file.setLocalPath(localPath);
                                file.setOnShelf(true);
                                file.setState("已完成");
                                changed = true;
                            }
                            break;
                        }
                        file.setState(taskState.state);
                        changed = true;
                        break;
                    }
                }
            }
            // The list is redrawn only when at least one file changed.
            if (changed) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showFiles(List<CloudFile> fileList) {
        // A null or empty result still runs updateEmptyView, which creates the adapter through
        // initListView when none exists yet, so the empty view can be shown.
        if (fileList == null || fileList.isEmpty()) {
            if (adapter != null) {
                adapter.setFileList(new ArrayList<>());
                adapter.notifyDataSetChanged();
            }
            updateEmptyView();
            hideWaiting();
        } else {
            if (adapter == null) {
                // The first non-empty result builds the adapter with the edit mode from the
                // launching intent; later loads reuse it and keep whatever mode it has.
                adapter = new CloudFileAdapter(this, new ArrayList<>());
                boolean edit = getIntent().getBooleanExtra(editModeKey, false);
                adapter.setEditMode(edit);
            }

            // The list is installed and the dialog hidden only inside the prepareFiles callback,
            // after the helper has handled the files.
            CloudFileHelper.prepareFiles(fileList, files -> {
                adapter.setFileList(files);
                updateEmptyView();
                adapter.notifyDataSetChanged();
                hideWaiting();
            });
        }
    }

    final void updateEmptyView() {
        // loginContainer doubles as the one-time setup flag: it is null only before the first
        // call, so these lookups and the animation load run once.
        if (loginContainer == null) {
            noDataContainer = (ConstraintLayout) findViewById(R.id.cloud_no_data_container);
            TextView emptyMessage = (TextView) noDataContainer.findViewById(R.id.no_result);
            emptyMessage.setText(R.string.baidu_cloud_folder_msg);
            TextView emptyTipMessage = (TextView) noDataContainer.findViewById(R.id.no_result_msg);
            emptyTipMessage.setVisibility(View.VISIBLE);
            emptyTipMessage.setText(R.string.baidu_cloud_folder_empty_msg);
            loginContainer = (ConstraintLayout) findViewById(R.id.clout_login_cl);
            retryContainer = (ConstraintLayout) findViewById(R.id.cloud_retry_container);
            findViewById(R.id.retry).setOnClickListener(this);
            uploadIcon = (ImageView) findViewById(R.id.cloud_upload_iv);
            uploadIcon.setOnClickListener(this);
            scheduleTip = (TextView) findViewById(R.id.cloud_add_to_schedule);
            fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_add);
        }
        // Runs on every call, after the views are guaranteed to exist.
        updateViewVisibility();
    }

    private void initTitleBar() {
        findViewById(R.id.cloud_folder_back_ib).setOnClickListener(this);
        String dirPath = getIntent().getStringExtra(dirPathKey);
        ((TextView) findViewById(R.id.cloud_folder_title)).setText(getFileName(dirPath));
    }

    private String getFileName(String dirPath) {
        // Takes everything after the last slash, so "/books/novels" gives "novels"; a path with no
        // slash is returned whole, because lastIndexOf gives -1. The path must be non-null.
        return dirPath.substring(dirPath.lastIndexOf("/") + 1, dirPath.length());
    }

    private void requestFiles(String dirPath, CloudCallback<CloudFileBean> callback) {
        CloudManager.requestFileList(dirPath, callback);
    }


    private void updateViewVisibility() {
        // listView is null until the first call, which sets up the list and edit bar before any
        // visibility changes.
        if (listView == null) {
            initViews();
        }

        retryContainer.setVisibility(View.GONE);
        // The retry view is always hidden here. loginContainer shows when the adapter has items,
        // and the no-data view shows otherwise.
        if (adapter.isEmpty()) {
            loginContainer.setVisibility(View.GONE);
            noDataContainer.setVisibility(View.VISIBLE);
        } else {
            loginContainer.setVisibility(View.VISIBLE);
            noDataContainer.setVisibility(View.GONE);
        }

        // Applies the same switch as updateEditBar, but without redrawing the list.
        if (adapter.isEditMode()) {
            uploadButton.setVisibility(View.GONE);
            editBottomBar.setVisibility(View.VISIBLE);
        } else {
            uploadButton.setVisibility(View.VISIBLE);
            editBottomBar.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        initListView();
        initEditBar();
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.cloud_home_list);
        if (adapter == null) {
            adapter = new CloudFileAdapter(this, new ArrayList<>());
            // Mirrors showFiles, so whichever path creates the adapter first applies the intent's
            // edit mode.
            boolean edit = getIntent().getBooleanExtra(editModeKey, false);
            adapter.setEditMode(edit);
        }

        listView.setDrawSelectorOnTop(false);
        listView.setScrollingCacheEnabled(false);
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * 初始化底部操作栏
     */
    private void initEditBar() {
        uploadButton = (Button) findViewById(R.id.cloud_goto_upload_bt);
        uploadButton.setOnClickListener(this);

        editBottomBar = (ConstraintLayout) findViewById(R.id.clout_edit_bottom);
        selectAllButton = (TextView) editBottomBar.findViewById(R.id.cloud_edit_select_all);
        selectAllButton.setOnClickListener(this);
        editBottomBar.findViewById(R.id.cloud_download_bt).setOnClickListener(this);
        editBottomBar.findViewById(R.id.cloud_delete_bt).setOnClickListener(this);
        editBottomBar.findViewById(R.id.cloud_cancel_bt).setOnClickListener(this);

        // Sets the initial visibility of the upload button and edit bar from the adapter's edit
        // mode.
        updateEditBar();
    }


    private void showLoadError() {
        hideWaiting();
        // updateEmptyView runs first so the containers exist; its visibility choices are then
        // overridden so only the retry view shows.
        updateEmptyView();
        loginContainer.setVisibility(View.GONE);
        noDataContainer.setVisibility(View.GONE);
        retryContainer.setVisibility(View.VISIBLE);
    }

    final void showNextTip() {
        // An empty queue ends playback here without touching tipAnimating, which the callers
        // manage.
        if (pendingTipCounts == null || pendingTipCounts.isEmpty()) {
            return;
        }
        // The front count fills the string's format argument. For example, a queue of [3, 1] shows
        // 3 now and leaves [1].
        scheduleTip.setText(getString(R.string.cloud_add_to_schedule, pendingTipCounts.get(0)));
        pendingTipCounts.remove(0);
        scheduleTip.setVisibility(View.VISIBLE);
        // The one fade animation is reused, so each call replaces its listener.
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                scheduleTip.setVisibility(View.VISIBLE);
                tipAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scheduleTip.setVisibility(View.GONE);
                // Chains the next tip only while tips remain and the icon is visible; otherwise
                // playback stops, and a later queueTip can restart it.
                if (pendingTipCounts.isEmpty() || uploadIcon.getVisibility() != View.VISIBLE) {
                    tipAnimating = false;
                } else {
                    showNextTip();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        scheduleTip.startAnimation(fadeInAnimation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is created only once a result is shown, so a resume before any result skips
        // this; returning to this screen later reloads the folder.
        if (this.adapter != null) {
            loadFiles();
            updateEmptyView();
        }

    }

    @Override
    public void onClick(View v) {
        if (UrlUtil.isClickAllowed(200)) {
            switch (v.getId()) {
                case R.id.cloud_folder_back_ib:
                    this.finish();
                    break;
                case R.id.cloud_upload_iv:
                    ScheduleActivity.start(this);
                    break;
                case R.id.cloud_goto_upload_bt:
                    CloudSelectUploadActivity.start(this);
                    break;
                case R.id.cloud_edit_select_all:
                    // The button's selected state, kept by updateSelectAllState, decides whether
                    // this press clears or selects everything.
                    if (selectAllButton.isSelected()) {
                        adapter.clearSelection();
                    } else {
                        adapter.selectAll();
                    }
                    updateSelectAllState();
                    break;
                case R.id.cloud_download_bt:
                    downloadSelected();
                    break;
                case R.id.cloud_delete_bt:
                    confirmDelete();
                    break;
                case R.id.cloud_cancel_bt:
                    // Cancel clears the selection before leaving edit mode.
                    adapter.clearSelection();
                    adapter.setEditMode(false);
                    updateEditBar();
                    break;
                case R.id.retry:
                    // The retry view is hidden before reloading; another failure shows it again
                    // through showLoadError.
                    retryContainer.setVisibility(View.GONE);
                    loadFiles();
                    break;

                default:
                    break;
            }
        }
    }

    private void downloadSelected() {
        List<CloudFile> selectList = adapter.getSelectedList();
        // Both checks return before any state changes, so the selection and edit mode stay as they
        // were.
        if (selectList == null || selectList.isEmpty()) {
            ToastUtil.show(R.string.cloud_no_select);
            return;
        }
        if (!NetworkUtil.isConnected()) {
            ToastUtil.show(R.string.common_message_netConnectFail);
            return;
        }

        List<CloudFile> filesToDownload = new ArrayList<>();
        int imported = 0;
        // Files already on the shelf are counted, not downloaded again. Example: 5 selected with 2
        // on the shelf downloads 3, queues a tip of 3, and shows the third message with 3 and 2.
        for (CloudFile file : selectList) {
            if (file.isOnShelf()) {
                imported++;
            } else {
                filesToDownload.add(file);
            }
        }
        // This count equals filesToDownload.size().
        queueTip(selectList.size() - imported);

        // 单文件下载
        for (CloudFile cloudFile : filesToDownload) {
            CloudManager.download(cloudFile);
        }
        // Picks one of three messages: nothing was imported, nothing needs downloading, or both
        // cases occurred.
        if (imported == 0) {
            ToastUtil.showText(getString(R.string.cloud_download_list_message1, filesToDownload.size()));
        } else if (filesToDownload.size() == 0) {
            ToastUtil.showText(getString(R.string.cloud_download_list_message2, imported));
        } else {
            ToastUtil.showText(getString(R.string.cloud_download_list_message3, filesToDownload.size(), imported));
        }
        // Clears the list returned by getSelectedList directly, then leaves edit mode.
        selectList.clear();
        adapter.setEditMode(false);
        updateEditBar();
    }

    private void queueTip(int size) {
        pendingTipCounts.add(size);
        // Requires uploadIcon, which updateEmptyView sets. While the icon is hidden, the tip waits
        // for onTaskCountChanged; otherwise it plays now, unless an animation is running, in which
        // case that animation's end handler picks it up.
        if (uploadIcon.getVisibility() == View.GONE) {
            tipPending = true;
        } else {
            if (!tipAnimating) {
                showNextTip();
            }
        }
    }

    private void confirmDelete() {
        final List<CloudFile> selectList = adapter.getSelectedList();
        if (selectList == null || selectList.isEmpty()) {
            ToastUtil.show(R.string.cloud_no_select);
            return;
        }
        new AlertDialogBuilder.Builder(this)
                .setTitle(R.string.cloud_delete_title)
                .setMessage(getString(R.string.cloud_delete_message, selectList.size()))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, (dialog, which) -> deleteSelected()).show();

    }

    final void deleteSelected() {
        showWaiting(false, 0);
        // The server delete comes first; the local list changes only in onSuccess.
        CloudManager.delete(adapter.getSelectedList(), new CloudCallback<CloudResponse>() {
            @Override
            public void onSuccess(CloudResponse data) {
                hideWaiting();
                // These removals read the selected list, so they run before the selection is
                // cleared. updateEmptyView then shows the no-data view if the folder became empty,
                // and hides the edit bar.
                adapter.getFileList().removeAll(adapter.getSelectedList());
                adapter.getSelectableList().removeAll(adapter.getSelectedList());
                adapter.clearSelection();
                adapter.setEditMode(false);
                updateEmptyView();
                adapter.notifyDataSetChanged();
                ToastUtil.show(R.string.baidu_cloud_delete_success);
            }

            @Override
            public void onFail(CloudResponse data) {
                hideWaiting();
                // Failure leaves the selection and edit mode untouched.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.show(R.string.common_message_netConnectFail);
                } else {
                    ToastUtil.show(R.string.baidu_cloud_delete_error);
                }
            }


        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (UrlUtil.isClickAllowed(200)) {
            CloudFile file = adapter.getFileList().get(position);
            // A folder opens a new instance of this activity carrying the current edit mode, and
            // this screen's adapter leaves edit mode.
            if (file.getIsdir() == 1) {
                start(this, file.getPath(), adapter.isEditMode());
                adapter.setEditMode(false);
            } else {
                if (adapter.isEditMode()) {
                    // In edit mode, a tap toggles the file in the selection instead of opening or
                    // downloading it.
                    List<CloudFile> selectList = adapter.getSelectedList();
                    if (selectList.contains(file)) {
                        selectList.remove(file);
                    } else {
                        selectList.add(file);
                    }
                    updateSelectAllState();
                } else if (file.isOnShelf()) {
                    ReaderLauncher.openBook(this, file.getLocalPath());
                } else if (TextUtils.isEmpty(file.getState()) || TextUtils.equals(file.getState(), "失败")) {
                    if (!NetworkUtil.isConnected()) {
                        ToastUtil.show(R.string.common_message_netConnectFail);
                    } else {
                        CloudStatistics.onDownloadClick();
                        // A single download queues a tip of 1.
                        queueTip(1);
                        CloudManager.download(file);
                        ToastUtil.show(R.string.cloud_download_message);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first leaves edit mode; only outside edit mode does it reach the default
                // handling.
                if (adapter != null && adapter.isEditMode()) {
                    adapter.setEditMode(false);
                    updateEditBar();
                    handled = true;
                }
                break;
            default:
        }
        if (handled) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A result for request code 101 carries a deleteList of paths whose files get
                // their state cleared; 102 carries an uploadCount, which queues a tip when
                // positive.
                case 101:
                    if (data != null && adapter != null) {
                        ArrayList<String> deleteList = data.getStringArrayListExtra("deleteList");
                        for (CloudFile file : adapter.getFileList()) {
                            if (deleteList.contains(file.getPath())) {
                                file.setState(null);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 102:
                    if (data != null) {
                        int uploadCount = data.getIntExtra("uploadCount", 0);
                        if (uploadCount > 0) {
                            queueTip(uploadCount);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        CloudFile file = adapter.getFileList().get(position);
        // A long press on a file enters edit mode and then reuses onItemClick, which, now in edit
        // mode, toggles that file; folders are ignored. Returning true consumes the long press.
        if (file.getIsdir() != 1) {
            adapter.setEditMode(true);
            updateEditBar();
            onItemClick(parent, v, position, id);
        }

        return true;
    }

    public void updateSelectAllState() {
        List<CloudFile> allList = adapter.getSelectableList();
        List<CloudFile> selectList = adapter.getSelectedList();
        // The button shows as selected when every selectable file is chosen, in any order.
        selectAllButton.setSelected(allList.size() == selectList.size() && selectList.containsAll(allList));
        adapter.notifyDataSetChanged();
    }

    private void updateEditBar() {
        // Switches between the upload button and the edit bar by edit mode, then redraws the list
        // after the mode change.
        if (adapter.isEditMode()) {
            uploadButton.setVisibility(View.GONE);
            editBottomBar.setVisibility(View.VISIBLE);
        } else {
            uploadButton.setVisibility(View.VISIBLE);
            editBottomBar.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }
}
