/*
 * Backs the chapter screen's list with an array fixed at construction, so showing another page
 * needs a new adapter. Each row is a platform one-line text view that shows the chapter's name and
 * hands its place to CommonBookChapterActivity.loadChapter.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

/** The current page's chapters by name; a tap opens the chapter (its 1-based place on the page). */
class ChapterListAdapter extends BaseAdapter {

    private final CommonBookChapterActivity activity;
    private final ZoneChapter[] chapters;

    ChapterListAdapter(CommonBookChapterActivity activity, ZoneChapter[] chapters) {
        this.activity = activity;
        // A null array becomes an empty one, so getCount gives 0 and the list shows no rows
        // instead of throwing.
        this.chapters = chapters == null ? new ZoneChapter[0] : chapters;
    }

    @Override
    public int getCount() {
        return chapters.length;
    }

    @Override
    public Object getItem(int position) {
        return chapters[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(activity)
                .inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(chapters[position].getChapterName());
        // The listener is set again on each bind, so a recycled row opens its new chapter; the row
        // at position 2 passes 3.
        view.setOnClickListener(v -> CommonBookChapterActivity.loadChapter(activity, position + 1));
        return view;
    }
}
