/*
 * Fills a list view with one reading-history row per HistoryData, reusing recycled row views.
 * setData hands the adapter its list, and getView then writes each row's name, chapter and percent
 * and tags the row with its entry.
 */
package com.baidu.shucheng91.favorite.ndview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng91.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The rows of the reading history: the book's file name, the chapter (when known) and the percent
 * read. Each row carries its HistoryData as its tag.
 */
public class HistoryAdapter extends ListDataAdapter<HistoryData> {

    /**
     * The adapter starts with no list; rows come only from the list given to setData.
     */
    public HistoryAdapter(Context context) {
        super(context, null);
    }

    /**
     * Swaps in the list the rows are read from.
     */
    public void setData(ArrayList<HistoryData> data) {
        this.items = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list has no recycled one. It is not attached to the
        // parent, because the list view adds it itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_history, parent, false);
        }
        HistoryData history = getItem(position);
        // The tag is set on every call, so a recycled row never carries the entry it showed
        // before.
        convertView.setTag(history);
        // The book name holds a path, and only its last part is shown. For example,
        // "/sdcard/books/a.txt" shows "a.txt".
        String path = history.getBookName();
        ((TextView) convertView.findViewById(R.id.history_name)).setText(path == null ? "" : new File(path).getName());
        // A missing chapter sets empty text, so a reused row does not keep the previous chapter.
        String chapter = history.getDisplayChapterName();
        ((TextView) convertView.findViewById(R.id.history_chapter)).setText(chapter == null ? "" : chapter);
        ((TextView) convertView.findViewById(R.id.history_percent)).setText(
                context.getString(R.string.history_read_percent, history.getReadPercent()));
        return convertView;
    }
}
