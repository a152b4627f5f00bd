/*
 * Shows the upload and download progress list, and lets the user retry failed items or delete
 * items. onCreate wires the back button and asks CloudManager to load schedules. The callback
 * creates or refreshes ScheduleAdapter, while refreshEmptyState builds the list views on first use
 * and switches between the list and a no-data panel. Tapping a failed item retries it when the
 * network is up, and a long press asks for confirmation before deleting. Ids of deleted downloads
 * are collected in deleteList and returned to the caller when the screen closes by the back button
 * or back key.
 */
package com.baidu.shucheng.ui.cloud.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.ui.cloud.CloudBaseActivity;
import com.baidu.shucheng.ui.cloud.CloudManager;
import com.baidu.shucheng.ui.cloud.db.ScheduleEntity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

import java.util.ArrayList;

/**
 * ScheduleActivity
 * 上传下载进度界面
 */
public class ScheduleActivity extends CloudBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static void start(Activity activity) {
        // Uses request code 101; the caller gets deleted download ids in the deleteList extra only
        // when the result is RESULT_OK.
        activity.startActivityForResult(new Intent(activity, ScheduleActivity.class), 101);
    }


    /**
     * list view
     */
    private ListView listView;

    /**
     * adapter
     */
    ScheduleAdapter adapter;

    /**
     * 没有数据
     */
    private ConstraintLayout noDataContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_schedule);
        initBackButton();
        loadSchedules();
    }

    private void loadSchedules() {
        showWaiting(false, 0);
        CloudManager.getInstance().loadSchedules(this, schedules -> {
            // The first non-null callback creates the adapter and hides the waiting indicator;
            // later callbacks only swap data into the existing adapter.
            if (schedules != null) {
                if (adapter == null) {
                    adapter = new ScheduleAdapter(this, schedules);
                    hideWaiting();
                } else {
                    adapter.setData(schedules);
                }
                refreshEmptyState();
                adapter.notifyDataSetChanged();
            } else {
                // With null schedules, refreshEmptyState still runs; initViews then creates an
                // empty adapter, so the no-data panel is shown.
                refreshEmptyState();
                hideWaiting();
            }
        });
    }

    /**
     * 设置空白状态
     */
    final void refreshEmptyState() {
        // listView is only assigned in initViews, so the first call here builds the views and
        // attaches the adapter that loadSchedules created.
        if (listView == null) {
            initViews();
        }
        if (adapter.isEmpty()) {
            listView.setVisibility(View.GONE);
            noDataContainer.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noDataContainer.setVisibility(View.GONE);
        }
    }

    private void initBackButton() {
        View backBt = findViewById(R.id.cloud_schedule_back_ib);
        backBt.setOnClickListener(this);
    }


    private void initViews() {
        noDataContainer = findViewById(R.id.cloud_no_data_container);
        TextView msg = noDataContainer.findViewById(R.id.no_result);
        msg.setText(R.string.baidu_cloud_schedule_msg);

        listView = findViewById(R.id.cloud_schedule_list);
        if (adapter == null) {
            adapter = new ScheduleAdapter(this);
        }
        listView.setDrawSelectorOnTop(false);
        listView.setScrollingCacheEnabled(false);
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter stays null until the first load callback, so a resume before data arrives
        // refreshes nothing.
        if (adapter != null) {
            refreshEmptyState();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (UrlUtil.canClick(200)) {
            int id = v.getId();
            switch (id) {
                case R.id.cloud_schedule_back_ib:
                    finishWithDeleteResult();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With no adapter yet, the back key goes to the default handling; otherwise the
                // screen finishes with its delete result and the key is consumed.
                result = adapter == null;
                if (!result) {
                    finishWithDeleteResult();
                }
                return !result || super.onKeyDown(keyCode, event);
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithDeleteResult() {
        if (deleteList != null && !deleteList.isEmpty()) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("deleteList", deleteList);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (UrlUtil.canClick(200)) {
            // The list has no header, so position indexes the adapter directly.
            ScheduleEntity schedule = (ScheduleEntity) adapter.getItem(position);
            // 上传或下载失败
            boolean failed = TextUtils.equals("失败", schedule.getStatus());
            if (failed) {
                // Only failed items react to taps, and only when the network is available. The
                // type picks an upload or a download retry, and any type other than upload is
                // treated as a download.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.show(R.string.common_message_netConnectFail);
                } else {
                    if (TextUtils.equals(schedule.getType(), "upload")) {
                        CloudManager.retryUpload(schedule);
                    } else {
                        CloudManager.retryDownload(schedule);
                    }
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (UrlUtil.canClick(200)) {
            ScheduleEntity schedule = (ScheduleEntity) adapter.getItem(position);
            confirmDelete(schedule);
        }
        // Always returns true, so the long press is consumed and no item click follows it.
        return true;
    }

    private void confirmDelete(final ScheduleEntity schedule) {
        new AlertDialogBuilder.Builder(this)
                .setTitle(R.string.delete_hint)
                .setMessage(R.string.hint_deletebook)
                .setPositiveButton(R.string.common_btn_confirm, (dialog, which) -> deleteItem(schedule))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                }).create().show();
    }


    /**
     * delete schedule
     *
     * @param schedule {@link ScheduleEntity}
     */
    final void deleteItem(final ScheduleEntity schedule) {
        // Only download deletions are recorded in deleteList, so removed uploads are not reported
        // back to the caller.
        if (TextUtils.equals(schedule.getType(), "upload")) {
            CloudManager.deleteUpload(schedule);
        } else {
            if (deleteList == null) {
                deleteList = new ArrayList<>();
            }
            deleteList.add(schedule.getId());
            CloudManager.deleteDownload(schedule);
        }
    }


    /**
     * Created on the first download deletion, so null means nothing was deleted;
     * finishWithDeleteResult checks for both null and empty.
     */
    private ArrayList<String> deleteList;


}
