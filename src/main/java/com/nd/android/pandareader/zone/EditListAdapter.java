package com.nd.android.pandareader.zone;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.R;
import com.nd.android.pandareader.zone.channel.ChannelHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of the channel order editor, one per cursor row, in the order the reader dragged them
 * to. The columns named in {@code from} are shown in the views {@code to} (an "image" column is
 * loaded as the icon); each drop writes the new 1-based place of every channel ("idOnly") into the
 * editor's id-to-place map.
 */
class EditListAdapter extends BaseAdapter {

    private final Context context;
    private final HashMap idPositions;
    private final String[] from;
    private final int[] to;
    private final ChannelHelper iconLoader = new ChannelHelper();
    private final List<Integer> order = new ArrayList<>();
    private Cursor cursor;

    EditListAdapter(Context context, HashMap idPositions, PyhEditActivity activity, String[] from, int[] to) {
        this.context = activity != null ? activity : context;
        this.idPositions = idPositions;
        this.from = from;
        this.to = to;
    }

    void setCursor(Cursor cursor) {
        this.cursor = cursor;
        order.clear();
        for (int i = 0; cursor != null && i < cursor.getCount(); i++) {
            order.add(i);
        }
        notifyDataSetChanged();
    }

    /** Moves the row at {@code fromPosition} to {@code toPosition} and records every channel's new place. */
    void drop(int fromPosition, int toPosition) {
        if (fromPosition < 0 || fromPosition >= order.size() || toPosition < 0 || toPosition >= order.size()) {
            return;
        }
        order.add(toPosition, order.remove(fromPosition));
        int idColumn = cursor.getColumnIndex("idOnly");
        for (int i = 0; i < order.size(); i++) {
            cursor.moveToPosition(order.get(i));
            idPositions.put(cursor.getString(idColumn), i + 1);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return order.size();
    }

    @Override
    public Object getItem(int position) {
        cursor.moveToPosition(order.get(position));
        return cursor;
    }

    @Override
    public long getItemId(int position) {
        return order.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_pyh_edit, parent, false);
        cursor.moveToPosition(order.get(position));
        for (int i = 0; i < from.length && i < to.length; i++) {
            View view = row.findViewById(to[i]);
            String value = cursor.getString(cursor.getColumnIndex(from[i]));
            if (view instanceof ImageView) {
                iconLoader.loadIcon((ImageView) view, value);
            } else if (view instanceof TextView) {
                ((TextView) view).setText(value);
            }
        }
        return row;
    }
}
