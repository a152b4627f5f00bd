/*
 * Backs the list of data categories on the cleanup screen, with one row per title showing its
 * subtitle and a checkbox. Check states are not kept here: each row asks the hosting
 * ManageDataActivity through isChecked, so that activity owns the selection.
 */
package com.baidu.shucheng.ui.cleaner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import com.nd.android.pandareader.R;

final class CacheItemAdapter extends BaseAdapter {

    private Context context;
    private String[] titles;
    private String[] subtitles;

    /**
     * Titles and subtitles are paired by index, so subtitle needs at least as many entries as
     * title. context must be a ManageDataActivity, because getView casts it.
     */
    public CacheItemAdapter(Context context, String[] title, String[] subtitle) {
        super();
        this.context = context;
        this.titles = title;
        this.subtitles = subtitle;
    }

    @Override
    public final int getCount() {
        return titles.length;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself, since rows have no separate model object.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_manage_data, null);
        }
        // A row outside the title range is returned as it is, without being filled.
        if (position >= 0 && titles != null && position < titles.length) {
            TextView content = (TextView) convertView.findViewById(R.id.manage_data_title);
            content.setText(titles[position]);
            TextView subtitle = (TextView) convertView.findViewById(R.id.manage_data_subtitle);
            subtitle.setText(subtitles[position]);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.manage_data_check);
            // A focusable checkbox would take the row's touch and stop the ListView item click
            // that toggles the state.
            checkBox.setFocusable(false);
            checkBox.setChecked(((ManageDataActivity) context).isChecked(position));
        }
        return convertView;
    }
}
