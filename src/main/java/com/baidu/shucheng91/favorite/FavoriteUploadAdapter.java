/*
 * Backs the list of local favourites to upload. The screen passes rows in with setDataList, and
 * the picks live in a separate list that getView reads to set each row's check mark. The picks
 * survive a new data list only for items that are still in it.
 */
package com.baidu.shucheng91.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.shucheng91.R;

import java.util.ArrayList;
import java.util.List;

/** The local favourites that can be uploaded, each with whether it is picked. */
public class FavoriteUploadAdapter extends BaseAdapter {
    private final Context context;
    private List<FavoriteItem> dataList = new ArrayList<>();
    private final List<FavoriteItem> selectedList = new ArrayList<>();

    public FavoriteUploadAdapter(Context context) {
        this.context = context;
    }

    public List<FavoriteItem> getDataList() {
        return dataList;
    }

    public void setDataList(List<FavoriteItem> dataList) {
        this.dataList = dataList;
        // List.retainAll matches by equals, so this drops every pick the new list does not hold,
        // and getSelectedList never returns a row that is gone.
        selectedList.retainAll(dataList);
    }

    public List<FavoriteItem> getSelectedList() {
        return selectedList;
    }

    public void selectAll() {
        selectedList.clear();
        // Copies the rows as they are now, so any item added to the data list later is not picked.
        selectedList.addAll(dataList);
    }

    public void unselectAll() {
        selectedList.clear();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public FavoriteItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is given; a reused row has its name and check
            // state overwritten below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite_upload, parent, false);
        }
        FavoriteItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.favorite_upload_name)).setText(item.getBookName());
        // Nothing here calls notifyDataSetChanged, so after selectAll or unselectAll the screen
        // has to refresh the list before the marks change.
        convertView.findViewById(R.id.favorite_upload_check).setSelected(selectedList.contains(item));
        return convertView;
    }
}
