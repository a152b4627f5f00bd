/*
 * Each call reads the screen's shared dayMode, so changing it makes the next pass over the grid
 * use the other mode's scheme array and drawables.
 */
package com.nd.android.pandareader.setting;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.pandareader.R;

/**
 * The schemes the shown mode (day or night) may take, each in its own colours (or its image), and
 * after them one more cell that opens the saved-scheme list.
 */
class SchemeGridAdapter extends BaseAdapter {

    private final SettingTheme theme;

    SchemeGridAdapter(SettingTheme theme) {
        this.theme = theme;
    }

    private ColorScheme[] list() {
        return theme.dayMode ? theme.daySchemes : theme.nightSchemes;
    }

    @Override
    public int getCount() {
        ColorScheme[] list = list();
        // A null array (schemes not yet read) gives an empty grid; otherwise there is one cell
        // more than there are schemes, e.g. 5 schemes give 6 cells.
        return list == null ? 0 : list.length + 1;
    }

    @Override
    public Object getItem(int position) {
        ColorScheme[] list = list();
        // The last position equals the array length and returns null, which marks the extra cell
        // for getView and the click listener.
        return position < list.length ? list[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled, so both branches below set the tag, text, text colour and background
        // again.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(R.dimen.scheme_cell_height)));
        ColorScheme scheme = (ColorScheme) getItem(position);
        if (scheme == null) {
            // With no String tag, the long-click listener ignores this cell.
            cell.setTag(null);
            cell.setText(R.string.scheme_more);
            cell.setBackgroundColor(0xFFEEEEEE);
            cell.setTextColor(0xFF333333);
            return cell;
        }
        cell.setTag(scheme.getName());
        cell.setText(scheme.getName());
        cell.setTextColor(scheme.getTextColor());
        Drawable[] drawables = theme.dayMode ? theme.dayDrawables : theme.nightDrawables;
        // A drawable is used only when the array reaches this position and holds one there;
        // otherwise the scheme's plain background colour is used.
        if (drawables != null && position < drawables.length && drawables[position] != null) {
            cell.setBackground(drawables[position]);
        } else {
            cell.setBackgroundColor(scheme.getBackgroundColor());
        }
        return cell;
    }
}
