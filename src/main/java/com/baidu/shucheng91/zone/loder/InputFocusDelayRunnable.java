package com.baidu.shucheng91.zone.loder;

/**
 * The step after the custom chapter-count view's back button hid the keyboard: the view slides
 * out and the option list under it shows again.
 */
class InputFocusDelayRunnable implements Runnable {

    final InputFocusClickListener listener;

    InputFocusDelayRunnable(InputFocusClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ChapterBuyPopup popup = listener.popup;
        if (listener.popupView.getParent() == null) {
            return;
        }
        popup.keyHandler.removeLastView();
        popup.customPanel = null;
        com.baidu.shucheng91.util.Utils.animateBack(listener.anchorView, listener.popupView,
                new BackKeyHandlerCallback(popup.keyHandler, listener.anchorView, listener.popupView));
    }
}
