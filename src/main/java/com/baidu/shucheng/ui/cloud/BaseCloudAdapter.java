/*
 * Adapts a list shown by a ListView. The list is kept by reference, so changes its owner makes
 * appear after notifyDataSetChanged. getView makes a row and its ViewHolder only when no recycled
 * row is given, and binds the entry every time.
 */
package com.baidu.shucheng.ui.cloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng91.R;

import java.util.List;

/**
 * A cloud listing's rows: the subclass makes a row (newView) and binds an entry to its holder;
 * each row carries its holder as its tag.
 */
public abstract class BaseCloudAdapter<T> extends BaseAdapter {

    /** The views of one row (layout with the cloud_item_* ids). */
    public static class ViewHolder {
        public final TextView titleText;
        public final TextView typeText;
        public final TextView authorText;
        public final ImageView icon;
        public final View checkBox;
        public final View addIcon;
        public final View folderIcon;
        public final View otherIcon;
        public final View cloudIcon;

        /**
         * Each id is looked up once per row. An id missing from the subclass's layout leaves its
         * field null.
         */
        ViewHolder(View row) {
            titleText = row.findViewById(R.id.cloud_item_title);
            typeText = row.findViewById(R.id.cloud_item_type);
            authorText = row.findViewById(R.id.cloud_item_author);
            icon = row.findViewById(R.id.cloud_item_icon);
            checkBox = row.findViewById(R.id.cloud_item_check);
            addIcon = row.findViewById(R.id.cloud_item_add);
            folderIcon = row.findViewById(R.id.cloud_item_folder);
            otherIcon = row.findViewById(R.id.cloud_item_other);
            cloudIcon = row.findViewById(R.id.cloud_item_cloud);
        }
    }

    protected final Context context;
    protected final List<T> data;

    public BaseCloudAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    public abstract void bindView(int position, ViewHolder holder);

    public abstract View newView(ViewGroup parent);

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem has no such check.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its holder in its tag and its old contents. bindView must therefore
        // set every view it may change, or values from the row's previous entry stay visible.
        if (convertView == null) {
            convertView = newView(parent);
            convertView.setTag(new ViewHolder(convertView));
        }
        bindView(position, (ViewHolder) convertView.getTag());
        return convertView;
    }
}
