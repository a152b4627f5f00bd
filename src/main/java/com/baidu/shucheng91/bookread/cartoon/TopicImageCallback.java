/*
 * Places a loaded topic image on the detail screen. When the drawable is valid, it inflates the
 * activity's topic stub on first use or shows the existing view, sets the image with border radius
 * 5, and opens the topic URL in a web view on tap. An invalid drawable changes nothing, and any
 * exception is only logged.
 */
package com.baidu.shucheng91.bookread.cartoon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.nd.android.pandareader.R;

import com.nd.android.pandareaderlib.util.Logger;

class TopicImageCallback implements ImageLoader.ImageLoadCallback {
    final CartoonDetailActivity activity;
    final String url;

    TopicImageCallback(CartoonDetailActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onImageLoaded(int imageId, Drawable drawable, String imageUrl) {
        try {
            if (!DrawableUtils.isInvalid(drawable)) {
                // 加载专题信息
                if (activity.topicView == null) {
                    ViewStub viewStub = (ViewStub) activity.findViewById(R.id.cartoon_detail_topic_stub);
                    // The inflated view is stored on the activity, so later loads reuse it and
                    // loadTopic can hide it.
                    activity.topicView = viewStub.inflate();
                } else {
                    activity.topicView.setVisibility(View.VISIBLE);
                }
                RoundImageView image = (RoundImageView) activity.topicView.findViewById(R.id.cartoon_detail_topic_image);
                image.setBorderRadius(5);
                image.setImageDrawable(drawable);
                image.setVisibility(View.VISIBLE);

                // 专题点击
                image.setOnClickListener(view -> {
                    // An empty topic URL makes the tap do nothing.
                    if (!TextUtils.isEmpty(url)) {
                        CommWebViewActivity.start((Context) activity, url);
                    }
                });
            }
        } catch (Exception e) {
            Logger.error("" + e.getMessage());
        }
    }
}
