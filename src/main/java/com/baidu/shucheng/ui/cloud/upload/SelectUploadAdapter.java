/*
 * Backs a list view of local files offered for upload. Each row shows the file name, its size on
 * disk and a check mark. The adapter only stores which files are picked. getSelectedFiles returns
 * the live list, so picks changed through it show on the next redraw.
 */
package com.baidu.shucheng.ui.cloud.upload;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The books that can be uploaded, each with its size and whether it is selected. */
public class SelectUploadAdapter extends BaseAdapter {

    private final Context context;
    private List<File> files = new ArrayList<>();
    private final List<File> selectedFiles = new ArrayList<>();

    public SelectUploadAdapter(Context context) {
        this.context = context;
    }

    public void setFiles(List<File> files) {
        // Keeps the given list itself, not a copy. It drops any pick no longer in that list,
        // matching by File.equals, which compares paths, so a rescan keeps the picks of unchanged
        // paths.
        this.files = files;
        selectedFiles.retainAll(files);
    }

    public List<File> getFiles() {
        return files;
    }

    public List<File> getSelectedFiles() {
        return selectedFiles;
    }

    public void selectAll() {
        selectedFiles.clear();
        // The picks are cleared first, so calling selectAll twice leaves no duplicates.
        selectedFiles.addAll(files);
    }

    public void clearSelection() {
        selectedFiles.clear();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_cloud_file, null);
        }
        File file = files.get(position);
        ((TextView) convertView.findViewById(R.id.cloud_item_name)).setText(file.getName());
        ((TextView) convertView.findViewById(R.id.cloud_item_info)).setText(UrlUtil.formatSize(file.length()));
        View check = convertView.findViewById(R.id.cloud_item_check);
        // Unlike the disk file list, this list always shows the check box.
        check.setVisibility(View.VISIBLE);
        check.setSelected(selectedFiles.contains(file));
        return convertView;
    }
}
