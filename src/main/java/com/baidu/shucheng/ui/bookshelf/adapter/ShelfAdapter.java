package com.baidu.shucheng.ui.bookshelf.adapter;

import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The shelf's files as rows of a grid: the list itself, so a change to it shows on the next notify. */
public abstract class ShelfAdapter extends BaseAdapter {
    protected List<File> items;
    protected String folderPath;
    /** The row being dragged (drawn empty), or -1. */
    protected int dragPosition = -1;

    protected ShelfAdapter(List<File> files) {
        items = files != null ? files : new ArrayList<>();
    }

    public List<File> getItems() {
        return items;
    }

    public void setData(List<File> files) {
        items = files != null ? files : new ArrayList<>();
        notifyDataSetChanged();
    }

    /** The folder whose files the rows are. */
    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setDragPosition(int position) {
        dragPosition = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public File getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
