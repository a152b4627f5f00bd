package com.baidu.shucheng91.zone.loder;

import android.view.View;

import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

class InputFocusClickListener implements View.OnClickListener {

    final ChapterBuyPopup popup;
    final View popupView;
    final View anchorView;

    public InputFocusClickListener(ChapterBuyPopup popup, View popupView, View anchorView) {
        this.popup = popup;
        this.popupView = popupView;
        this.anchorView = anchorView;
    }

    @Override
    public void onClick(final View v) {
        // The debounce key is the fixed 15000 rather than the view's hash, so every instance
        // shares one 1000 window.
        if (!Utils.canClick(15000, 1000)) {
            return;
        }

        Utils.hideSoftInputFrom(this.popup.activity, this.popupView.findViewById(R.id.batch_buy_count_input));
        v.postDelayed(new InputFocusDelayRunnable(this), 100L);
    }
}
