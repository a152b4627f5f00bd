/*
 * Fills a list with six blank rows, each showing a placeholder image and empty texts. Rows at odd
 * positions get a light gray background, so the list appears striped.
 */
package com.baidu.shucheng.modularize.adapter;

import android.app.LauncherActivity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng91.R;

/**
 * 占位的布局
 */
public class PlaceholderAdapter extends RecyclerView.Adapter {

    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        TextView subtitle;
        TextView detail;

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_image);
            title = (TextView) itemView.findViewById(R.id.item_title);
            subtitle = (TextView) itemView.findViewById(R.id.item_subtitle);
            detail = (TextView) itemView.findViewById(R.id.item_detail);
        }

        /**
         * The item argument is not read; all content is fixed.
         */
        public void bind(LauncherActivity.ListItem item, int position) {
            image.setImageResource(R.drawable.ic_placeholder);
            title.setText("");
            subtitle.setText("");
            detail.setText("");

            // Positions 1, 3 and 5 turn gray; even positions keep whatever background they already
            // have.
            if (position % 2 == 1) {
                itemView.setBackgroundColor(Color.LTGRAY);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlaceholderViewHolder viewHolder = (PlaceholderViewHolder) holder;
        // Binds no data, only the position used for striping.
        viewHolder.bind(null, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaceholderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_list, parent, false));
    }

    @Override
    public int getItemCount() {
        // The row count is fixed and does not depend on any data.
        return 6;
    }
}
