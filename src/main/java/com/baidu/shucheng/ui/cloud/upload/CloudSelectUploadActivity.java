/*
 * Lists local files that are not yet in the cloud, so the user can pick some and upload them.
 * onCreate builds the views, then loadFiles fetches the cloud file list and loads local paths. It
 * drops each file whose first same-named cloud entry has the same size, and the rest fill
 * SelectUploadAdapter. The adapter's selected-files list is the shared state that item taps, the
 * select-all toggle, refreshState and the upload button all read. Upload hands the selection to
 * CloudManager and finishes, returning the selected count to the caller. A failed fetch shows a
 * retry panel whose button runs loadFiles again.
 */
package com.baidu.shucheng.ui.cloud.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.ui.cloud.CloudFileHelper;
import com.baidu.shucheng.ui.cloud.CloudManager;
import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng.ui.cloud.bean.CloudFileBean;
import com.baidu.shucheng.ui.cloud.callback.CloudCallback;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudSelectUploadActivity extends SlidingBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Opens the picker with request code 102; the caller gets the count in the uploadCount extra
     * when the result is RESULT_OK.
     */
    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CloudSelectUploadActivity.class), 102);
    }


    /**
     * list view
     */
    private ListView listView;

    /**
     * adapter
     */
    SelectUploadAdapter adapter;

    /**
     * 全选
     */
    private TextView selectAllView;

    /**
     * 上传按钮
     */
    private Button uploadButton;

    /**
     * 没有数据
     */
    private ConstraintLayout noDataContainer;

    /**
     * 加载失败
     */
    private ConstraintLayout retryContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_select_upload);
        initViews();
        // initViews must run first, because the loadFiles callbacks use the adapter, listView and
        // state containers that it assigns.
        loadFiles();
    }

    private void loadFiles() {
        showWaiting(false, 0);
        CloudManager.getCloudFileList(new CloudCallback<CloudFileBean>() {
            @Override
            public void onSuccess(CloudFileBean result) {
                // Local paths are only loaded once the cloud list has been turned into CloudFile
                // items, so both lists are ready when the filter runs.
                CloudFileHelper.loadCloudFiles(result.getFileList(), cloudFiles -> CloudFileHelper.loadLocalFilePaths(localPaths -> {
                    List<File> files = new ArrayList<>();
                    for (String path : localPaths) {
                        // Paths that are not regular files, such as directories or files that no
                        // longer exist, are dropped before any matching.
                        File file = new File(path);
                        if (file.isFile()) {
                            // 第一个同名云端文件大小一致时视为已上传
                            boolean uploaded = false;
                            for (Object item : cloudFiles) {
                                CloudFile cloudFile = (CloudFile) item;
                                // Only the first cloud path ending with the local name is checked.
                                // If its size differs, the file counts as not uploaded, even if a
                                // later match has the same size. The name must match a whole path
                                // segment, so "a.txt" does not match ".../ba.txt".
                                String cloudPath = cloudFile.getPath();
                                if (cloudPath.equals(file.getName()) || cloudPath.endsWith("/" + file.getName())) {
                                    uploaded = cloudFile.getSize() == file.length();
                                    break;
                                }
                            }
                            if (!uploaded) {
                                files.add(file);
                            }
                        }
                    }
                    // The empty state is only refreshed after the list is set, because
                    // updateEmptyState decides by adapter.getCount().
                    adapter.setFiles(files);
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    hideWaiting();
                }));
            }

            @Override
            public void onFailure(CloudFileBean result) {
                // A failure leaves the adapter as it was and switches the screen to the retry
                // panel.
                showLoadFailed();
            }
        });
    }

    /**
     * 显示加载失败
     */
    final void showLoadFailed() {
        // updateEmptyState runs first, and the lines after it override its choices. The retry
        // panel therefore wins over the empty panel and the upload button stays hidden, while the
        // select-all label keeps the visibility updateEmptyState gave it.
        hideWaiting();
        updateEmptyState();
        uploadButton.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        noDataContainer.setVisibility(View.GONE);
        retryContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 设置空白状态
     */
    final void updateEmptyState() {
        // The list stays visible even when empty, so its header view still shows above the no-data
        // panel.
        listView.setVisibility(View.VISIBLE);
        if (adapter.getCount() == 0) {
            noDataContainer.setVisibility(View.VISIBLE);
            retryContainer.setVisibility(View.GONE);
            selectAllView.setVisibility(View.GONE);
            uploadButton.setVisibility(View.GONE);
        } else {
            retryContainer.setVisibility(View.GONE);
            noDataContainer.setVisibility(View.GONE);
            selectAllView.setVisibility(View.VISIBLE);
            uploadButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * init view
     */
    private void initViews() {
        initTitleViews();
        initListViews();
    }

    /**
     * init title views
     */
    private void initTitleViews() {
        View backView = findViewById(R.id.cloud_select_upload_back_ib);
        backView.setOnClickListener(this);
        TextView titleView = findViewById(R.id.cloud_upload_title);
        titleView.setText(R.string.baidu_cloud_select_upload_title);
        selectAllView = findViewById(R.id.cloud_select_upload_all);
        selectAllView.setOnClickListener(this);
    }

    /**
     * 初始化 list view
     */
    private void initListViews() {
        listView = findViewById(R.id.cloud_select_upload_list);
        adapter = new SelectUploadAdapter(this);
        listView.setDrawSelectorOnTop(false);
        listView.setScrollingCacheEnabled(false);
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        // The header takes position 0 in the list, which is why onItemClick skips position 0 and
        // subtracts one to index the adapter's files.
        listView.addHeaderView(createHeaderView());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        uploadButton = findViewById(R.id.cloud_do_upload_bt);
        uploadButton.setOnClickListener(this);
        // The button starts at a count of 0, and refreshState rewrites it with the live selection
        // size.
        uploadButton.setText(getString(R.string.baidu_cloud_upload_count, "0"));

        noDataContainer = findViewById(R.id.cloud_no_data_container);
        TextView msg = noDataContainer.findViewById(R.id.no_result);
        msg.setText(R.string.baidu_cloud_select_empty_msg);

        retryContainer = findViewById(R.id.cloud_retry_container);
        findViewById(R.id.retry).setOnClickListener(this);
    }


    /**
     * 创建 header view
     * @return view
     */
    private View createHeaderView() {
        return View.inflate(this, R.layout.cloud_select_header, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cloud_select_upload_back_ib:
                finish();
                break;
            case R.id.cloud_select_upload_all:
                // The label's selected flag, set by refreshState, tracks whether every file is
                // selected, so one tap toggles between all and none.
                if (selectAllView.isSelected()) {
                    adapter.clearSelection();
                } else {
                    adapter.selectAll();
                }
                refreshState();
                break;
            case R.id.cloud_do_upload_bt:
                if (hasSelectedFiles()) {
                    upload();
                    // The screen closes right after the upload is handed to CloudManager, without
                    // waiting for it to finish.
                    finishWithResult();
                } else {
                    ToastUtil.show(R.string.cloud_no_upload_message);
                }
                break;
            case R.id.retry:
                // The retry panel is hidden before loadFiles shows the waiting indicator again.
                retryContainer.setVisibility(View.GONE);
                loadFiles();
            default:
                break;
        }
    }

    private void finishWithResult() {
        // The result is only set when the adapter has items; otherwise the activity finishes with
        // the default canceled result.
        if (adapter != null && !adapter.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("uploadCount", adapter.getSelectedFiles().size());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private boolean hasSelectedFiles() {
        return !adapter.getSelectedFiles().isEmpty();
    }

    /**
     * upload files
     */
    public void upload() {
        CloudManager.upload(adapter.getSelectedFiles());
    }


    public void refreshState() {
        List<File> files = adapter.getFiles();
        List<File> selectedFiles = adapter.getSelectedFiles();
        // Counts are compared. With 3 files and 3 selected the label is marked, and with 3 files
        // and 2 selected it is not; with no files, 0 equals 0, so it is marked too.
        selectAllView.setSelected(files.size() == selectedFiles.size());
        uploadButton.setText(getString(R.string.baidu_cloud_upload_count, selectedFiles.size() + ""));
        // Rows are redrawn so their selection marks follow the updated list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (UrlUtil.canClick(200)) {
            if (position == 0) {
                return;
            }
            File file = adapter.getFiles().get(position - 1);
            List<File> selectedFiles = adapter.getSelectedFiles();
            // The list from getSelectedFiles is changed in place, and refreshState then reads it
            // again for the counts.
            if (selectedFiles.contains(file)) {
                selectedFiles.remove(file);
            } else {
                selectedFiles.add(file);
            }
            refreshState();
        }
    }


}
