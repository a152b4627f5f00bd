/*
 * Feeds one page's BackgroundItem array to the picker's grid as full-width tiles 80 dp tall, each
 * painted with the item's swatch. The static swatch method builds the picture: an asset image for
 * TYPE_IMAGE, a plain colour otherwise. Positions serve as item ids, so ids restart at 0 on every
 * page.
 */
package com.nd.android.pandareader.setting.background;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidu.shucheng91.util.Utils;

import java.io.IOException;
import java.io.InputStream;

/** The swatches of one page of backgrounds. */
class BackgroundAdapter extends BaseAdapter {

    private final Context context;
    private final BackgroundItem[] items;

    BackgroundAdapter(Context context, BackgroundItem[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled ImageView; any other recycled view is replaced by a new one.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dipToPx(context, 80)));
        view.setBackgroundDrawable(swatch(context, items[position]));
        return view;
    }

    /** The item's image read from the assets, or its colour. */
    static Drawable swatch(Context context, BackgroundItem item) {
        if (item.getType() == BackgroundItem.TYPE_IMAGE) {
            try (InputStream in = context.getAssets().open(item.getImagePath())) {
                return Drawable.createFromStream(in, item.getImagePath());
            } catch (IOException e) {
                // An unreadable asset yields null, which leaves the tile without a background.
                return null;
            }
        }
        // Any type other than TYPE_IMAGE is painted with its colour.
        return new ColorDrawable(item.getColor());
    }
}
