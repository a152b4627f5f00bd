/*
 * Backs a list view of disk entries and keeps three lists in step: every entry in display order,
 * the non-folder entries that may be picked, and those picked so far. setData rebuilds the first
 * two and trims the picks to what is still listed, so a selection survives a reload only for files
 * still present. getView reads the edit-mode flag and the picks each time it draws a row, so after
 * setEditMode, selectAll or clearSelection the caller must call notifyDataSetChanged before the
 * rows change.
 */
package com.baidu.shucheng.ui.cloud.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a disk folder: folders, then files with their size and transfer state; in edit mode
 * a file shows whether it is selected.
 */
public class CloudFileAdapter extends BaseAdapter {

    private final Context context;
    private List<CloudFile> fileList;
    private final List<CloudFile> selectableList = new ArrayList<>();
    private final List<CloudFile> selectedList = new ArrayList<>();
    private boolean editMode;

    public CloudFileAdapter(Context context, List<CloudFile> files) {
        this.context = context;
        setData(files);
    }

    public void setData(List<CloudFile> files) {
        // The list is copied, so later changes to the caller's list do not reach the adapter, and
        // insertFile does not touch the caller's list.
        fileList = new ArrayList<>(files);
        selectableList.clear();
        for (CloudFile file : fileList) {
            if (file.getIsdir() != 1) {
                selectableList.add(file);
            }
        }
        // retainAll matches entries by equals. Without this step, a file that has gone from the
        // folder would stay picked.
        selectedList.retainAll(selectableList);
    }

    public void setFileList(List<CloudFile> files) {
        setData(files);
    }

    public void clearData() {
        setData(new ArrayList<>());
    }

    public List<CloudFile> getFileList() {
        return fileList;
    }

    /** Files (not folders) can be selected. */
    public List<CloudFile> getSelectableFiles() {
        return selectableList;
    }

    public List<CloudFile> getSelectableList() {
        return selectableList;
    }

    public List<CloudFile> getSelectedFiles() {
        return selectedList;
    }

    public List<CloudFile> getSelectedList() {
        return selectedList;
    }

    /** Where a new file goes: after the folders. */
    public int getInsertIndex() {
        int index = 0;
        // Counts the folders that come before the first file. For two folders followed by a file,
        // the index is 2. The count is only right when folders are listed first.
        while (index < fileList.size() && fileList.get(index).getIsdir() == 1) {
            index++;
        }
        return index;
    }

    public void insertFile(int index, CloudFile file) {
        fileList.add(index, file);
        // A new file can be picked but is not picked yet. A new folder goes only into the display
        // list.
        if (file.getIsdir() != 1) {
            selectableList.add(file);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void selectAll() {
        selectedList.clear();
        selectedList.addAll(selectableList);
    }

    public void clearSelection() {
        selectedList.clear();
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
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
        CloudFile file = fileList.get(position);
        ((TextView) convertView.findViewById(R.id.cloud_item_name)).setText(file.getName());
        // Folders show no size. A non-null transfer state is appended after the size, so a folder
        // that has a state shows a leading space.
        String info = file.getIsdir() == 1 ? "" : UrlUtil.formatSize(file.getSize());
        if (file.getState() != null) {
            info += " " + file.getState();
        }
        ((TextView) convertView.findViewById(R.id.cloud_item_info)).setText(info);
        View check = convertView.findViewById(R.id.cloud_item_check);
        // The check box shows only for files, and only in edit mode. Its selected state is set
        // even while it is hidden, so a reused row never keeps the state of the row it showed
        // before.
        check.setVisibility(editMode && file.getIsdir() != 1 ? View.VISIBLE : View.GONE);
        check.setSelected(selectedList.contains(file));
        return convertView;
    }
}
