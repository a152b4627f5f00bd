/*
 * Image-load callback for a book detail screen's topic banner. When the loaded image is valid, it
 * inflates the given stub, shows the image in the banner view and attaches a BannerClickListener
 * built from this callback, which holds the activity and target URL.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;

import com.nd.android.pandareaderlib.util.Logger;

class TopicBannerCallback implements ImageLoader.ImageLoadCallback {
    final OldBaseBookDetailActivity activity;
    final ViewStub stub;
    final String url;

    TopicBannerCallback(OldBaseBookDetailActivity activity, ViewStub stub, String url) {
        this.activity = activity;
        this.stub = stub;
        this.url = url;
    }

    @Override
    public void onImageLoaded(int id, final Drawable imageDrawable, String url) {
        try {
            // An invalid image leaves the stub uninflated, so no banner space appears. Exceptions
            // are only logged.
            if (!DrawableUtils.isInvalid(imageDrawable)) {
                View root = stub.inflate();
                final ImageView topicBanner = (ImageView) root.findViewById(R.id.topic_banner);
                topicBanner.setImageDrawable(imageDrawable);
                topicBanner.setVisibility(View.VISIBLE);
                topicBanner.setOnClickListener(new BannerClickListener(this));
            }
        } catch (Exception e) {
            Logger.logMessage("" + e.getMessage());
        }
    }
}
