/*
 * Lists the items of one queued task with their state. start packs the task's id and title into
 * the intent. onCreate reads the task's items from DownloadDatabase on a background thread and
 * turns each into a line of text, then sets the list adapter back on the UI thread.
 */
package com.baidu.shucheng.ui.download.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.ui.download.db.DownloadDatabase;
import com.baidu.shucheng.ui.download.db.DownloadItem;
import com.baidu.shucheng.ui.download.db.DownloadTask;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a queued audio or chapter book ("nda"/"ndc") and how each stands.
 */
public class DownloadDetailActivity extends BaseActivity {

    public static void start(Context context, DownloadTask task) {
        Intent intent = new Intent(context, DownloadDetailActivity.class);
        intent.putExtra("task_id", task.getId());
        intent.putExtra("title", task.getTitle());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_detail);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        ListView list = findViewById(R.id.download_list);
        // Read before the background task starts, so the lambda captures a plain value; a missing
        // extra gives -1.
        long taskId = getIntent().getLongExtra("task_id", -1);
        ThreadUtils.execute(() -> {
            List<String> rows = new ArrayList<>();
            for (DownloadItem item : DownloadDatabase.getInstance(this).getItems(taskId)) {
                // Any state other than done or failed shows as waiting, including values outside
                // the three constants.
                int state = item.getState() == DownloadItem.STATE_DONE ? R.string.download_item_done
                        : item.getState() == DownloadItem.STATE_FAILED ? R.string.download_item_failed
                        : R.string.download_item_waiting;
                // Indexes are shown counting from 1, so item index 0 is formatted into the state's
                // string as 1.
                rows.add(getString(state, item.getIndex() + 1));
            }
            // The adapter is set on the UI thread; rows is complete by now and is not changed
            // afterwards.
            runOnUiThread(() -> list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows)));
        });
    }
}
