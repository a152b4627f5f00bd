/*
 * Shows the user's cloud files in a list when a Baidu access token exists, and a login screen when
 * it doesn't. loadData starts three separate requests (file list, user info, quota) and subscribes
 * to task-count and task-state LiveData. Their callbacks fill the list, the header and the status
 * views, and most paths end in updateViews or an adapter refresh. The list, header and edit bar
 * are built lazily by initListView the first time any fill-in method runs, so a null homeListView
 * marks an unbuilt screen. Edit mode, selection and the file list live in CloudFileAdapter and are
 * read back here to choose which layout and bottom bar show, while download and upload counts pass
 * through a first-in, first-out queue of fade-in tips beside the upload icon.
 */
package com.baidu.shucheng.ui.cloud.home;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.cloud.CloudFileHelper;
import com.baidu.shucheng.ui.cloud.CloudManager;
import com.baidu.shucheng.ui.cloud.CloudStatistics;
import com.baidu.shucheng.ui.cloud.bean.BaiduUserInfoBean;
import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng.ui.cloud.bean.CloudFileBean;
import com.baidu.shucheng.ui.cloud.bean.CloudResponse;
import com.baidu.shucheng.ui.cloud.bean.QuotaBean;
import com.baidu.shucheng.ui.cloud.callback.CloudCallback;
import com.baidu.shucheng.ui.cloud.db.TaskRecord;
import com.baidu.shucheng.ui.cloud.folder.CloudFolderActivity;
import com.baidu.shucheng.ui.cloud.oauth.BaiduAuthManager;
import com.baidu.shucheng.ui.cloud.oauth.JumpBaiduLoginActivity;
import com.baidu.shucheng.ui.cloud.task.TaskState;
import com.baidu.shucheng.ui.cloud.upload.CloudSelectUploadActivity;
import com.baidu.shucheng.ui.cloud.upload.ScheduleActivity;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, item-click and item-long-click listener, so onClick dispatches on view id
 * and the item handlers dispatch on list position.
 */
public class CloudFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Inflated root kept from onViewCreated; the layout and widget lookups in this class start
     * from it.
     */
    ViewGroup rootView;

    private ConstraintLayout noLoginLayout;
    private LinearLayout emptyLayout;
    private ConstraintLayout loginLayout;
    private LinearLayout retryContainer;
    private Button gotoUploadButton;
    private ConstraintLayout editBottomLayout;
    private ProgressBar loadingProgress;
    private TextView selectAllButton;

    private ListView homeListView;
    ImageView uploadImageView;
    CloudFileAdapter fileAdapter;
    TextView scheduleTextView;
    private Animation fadeAnimation;

    /**
     * Set when a tip is queued while the upload icon is hidden; onTaskCountChanged starts the
     * queue once the icon becomes visible again.
     */
    boolean pendingScheduleTip;
    /**
     * True from the fade animation's start until the queue runs dry, so showScheduleTip does not
     * start a second tip over a running one.
     */
    boolean scheduleTipShowing;
    /**
     * Counts waiting to be shown as tips, oldest first; showNextScheduleTip removes the head each
     * time it starts a tip.
     */
    List<Integer> scheduleQueue = new ArrayList<Integer>();
    /**
     * Held as fields so that loadData can remove the very same instances before observing again.
     */
    private final Observer<Integer> taskCountObserver = count -> onTaskCountChanged(count);
    private final Observer<List<TaskState>> taskStatesObserver = states -> onTaskStatesChanged(states);
    /** getTaskStates makes a new LiveData each call, so the one observed is kept for removeObserver. */
    private final LiveData<List<TaskState>> taskStates = CloudManager.getTaskStates("/apps/pandaReader");
    /**
     * Inserts a newly uploaded file at the index the adapter chooses when the broadcast arrives
     * while logged in. It is registered in onResume and unregistered in onPause, so broadcasts
     * sent while paused are not received. The null adapter check skips broadcasts that arrive
     * before the list exists, and any exception is printed and dropped.
     */
    private BroadcastReceiver uploadSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!TextUtils.isEmpty(BaiduAuthManager.getInstance().getAccessToken()) && fileAdapter != null) {
                    CloudFile cloudFile = (CloudFile) intent.getSerializableExtra("upload_file");
                    if (cloudFile != null) {
                        // The insert comes before updateViews so that a list which was empty
                        // switches from the empty layout to the list layout.
                        fileAdapter.insertFile(fileAdapter.getInsertIndex(), cloudFile);
                        updateViews();
                        fileAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cloud, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = (ViewGroup) view;
        // The views are looked up before loadData, because showLoading and the later layout
        // switches use them.
        initViews();

        loadData();
        // This runs right after loadData has started its requests. With a token the progress bar
        // is visible, so updateViews takes its loading branch and shows the list layout with both
        // bottom bars hidden.
        refreshLoginState();
    }

    /**
     * Fetches only the views that every state needs; the list, header and edit-bar views wait for
     * initListView.
     */
    private void initViews() {
        noLoginLayout = rootView.findViewById(R.id.cloud_no_login_cl);
        emptyLayout = rootView.findViewById(R.id.cloud_empty);
        loginLayout = rootView.findViewById(R.id.clout_login_cl);
        retryContainer = rootView.findViewById(R.id.retry_container);
        loadingProgress = rootView.findViewById(R.id.cloud_loading_progress);
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(uploadSuccessReceiver,
                new IntentFilter("upload_success"));
        // An adapter exists only after updateViews or updateFileList has run while logged in. This
        // reloads returning users and also notices a token that has been cleared in the meantime.
        if (fileAdapter != null) {
            loadData();
            refreshLoginState();
        }
    }

    public void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(uploadSuccessReceiver);
    }

    /**
     * Does nothing without an access token. With one, it empties the current list, shows progress,
     * and starts the file, user-info and quota requests, each handled by its own callback.
     * Failures of the user-info and quota requests are ignored.
     */
    private void loadData() {
        if (!TextUtils.isEmpty(BaiduAuthManager.getInstance().getAccessToken())) {
            CloudManager.init();
            showLoading();

            // Clearing first keeps rows from a previous load from showing behind the progress bar.
            if (fileAdapter != null) {
                fileAdapter.clearData();
                fileAdapter.notifyDataSetChanged();
            }
            requestFiles(new CloudCallback<CloudFileBean>() {
                @Override
                public void onSuccess(CloudFileBean filesResponse) {
                    // Progress is hidden before updateFileList so that its updateViews call takes
                    // the non-loading branch and can pick the empty or the list layout.
                    hideLoading();
                    updateFileList(filesResponse.getFileList());
                }

                @Override
                public void onFailure(CloudFileBean errorResponse) {
                    // showRetry hides every other layout and leaves only the retry control.
                    hideLoading();
                    showRetry();
                }
            });

            CloudManager.requestUserInfo(new CloudCallback<BaiduUserInfoBean>() {
                @Override
                public void onSuccess(BaiduUserInfoBean userInfoResponse) {
                    updateUserInfo(userInfoResponse);
                }

                @Override
                public void onFailure(BaiduUserInfoBean errorResponse) {
                }
            });

            CloudManager.requestQuota(new CloudCallback<QuotaBean>() {
                @Override
                public void onSuccess(QuotaBean quotaResponse) {
                    updateQuota(quotaResponse);
                }

                @Override
                public void onFailure(QuotaBean errorResponse) {

                }
            });

            // Removing before observing keeps one registration per observer, even though loadData
            // runs again on resume, on retry and after a login result.
            CloudManager.getTaskCount().removeObserver(taskCountObserver);
            CloudManager.getTaskCount().observe(getHostActivity(), taskCountObserver);

            taskStates.removeObserver(taskStatesObserver);
            taskStates.observe(getHostActivity(), taskStatesObserver);
        }
    }

    /**
     * A non-zero count shows the upload icon and, 100 ms later, starts any tip that was queued
     * while the icon was hidden. A null or zero count hides the icon, stops the current tip and
     * drops the queue and both flags, so stale tips never play later. Nothing happens until
     * setupListView has found the icon.
     */
    private void onTaskCountChanged(Integer count) {
        if (uploadImageView != null) {
            if (count != null && count.intValue() != 0) {
                uploadImageView.setVisibility(View.VISIBLE);
                if (!scheduleTipShowing && pendingScheduleTip) {
                    pendingScheduleTip = false;
                    uploadImageView.postDelayed(() -> showNextScheduleTip(), 100L);
                }
            } else {
                uploadImageView.setVisibility(View.GONE);
                scheduleTextView.clearAnimation();
                scheduleQueue.clear();
                pendingScheduleTip = false;
                scheduleTipShowing = false;
            }
        }
    }

    /**
     * Copies each task's state onto the first listed file with the same path. A task in the
     * finished state also records the local path and marks the file as on the shelf, but only when
     * CloudFileHelper reports that path exists; otherwise that file is left unchanged. The adapter
     * is notified only if some file changed, and the work grows with the number of states times
     * the number of files.
     */
    private void onTaskStatesChanged(List<TaskState> states) {
        if (fileAdapter != null && states != null) {
            List<CloudFile> files = fileAdapter.getFileList();
            boolean changed = false;
            for (TaskState taskState : states) {
                for (CloudFile cloudFile : files) {
                    if (TextUtils.equals(taskState.path, cloudFile.getPath())) {
                        if (TextUtils.equals(taskState.state, "已完成")) {
                            String localPath = CloudManager.getLocalPath(taskState.path);
                            if (CloudFileHelper.isFileExists(localPath)) {
                                cloudFile.setLocalPath(localPath);
                                cloudFile.setOnShelf(true);
                                cloudFile.setState("已完成");
                                changed = true;
                            }
                            // The break ends the scan at the first matching file even when the
                            // local file is missing, so the plain state copy below never runs for
                            // a finished task.
                            break;
                        }
                        cloudFile.setState(taskState.state);
                        changed = true;
                        break;
                    }
                }
            }
            if (changed) {
                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    private void requestFiles(CloudCallback<CloudFileBean> callback) {
        CloudManager.requestFileList(callback);
    }

    /**
     * A null or empty list only refreshes the layouts, which shows the empty layout because the
     * adapter then holds no rows. Otherwise CloudFileHelper matches the files against local
     * copies, and the adapter is filled from its callback.
     */
    private void updateFileList(List<CloudFile> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            updateViews();
        } else {
            if (fileAdapter == null) {
                // If no earlier updateViews made an adapter, one is created with this list;
                // setData in the callback replaces the contents either way.
                fileAdapter = new CloudFileAdapter(getHostActivity(), fileList);
            }

            CloudFileHelper.matchLocalFiles(fileList, files -> {
                fileAdapter.setData(files);
                updateViews();
                fileAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * The token is the only login signal here: an empty token shows the login screen, and anything
     * else shows the list or the empty screen.
     */
    private void refreshLoginState() {
        if (TextUtils.isEmpty(BaiduAuthManager.getInstance().getAccessToken())) {
            showLoginView();
        } else {
            updateViews();
        }
    }

    /**
     * The login button listener is attached here, each time the login screen is shown, rather than
     * in initViews.
     */
    private void showLoginView() {
        noLoginLayout.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.cloud_login_bt).setOnClickListener(this);

        emptyLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.GONE);
        retryContainer.setVisibility(View.GONE);
    }

    public static CloudFragment newInstance() {
        return new CloudFragment();
    }

    private View createHeaderView() {
        return View.inflate(getHostActivity(), R.layout.cloud_header, null);
    }

    /**
     * Builds the list screen on first use, then hides the login and retry views. When progress is
     * hidden, an empty adapter shows the empty layout and a non-empty one shows the list layout,
     * and edit mode picks the edit bar over the upload button. While loading, the list layout
     * shows with both bars hidden. initViews must already have run.
     */
    final void updateViews() {
        if (homeListView == null) {
            initListView();
        }

        noLoginLayout.setVisibility(View.GONE);
        retryContainer.setVisibility(View.GONE);

        if (loadingProgress.getVisibility() == View.GONE) {
            if (fileAdapter.isEmpty()) {
                loginLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                loginLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }

            if (fileAdapter.isEditMode()) {
                gotoUploadButton.setVisibility(View.GONE);
                editBottomLayout.setVisibility(View.VISIBLE);
            } else {
                gotoUploadButton.setVisibility(View.VISIBLE);
                editBottomLayout.setVisibility(View.GONE);
            }
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            gotoUploadButton.setVisibility(View.GONE);
            editBottomLayout.setVisibility(View.GONE);
        }
    }

    private void updateUserInfo(BaiduUserInfoBean userInfoResponse) {
        if (homeListView == null) {
            initListView();
        }
        // The name is also stored in BaiduAuthManager, and setupEmptyView reads it from there when
        // the views are next built.
        BaiduAuthManager.getInstance().setUserName(userInfoResponse.getUserName());

        // The name and avatar views are set twice, once looked up inside the empty layout and once
        // from the root, so both the empty screen and the other copy show the same user.
        LinearLayout emptyView = rootView.findViewById(R.id.cloud_empty);
        ((TextView) emptyView.findViewById(R.id.cloud_user_name)).setText(userInfoResponse.getUserName());
        ((TextView) rootView.findViewById(R.id.cloud_user_name)).setText(userInfoResponse.getUserName());
        // The portrait id is appended to a fixed portrait URL; the callback skips a null drawable
        // and a root that has been cleared.
        new ImageLoader().loadImage(-1, null,
                "http://tb.himg.baidu.com/sys/portraitn/item/" + userInfoResponse.getPortrait(), 0, 0,
                (index, drawable, url) -> {
                    if (drawable != null && rootView != null) {
                        ((RoundImageView) emptyView.findViewById(R.id.cloud_avatar)).setImageDrawable(drawable);
                        ((RoundImageView) rootView.findViewById(R.id.cloud_avatar)).setImageDrawable(drawable);
                    }
                });
    }

    /**
     * Shows usage as used/total, with each side formatted by UrlUtil.formatSize, in both copies of
     * the size label.
     */
    private void updateQuota(QuotaBean quotaResponse) {
        if (homeListView == null) {
            initListView();
        }

        String size = UrlUtil.formatSize(quotaResponse.getUsed()) +
                "/" + UrlUtil.formatSize(quotaResponse.getQuota());
        ((TextView) ((LinearLayout) rootView.findViewById(R.id.cloud_empty))
                .findViewById(R.id.cloud_size)).setText(size);
        ((TextView) rootView.findViewById(R.id.cloud_size)).setText(size);
    }

    /**
     * Its callers run it only while homeListView is null, which keeps it to one run per view; a
     * second run would add a second header.
     */
    private void initListView() {
        setupListView();
        setupEmptyView();
        setupEditBottom();
    }

    private void setupListView() {
        homeListView = rootView.findViewById(R.id.cloud_home_list);
        // The header takes list position 0, which is why the item handlers subtract one from the
        // position.
        homeListView.addHeaderView(createHeaderView());

        // Creates an empty adapter when no file response has arrived yet, so that updateViews can
        // read isEmpty and isEditMode.
        if (fileAdapter == null) {
            fileAdapter = new CloudFileAdapter(getHostActivity(), new ArrayList<CloudFile>());
        }

        homeListView.setDrawSelectorOnTop(false);
        homeListView.setScrollingCacheEnabled(false);
        homeListView.setDividerHeight(0);
        homeListView.setFadingEdgeLength(0);
        homeListView.setOnItemClickListener(this);
        homeListView.setOnItemLongClickListener(this);
        homeListView.setAdapter(fileAdapter);

        rootView.findViewById(R.id.cloud_upload_bt).setOnClickListener(this);

        uploadImageView = rootView.findViewById(R.id.cloud_upload_iv);
        uploadImageView.setOnClickListener(this);
        scheduleTextView = rootView.findViewById(R.id.cloud_add_to_schedule);
        // Loaded once; showNextScheduleTip reuses this animation and replaces its listener for
        // each tip.
        fadeAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.fade_add);
    }


    /**
     * Wires both copies of the logout and detail controls and fills both copies of the name and
     * avatar, matching the pairs that updateUserInfo updates.
     */
    private void setupEmptyView() {
        LinearLayout emptyView = rootView.findViewById(R.id.cloud_empty);
        emptyView.findViewById(R.id.cloud_logout).setOnClickListener(this);
        rootView.findViewById(R.id.cloud_logout).setOnClickListener(this);
        emptyView.findViewById(R.id.cloud_detail).setOnClickListener(this);
        rootView.findViewById(R.id.cloud_detail).setOnClickListener(this);

        String username = BaiduAuthManager.getInstance().getUserName();
        ((TextView) emptyView.findViewById(R.id.cloud_user_name)).setText(username);
        ((TextView) rootView.findViewById(R.id.cloud_user_name)).setText(username);

        ((RoundImageView) emptyView.findViewById(R.id.cloud_avatar)).setType(0);
        ((RoundImageView) rootView.findViewById(R.id.cloud_avatar)).setType(0);
    }

    /**
     * Finds the upload button and the edit bar that updateViews and updateEditMode switch between,
     * and wires the select-all, download, delete and cancel controls.
     */
    private void setupEditBottom() {
        gotoUploadButton = rootView.findViewById(R.id.cloud_goto_upload_bt);
        gotoUploadButton.setOnClickListener(this);

        editBottomLayout = rootView.findViewById(R.id.clout_edit_bottom);
        selectAllButton = editBottomLayout.findViewById(R.id.cloud_edit_select_all);
        selectAllButton.setOnClickListener(this);
        editBottomLayout.findViewById(R.id.cloud_download_bt).setOnClickListener(this);
        editBottomLayout.findViewById(R.id.cloud_delete_bt).setOnClickListener(this);
        editBottomLayout.findViewById(R.id.cloud_cancel_bt).setOnClickListener(this);
    }

    /**
     * Looks the layouts up by id again instead of using the cached fields; they are the same
     * views.
     */
    private void showRetry() {
        rootView.findViewById(R.id.cloud_no_login_cl).setVisibility(View.GONE);
        rootView.findViewById(R.id.clout_login_cl).setVisibility(View.GONE);
        rootView.findViewById(R.id.cloud_empty).setVisibility(View.GONE);

        rootView.findViewById(R.id.retry_container).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.retry).setOnClickListener(this);
    }

    /**
     * Takes the oldest queued count, shows it in the tip text and plays the fade animation. When
     * the animation ends, the tip hides, and the next count plays if any remain and the upload
     * icon is still visible; otherwise scheduleTipShowing is cleared. For example, the queue [3,
     * 1] plays 3, then 1, then stops. An empty queue does nothing.
     */
    final void showNextScheduleTip() {
        if (scheduleQueue != null && !scheduleQueue.isEmpty()) {
            scheduleTextView.setText(getString(R.string.cloud_add_to_schedule, scheduleQueue.get(0)));
            scheduleQueue.remove(0);
            scheduleTextView.setVisibility(View.VISIBLE);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scheduleTextView.setVisibility(View.VISIBLE);
                    scheduleTipShowing = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scheduleTextView.setVisibility(View.GONE);
                    if (!scheduleQueue.isEmpty() && uploadImageView.getVisibility() == View.VISIBLE) {
                        showNextScheduleTip();
                    } else {
                        scheduleTipShowing = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            scheduleTextView.startAnimation(fadeAnimation);
        }
    }

    /**
     * Cancels every stored task record and then clears the records; both steps run inside the
     * query callback, so clearing waits until the records have been read.
     */
    private void clearCloudCache() {
        CloudManager.queryRecords(records -> {
            cancelRecordTasks(records);
            CloudManager.clearRecords();
        });
    }

    /**
     * Any record whose type is not exactly "upload" is cancelled as a download.
     */
    private void cancelRecordTasks(List<TaskRecord> records) {
        for (TaskRecord record : records) {
            if (TextUtils.equals(record.getType(), "upload")) {
                CloudManager.cancelUploadTask(record);
            } else {
                CloudManager.cancelDownloadTask(record);
            }
        }
    }

    /**
     * Every result other than OK is ignored. Code 100, the one the login button uses, reloads the
     * data. Code 101 clears the state of each listed file whose path is in the returned delete
     * list. Code 102 queues a tip for a positive upload count.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 100:
                loadData();
                break;

            case 101:
                if (data != null && fileAdapter != null) {
                    ArrayList<String> deletedFiles = data.getStringArrayListExtra("deleteList");
                    for (CloudFile cloudFile : fileAdapter.getFileList()) {
                        if (deletedFiles.contains(cloudFile.getPath())) {
                            // With a null state, onItemClick will start a fresh download for this
                            // file.
                            cloudFile.setState(null);
                        }
                    }
                    fileAdapter.notifyDataSetChanged();
                }
                break;
            case 102:
                if (data != null) {
                    int count = data.getIntExtra("uploadCount", 0);
                    if (count > 0) {
                        showScheduleTip(count);
                    }
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Drops the click when UrlUtil.isClickAllowed(200) refuses it, which throttles repeated
        // taps.
        if (!UrlUtil.isClickAllowed(200)) {
            return;
        }
        switch (v.getId()) {
            case R.id.cloud_upload_iv:
                ScheduleActivity.start(getHostActivity());
                break;

            case R.id.cloud_upload_bt:
            case R.id.cloud_goto_upload_bt:
                CloudStatistics.onUploadClick();
                CloudSelectUploadActivity.start(getHostActivity());
                break;

            case R.id.cloud_edit_select_all:
                // The button's selected state, kept up to date by updateSelectAll, tells whether
                // everything is already selected, so each press toggles between all and none.
                if (selectAllButton.isSelected()) {
                    fileAdapter.clearSelection();
                } else {
                    fileAdapter.selectAll();
                }
                updateSelectAll();
                break;

            case R.id.cloud_download_bt:
                downloadSelected();
                break;

            case R.id.cloud_delete_bt:
                confirmDelete();
                break;

            case R.id.cloud_cancel_bt:
                fileAdapter.clearSelection();
                fileAdapter.setEditMode(false);
                updateEditMode();
                break;

            case R.id.cloud_logout:
                showLogoutDialog();
                break;

            case R.id.cloud_detail:
                getHostActivity().startActivity(new Intent(getHostActivity(), CloudDetailActivity.class));
                break;

            case R.id.retry:
                // Retry hides its own view first; loadData then shows progress, and another
                // failure brings the retry view back through showRetry.
                retryContainer.setVisibility(View.GONE);
                loadData();
                break;

            case R.id.cloud_login_bt:
                // Request code 100 matches the reload case in onActivityResult.
                getHostActivity().startActivityForResult(new Intent(getHostActivity(), JumpBaiduLoginActivity.class), 100);
                break;
        }
    }

    /**
     * Back in edit mode clears the selection, leaves edit mode and consumes the key. Every other
     * key, and back outside edit mode, goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (fileAdapter != null && fileAdapter.isEditMode()) {
                    fileAdapter.clearSelection();
                    fileAdapter.setEditMode(false);
                    updateEditMode();
                    flag = true;
                }
            }
            break;
            default:
                break;
        }
        if (flag) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    private void showLogoutDialog() {
        new AlertDialogBuilder.Builder(getHostActivity())
                .setTitle(R.string.cloud_logout_title)
                .setMessage(R.string.cloud_logout_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.baidu_cloud_logout, (dialog, which) -> doLogout())
                .show();
    }

    /**
     * Cookies, auth state and CloudManager are reset before the task records are cancelled and
     * cleared. refreshLoginState comes last, so it shows the login screen when the token now reads
     * empty.
     */
    final void doLogout() {
        CookieManager.getInstance().removeAllCookie();
        BaiduAuthManager.getInstance().logout();
        CloudManager.reset();
        clearCloudCache();
        refreshLoginState();
    }

    /**
     * Warns and stops when nothing is selected or there is no network. Otherwise it skips files
     * already on the shelf, downloads the rest and reports the split in one toast. For example, 5
     * selected with 2 on the shelf queues a tip of 3, starts 3 downloads and shows the third
     * message with 3 and 2. With 2 selected and both on the shelf, no tip is queued and the second
     * message shows 2.
     */
    private void downloadSelected() {
        List<CloudFile> selectedFiles = fileAdapter.getSelectedFiles();
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            ToastUtil.showToast(R.string.cloud_no_select);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.common_message_netConnectFail);
            return;
        }
        int ignoredCount = 0;
        List<CloudFile> filesToDownload = new ArrayList<>();
        for (CloudFile cloudFile : selectedFiles) {
            if (cloudFile.isOnShelf()) {
                ignoredCount += 1;
            } else {
                filesToDownload.add(cloudFile);
            }
        }
        if (!filesToDownload.isEmpty()) {
            // selectedFiles.size() - ignoredCount equals filesToDownload.size() here.
            showScheduleTip(selectedFiles.size() - ignoredCount);
        }
        for (CloudFile downloadFile : filesToDownload) {
            CloudManager.download(downloadFile);
        }
        if (ignoredCount == 0) {
            ToastUtil.showToast(getString(R.string.cloud_download_list_message1, filesToDownload.size()));
        } else {
            if (filesToDownload.size() == 0) {
                ToastUtil.showToast(getString(R.string.cloud_download_list_message2, ignoredCount));
            } else {
                ToastUtil.showToast(getString(R.string.cloud_download_list_message3, filesToDownload.size(), ignoredCount));
            }
        }
        // Clears the selected list in place, the same list that onItemClick edits, and then leaves
        // edit mode.
        selectedFiles.clear();
        fileAdapter.setEditMode(false);
        updateEditMode();
    }

    /**
     * Queues a count. While the upload icon is hidden, the tip waits for onTaskCountChanged to
     * show the icon; while another tip is playing, that animation's end handler picks it up.
     * setupListView must already have found the icon.
     */
    private void showScheduleTip(int count) {
        scheduleQueue.add(count);
        if (uploadImageView.getVisibility() == View.GONE) {
            pendingScheduleTip = true;
            return;
        }
        if (!scheduleTipShowing) {
            showNextScheduleTip();
        }
    }

    /**
     * Asks for confirmation with the selected count in the message; only the positive button calls
     * deleteSelected.
     */
    private void confirmDelete() {
        List<CloudFile> selectedFiles = fileAdapter.getSelectedFiles();
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            ToastUtil.showToast(R.string.cloud_no_select);
            return;
        }

        new AlertDialogBuilder.Builder(getHostActivity())
                .setTitle(R.string.cloud_delete_title)
                .setMessage(getString(R.string.cloud_delete_message, selectedFiles.size()))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, (dialog, which) -> deleteSelected())
                .show();
    }

    /**
     * Sends the current selection to CloudManager.deleteFiles. On success the same files are
     * removed from both the full and the selectable lists before the selection is cleared, because
     * the removal reads the selection. Progress is hidden first so that refreshLoginState's
     * updateViews can show the empty layout if nothing is left. On failure the list is kept and
     * the toast depends on the network state.
     */
    final void deleteSelected() {
        showLoading();
        CloudManager.deleteFiles(fileAdapter.getSelectedFiles(), new CloudCallback<CloudResponse>() {
            @Override
            public void onSuccess(CloudResponse deleteResponse) {
                hideLoading();
                fileAdapter.getFileList().removeAll(fileAdapter.getSelectedFiles());
                fileAdapter.getSelectableFiles().removeAll(fileAdapter.getSelectedFiles());
                fileAdapter.clearSelection();
                fileAdapter.setEditMode(false);
                refreshLoginState();
                fileAdapter.notifyDataSetChanged();
                ToastUtil.showToast(R.string.baidu_cloud_delete_success);
            }

            @Override
            public void onFailure(CloudResponse errorResponse) {
                hideLoading();
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showToast(R.string.common_message_netConnectFail);
                } else {
                    ToastUtil.showToast(R.string.baidu_cloud_delete_error);
                }
            }
        });
    }

    /**
     * Position 0 is the header, so position 3 maps to file index 2. A folder opens
     * CloudFolderActivity and returns, and in edit mode a click toggles the file's selection.
     * Otherwise an on-shelf file opens in the reader, and a file with any state other than empty
     * or the one literal is left alone. The rest start a download with a one-file tip once the
     * network check passes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!UrlUtil.isClickAllowed(200)) {
            return;
        }

        // position 0 is the list header
        if (position == 0) {
            return;
        }

        CloudFile cloudFile = fileAdapter.getFileList().get(position - 1);
        if (cloudFile.getIsdir() == 1) {
            CloudFolderActivity.start(getHostActivity(), cloudFile.getPath(), fileAdapter.isEditMode());
            // The folder screen receives the current edit mode before it is turned off here.
            fileAdapter.setEditMode(false);
            return;
        }

        if (fileAdapter.isEditMode()) {
            List<CloudFile> selectedFiles = fileAdapter.getSelectedFiles();
            if (selectedFiles.contains(cloudFile)) {
                selectedFiles.remove(cloudFile);
            } else {
                selectedFiles.add(cloudFile);
            }
            updateSelectAll();
            return;
        }

        if (cloudFile.isOnShelf()) {
            ReaderLauncher.open(getHostActivity(), cloudFile.getLocalPath());
            return;
        }

        // Any non-empty state other than this literal blocks a new download; an empty state or
        // this literal lets the download go ahead.
        if (!TextUtils.isEmpty(cloudFile.getState()) && !TextUtils.equals(cloudFile.getState(), "失败")) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.common_message_netConnectFail);
            return;
        }

        CloudStatistics.onDownloadClick();
        showScheduleTip(1);
        CloudManager.download(cloudFile);
        ToastUtil.showToast(R.string.cloud_download_message);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases CloudFileHelper when the view is torn down, after the base class teardown.
        CloudFileHelper.release();
    }

    /**
     * A long press on the header is not consumed, and one on a folder is consumed without entering
     * edit mode. Any other file switches on edit mode and is passed to onItemClick, which then
     * toggles it into the selection, subject to that method's click throttle.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            return false;
        }

        CloudFile cloudFile = fileAdapter.getFileList().get(position - 1);
        if (cloudFile.getIsdir() == 1) {
            return true;
        }

        fileAdapter.setEditMode(true);
        updateEditMode();
        onItemClick(parent, view, position, id);
        return true;
    }


    /**
     * Select-all shows as selected exactly when the selected and selectable counts match, for
     * example 4 of 4, and also 0 of 0. Only the counts are compared, not the contents.
     */
    public void updateSelectAll() {
        List<CloudFile> allFiles = fileAdapter.getSelectableFiles();
        List<CloudFile> selectedFiles = fileAdapter.getSelectedFiles();
        selectAllButton.setSelected(selectedFiles.size() == allFiles.size());
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Performs the same bar switch as updateViews but without the layout or loading checks; the
     * adapter and the edit-bar views must already exist.
     */
    private void updateEditMode() {
        if (fileAdapter.isEditMode()) {
            gotoUploadButton.setVisibility(View.GONE);
            editBottomLayout.setVisibility(View.VISIBLE);
        } else {
            gotoUploadButton.setVisibility(View.VISIBLE);
            editBottomLayout.setVisibility(View.GONE);
        }
        fileAdapter.notifyDataSetChanged();
    }

}
