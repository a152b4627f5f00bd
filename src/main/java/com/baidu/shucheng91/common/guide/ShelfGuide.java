package com.baidu.shucheng91.common.guide;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.nd.android.pandareader.common.guide.ShelfGuideActivity;

/**
 * Opens the shelf guide over the screen that holds the shelf.
 */
public class ShelfGuide {

    public static void show(Fragment shelf) {
        if (shelf.getActivity() == null) {
            return;
        }
        shelf.startActivity(new Intent(shelf.getActivity(), ShelfGuideActivity.class));
    }
}
