package com.baidu.shucheng.ui.bookshelf.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng.ui.bookshelf.BookFileItem;
import com.baidu.shucheng.ui.bookshelf.item.BookShelfItemView;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.setting.ReaderSettings;

import java.io.File;
import java.util.List;

/**
 * The shelf's rows: each file is shown by a BookShelfItemView (covers in cover mode, lines in list
 * mode); a row made in the other mode is made again.
 */
public class ShelfGridAdapter extends ShelfAdapter {
    private final Activity activity;
    /** The rows are those of an open folder. */
    private final boolean inFolder;

    public ShelfGridAdapter(Activity activity, List<File> files, boolean inFolder) {
        super(files);
        this.activity = activity;
        this.inFolder = inFolder;
    }

    public boolean isInFolder() {
        return inFolder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean coverMode = ReaderSettings.isShelfMode();
        BookShelfItemView row = null;
        if (convertView != null && convertView.getTag(R.id.shelf_item_row) instanceof BookShelfItemView
                && Boolean.valueOf(coverMode).equals(convertView.getTag(R.id.shelf_item_mode))) {
            row = (BookShelfItemView) convertView.getTag(R.id.shelf_item_row);
        }
        if (row == null) {
            row = new BookShelfItemView(activity);
        }
        File file = getItem(position);
        View view = row.getItemView(position, file, BookFileItem.of(file));
        view.setTag(R.id.shelf_item_row, row);
        view.setTag(R.id.shelf_item_mode, coverMode);
        view.setVisibility(position == dragPosition ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}
