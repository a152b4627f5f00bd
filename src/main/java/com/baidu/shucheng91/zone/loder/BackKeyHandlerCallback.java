package com.baidu.shucheng91.zone.loder;

import android.view.View;
import android.view.ViewGroup;

/** Takes a layer of the batch-buy pop-up off the screen once it has slid out. */
class BackKeyHandlerCallback implements Runnable {

    final ChapterBuyPopup.BackKeyHandler handler;
    final View view;
    final View removeView;

    BackKeyHandlerCallback(ChapterBuyPopup.BackKeyHandler handler, View view, View removeView) {
        this.handler = handler;
        this.view = view;
        this.removeView = removeView;
    }

    @Override
    public void run() {
        if (removeView.getParent() instanceof ViewGroup) {
            ((ViewGroup) removeView.getParent()).removeView(removeView);
        }
    }
}
