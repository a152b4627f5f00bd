/*
 * Lets the user type a word and lists the entries of one disk folder whose names contain it,
 * ignoring case. Each search fetches the folder through CloudManager.getCloudFileList and filters
 * the answer in the callback. The folder is the one passed to startWithPath, or
 * CloudManager.APP_DIR when none was passed. Tapping an entry that is not already on the shelf
 * starts its download through CloudManager.
 */
package com.baidu.shucheng.ui.cloud.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.shucheng.ui.cloud.CloudBaseActivity;
import com.baidu.shucheng.ui.cloud.CloudManager;
import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng.ui.cloud.bean.CloudFileBean;
import com.baidu.shucheng.ui.cloud.callback.CloudCallback;
import com.baidu.shucheng.ui.cloud.home.CloudFileAdapter;
import com.baidu.shucheng91.common.ToastUtil;
import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the files of the disk's app folder whose name holds the words typed; a tapped file is
 * downloaded to the shelf.
 */
public class CloudSearchActivity extends CloudBaseActivity {

    private CloudFileAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CloudSearchActivity.class));
    }

    /** Searches the files under path (the disk folder screen's folder). */
    public static void startWithPath(Context context, String path) {
        context.startActivity(new Intent(context, CloudSearchActivity.class).putExtra("dir_path", path));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_search);
        EditText input = findViewById(R.id.cloud_search_input);
        ListView list = findViewById(R.id.cloud_search_list);
        // The list starts empty, and each search replaces its rows through setData.
        adapter = new CloudFileAdapter(this, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            CloudFile file = adapter.getFileList().get(position);
            // Tapping an entry that is already on the shelf does nothing, so no second download
            // starts.
            if (!file.isOnShelf()) {
                CloudManager.download(file);
                ToastUtil.showToast(R.string.cloud_download_message);
            }
        });
        findViewById(R.id.cloud_search_bt).setOnClickListener(v -> search(input.getText().toString().trim()));
        findViewById(R.id.left_view).setOnClickListener(v -> finish());
    }

    private void search(String keyword) {
        // The caller trims the text, so input of only spaces arrives empty and is refused here
        // without a request.
        if (keyword.isEmpty()) {
            ToastUtil.showToast(R.string.search_keyword_empty);
            return;
        }
        String dir = getIntent().getStringExtra("dir_path");
        // A screen opened with start has no dir_path extra, so it searches CloudManager.APP_DIR.
        CloudManager.getCloudFileList(dir != null ? dir : CloudManager.APP_DIR, new CloudCallback<CloudFileBean>() {
            @Override
            public void onSuccess(CloudFileBean result) {
                List<CloudFile> found = new ArrayList<>();
                for (CloudFile file : result.getFileList()) {
                    // Both sides are lower-cased with the default locale, so "Book" finds
                    // "mybook.txt". The match is a plain substring test.
                    if (file.getName().toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) {
                        found.add(file);
                    }
                }
                adapter.setData(found);
                adapter.notifyDataSetChanged();
                // The no-result view is shown or hidden on every successful search, so it does not
                // stay visible after a later hit.
                findViewById(R.id.no_result).setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(CloudFileBean result) {
                // A failed fetch only shows a toast, so the previous results and the no-result
                // view stay as they were.
                ToastUtil.showToast(R.string.cloud_load_failed);
            }
        });
    }
}
