/*
 * Lets the user pick app data to erase and deletes it from the app's data directory. onCreate
 * fills the list from two string arrays and keeps one boolean per row in checkedStates, which
 * CacheItemAdapter reads through isChecked. The delete button is enabled only while some row is
 * checked. Pressing it runs deletePath and the recursive delete, which spares three static paths,
 * and then closes the activity.
 */
package com.baidu.shucheng.ui.cleaner;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import com.nd.android.pandareader.R;

import java.io.File;

/**
 * @description : 清理缓存
 */
public class ManageDataActivity extends Activity {


    /**
     * Set once per process by the first onCreate; delete compares file paths against these
     * suffixes.
     */
    private static String dataDirPath;
    private static String libPath;
    private static String replaceTagPath;

    private Button deleteButton;
    private ListView listView;
    private boolean[] checkedStates;
    private CacheItemAdapter adapter;

    /**
     * Children are deleted first, so a directory is empty by the time it is removed. An entry
     * whose absolute path ends with one of the three static suffixes is kept and reported as true.
     * The check applies only to the entry itself, so the contents of a kept directory are still
     * visited. Only the result for the given file is returned; child results are ignored.
     */
    private boolean delete(final File file) {
        boolean result;
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File child : files) {
                    delete(child);
                }
            }
        }
        if (file.getAbsolutePath().endsWith(replaceTagPath) ||
                file.getAbsolutePath().endsWith(libPath) || file.getAbsolutePath().endsWith(dataDirPath)) {
            result = true;
        } else {
            result = file.delete();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_data);
        if (dataDirPath == null) {
            dataDirPath = getAppDataDir();
            replaceTagPath = dataDirPath + "isReplaceTag";
            libPath = dataDirPath + "lib";
        }

        deleteButton = findViewById(R.id.manage_data_delete);
        deleteButton.setEnabled(false);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked last row selects the whole data directory. Otherwise only app_webview
                // is removed, whichever other rows are checked.
                if (checkedStates[checkedStates.length - 1]) {
                    deletePath(getAppDataDir());
                    finish();
                } else {
                    deletePath(getAppDataDir() + "app_webview");
                    finish();
                }
            }
        });
        View cancelButton = findViewById(R.id.manage_data_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManageDataActivity.this.finish();
            }
        });
        listView = findViewById(R.id.manage_data_list);

        String[] title = getResources().getStringArray(R.array.manage_data_titles);
        this.checkedStates = new boolean[title.length];
        adapter = new CacheItemAdapter(this, title, getResources().getStringArray(R.array.manage_data_subtitles));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter redraws every row from checkedStates, so this array decides what
                // each checkbox shows.
                checkedStates[position] = !checkedStates[position];
                CheckBox checkBox = parent.findViewById(R.id.manage_data_check);
                checkBox.setChecked(checkedStates[position]);
                adapter.notifyDataSetChanged();
                // The scan sets the button so it stays enabled while at least one row is checked.
                boolean notSelected = true;
                for (boolean item : checkedStates) {
                    if (item) {
                        notSelected = false;
                        break;
                    }
                }
                deleteButton.setEnabled(!notSelected);
            }
        });


    }

    /**
     * index must be below the number of titles, since the array has one entry per title.
     */
    public boolean isChecked(int index) {
        return checkedStates[index];
    }


    /**
     * A missing path does nothing, and any exception during deletion is logged instead of thrown,
     * so the caller still finishes the activity.
     */
    private void deletePath(String path) {
        File file;
        try {
            file = new File(path);
            if (!file.exists()) {
                return;
            }
            delete(file);
        } catch (Exception e) {
            Log.e("ManageDataActivity", e.toString());
        }
    }

    /**
     * Ends with a separator so names can be appended directly, for example dataDir plus lib.
     */
    private String getAppDataDir() {
        return this.getApplicationInfo().dataDir + File.separator;
    }
}
