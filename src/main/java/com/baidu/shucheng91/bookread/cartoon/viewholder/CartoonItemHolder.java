/*
 * Shows a chapter's title row in the comic list and reports taps through an optional listener.
 * bind sets the text and installs a fresh click handler each time the row is bound.
 */
package com.baidu.shucheng91.bookread.cartoon.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.cartoon.bean.CartoonPage;

/** The title row heading a comic chapter; a tap is reported with its position. */
public class CartoonItemHolder extends CartoonViewHolder {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final TextView titleView;
    private OnItemClickListener listener;

    public CartoonItemHolder(Context context, View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.cartoon_chapter_title);
        contentView = titleView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void recycle(Object data, int position) {
    }

    @Override
    public void bind(Object data, final int position) {
        this.position = position;
        titleView.setText(((CartoonPage) data).text);
        // The lambda captures this bind's position, so a rebound row reports its new place. The
        // listener is read at tap time, so one set after binding still receives the tap.
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
    }
}
