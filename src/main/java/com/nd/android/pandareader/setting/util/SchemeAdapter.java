/*
 * Serves the scheme screen's list rows from SchemeManager's parallel arrays: schemes for each
 * scheme and schemeDirs for its folder, both indexed by row position. The row count comes from the
 * manager's count field, so count must not exceed either array's length.
 */
package com.nd.android.pandareader.setting.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.pandareader.setting.ColorScheme;

/** The rows of the scheme list: each scheme's name (its folder's name when it has none). */
class SchemeAdapter extends BaseAdapter {

    private final SchemeManager manager;

    SchemeAdapter(SchemeManager manager) {
        this.manager = manager;
    }

    @Override
    public int getCount() {
        return manager.count;
    }

    @Override
    public Object getItem(int position) {
        return manager.schemes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused; otherwise a standard one-line list row is inflated.
        TextView row = convertView instanceof TextView ? (TextView) convertView
                : (TextView) View.inflate(manager, android.R.layout.simple_list_item_1, null);
        ColorScheme scheme = manager.schemes[position];
        row.setText(scheme.getName() != null ? scheme.getName() : manager.schemeDirs[position].getName());
        return row;
    }
}
