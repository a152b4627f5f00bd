/*
 * Sets up the bookshelf card header from the shelf's book count. The action appears only above
 * four books, and the empty placeholder only at zero. Tapping the action forwards to the host's
 * recent-reading handler.
 */
package com.baidu.shucheng.ui.home.holders;

import android.view.View;

import com.baidu.shucheng.ui.home.HomeCallback;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.Utils;

public class ShelfMoreHolder extends BaseCardHolder<Integer> {

    public ShelfMoreHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps that arrive within the interval checked by Utils are ignored.
        if (!Utils.isClickIntervalPassed(200)) {
            return;
        }
        // Does nothing when the host context is not a HomeCallback.
        if (v.getContext() instanceof HomeCallback) {
            ((HomeCallback) v.getContext()).onRecentReadingClick();
        }
    }

    @Override
    public void bindItem(Integer shelfItemNum, int pos) {
        if (shelfItemNum == null) {
            return;
        }

        titleView.setText(itemView.getContext().getString(R.string.my_bookshelf));
        // The holder itself is the listener, so onClick above receives actionView.
        actionView.setOnClickListener(this);

        // Worked cases: 0 hides the action and shows the icon and text but not the hint. 3 hides
        // every empty view and the action. 7 hides the empty views and shows the action. A
        // negative count hides the action and leaves the empty views as they were.
        if (shelfItemNum > 0) {
            emptyIconView.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.GONE);
        }
        if (shelfItemNum > 4) {
            actionView.setVisibility(View.VISIBLE);
        } else {
            actionView.setVisibility(View.GONE);
            if (shelfItemNum == 0) {
                emptyIconView.setVisibility(View.VISIBLE);
                emptyHintView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
                emptyTextView.setText(itemView.getContext().getString(R.string.no_book_in_shelf));
            }
        }
    }
}
