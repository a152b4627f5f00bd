/*
 * Shows the topic image in the detail screen once it loads: invalid images are ignored, and the
 * topic section is inflated from its stub on first use or made visible again. The image gets
 * rounded corners and a click listener built from this callback, which carries the topic's target
 * URL.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;

import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;

import com.nd.android.pandareaderlib.util.Logger;

class TopicImageCallback implements ImageLoader.ImageLoadCallback {
    final BaseBookDetailActivity activity;
    final String url;

    TopicImageCallback(BaseBookDetailActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onImageLoaded(int id, Drawable cover, String url) {
        try {
            // Returning here leaves the section hidden or as it was.
            if (DrawableUtils.isInvalid(cover)) {
                return;
            }
            if (activity.topicView == null) {
                activity.topicView = ((ViewStub) activity.findViewById(R.id.book_detail_spot)).inflate();
            } else {
                activity.topicView.setVisibility(View.VISIBLE);
            }
            RoundImageView spotImageView = (RoundImageView) activity.topicView.findViewById(R.id.spot_image);
            spotImageView.setBorderRadius(5);
            spotImageView.setImageDrawable(cover);
            spotImageView.setVisibility(View.VISIBLE);
            // The listener receives this callback, which holds the topic's target URL.
            spotImageView.setOnClickListener(new TopicImageClickListener(this));
        } catch (Exception e) {
            Logger.printMessage("" + e.getMessage());
        }
    }
}
