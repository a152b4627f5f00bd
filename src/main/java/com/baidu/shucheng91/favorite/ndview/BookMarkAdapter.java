/*
 * Binds one book's bookmark rows from a list the screen supplies through setData. Each bind sets
 * the row's tag, hides an empty summary and formats the progress. When a theme was given, the
 * three texts are recoloured with it.
 */
package com.baidu.shucheng91.favorite.ndview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.text.theme.ReadTheme;

import java.util.ArrayList;

/**
 * One book's bookmarks: the chapter, the summary (when there is one) and the percent read, in the
 * reading theme's colours. Each row carries its BookMarkData as its tag.
 */
public class BookMarkAdapter extends ListDataAdapter<BookMarkData> {
    private final ReadTheme theme;

    public BookMarkAdapter(Context context, ReadTheme theme) {
        // Starts with no list; setData supplies it.
        super(context, null);
        this.theme = theme;
    }

    public void setData(ArrayList<BookMarkData> data) {
        // Keeps the caller's list itself, not a copy, so later changes to it show on the next
        // redraw.
        this.items = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bookmark, parent, false);
        }
        BookMarkData mark = getItem(position);
        // The tag is set on every bind, so a recycled row points at the mark it now shows.
        convertView.setTag(mark);
        TextView chapter = convertView.findViewById(R.id.bookmark_chapter);
        chapter.setText(mark.getChapterName() == null ? "" : mark.getChapterName());
        TextView summary = convertView.findViewById(R.id.bookmark_summary);
        summary.setText(mark.getSummary() == null ? "" : mark.getSummary());
        // A null or empty summary is hidden, so the row has no blank line.
        summary.setVisibility(mark.getSummary() == null || mark.getSummary().length() == 0 ? View.GONE : View.VISIBLE);
        TextView percent = convertView.findViewById(R.id.bookmark_percent);
        percent.setText(context.getString(R.string.history_read_percent, mark.getProgress()));
        // The theme is fixed for the adapter, so either every row takes its colours or none does
        // and the layout's colours stay.
        if (theme != null) {
            chapter.setTextColor(theme.getTitleColor());
            summary.setTextColor(theme.getTextColor());
            percent.setTextColor(theme.getTextColor());
        }
        return convertView;
    }
}
