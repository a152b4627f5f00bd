package com.baidu.shucheng.ui.bookshelf.updatecover;

import android.view.View;

/**
 * A cover picture in the grid: tapping it picks it; the picked one shows its mark, and a cover
 * that is not applied to the book's updates shows the "not updated" text.
 */
class CoverPictureBinder implements CoverItemBinder {
    private final int viewType;

    CoverPictureBinder(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void bind(final CoverItemState state) {
        state.holder.coverImage.setImageBitmap(state.pair.second);
        state.holder.titleText.setText(state.pair.first);
        boolean selected = state.pair.equals(state.selectedPair);
        state.holder.actionButton.setVisibility(selected ? View.VISIBLE : View.GONE);
        state.holder.checkText.setVisibility(state.enabled ? View.GONE : View.VISIBLE);
        state.holder.coverImage.setOnClickListener(
                v -> ((CoverSelectorHost) v.getContext()).onCoverChosen(state.pair, viewType));
    }
}
