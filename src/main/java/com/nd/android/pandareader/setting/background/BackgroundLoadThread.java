/*
 * Builds the picker's items on a worker thread: one TYPE_IMAGE item per asset under the background
 * folder, then one TYPE_COLOR item per colour-type style in BackgroundStyle.BACKGROUNDS. It stores
 * the array on the screen, then posts MSG_LOADED so the handler draws the first page.
 */
package com.nd.android.pandareader.setting.background;

import java.io.IOException;
import java.util.ArrayList;

import lib.core.book.reader.background.BackgroundStyle;
import lib.core.book.reader.background.BackgroundType;

/**
 * Gathers the backgrounds off the main thread: the images under the assets folder "background"
 * and the reader's colour backgrounds; then tells the screen's handler.
 */
class BackgroundLoadThread extends Thread {

    static final String ASSET_FOLDER = "background";

    private final BackgroundManager manager;

    BackgroundLoadThread(BackgroundManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        ArrayList<BackgroundItem> items = new ArrayList<BackgroundItem>();
        try {
            // The assets are listed through the screen's base context; a failed listing leaves
            // only the colour items.
            String[] names = manager.baseContext.getAssets().list(ASSET_FOLDER);
            if (names != null) {
                for (String name : names) {
                    items.add(new BackgroundItem(BackgroundItem.TYPE_IMAGE, ASSET_FOLDER + "/" + name, 0));
                }
            }
        } catch (IOException e) {
            // no image backgrounds
        }
        for (BackgroundStyle style : BackgroundStyle.BACKGROUNDS) {
            if (style.getType() == BackgroundType.color) {
                items.add(new BackgroundItem(BackgroundItem.TYPE_COLOR, null, style.getColor()));
            }
        }
        // The array is stored before the message is sent, because the handler skips drawing while
        // it is still null.
        manager.backgroundItems = items.toArray(new BackgroundItem[items.size()]);
        manager.handler.sendEmptyMessage(BackgroundHandler.MSG_LOADED);
    }
}
