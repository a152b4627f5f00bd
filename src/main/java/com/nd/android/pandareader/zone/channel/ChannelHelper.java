package com.nd.android.pandareader.zone.channel;

import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.shucheng91.common.pullover.DrawablePullover;

/**
 * Loads the channel icons of a channel list; release() drops the loads still pending when the
 * list closes.
 */
public class ChannelHelper {

    private DrawablePullover pullover = new DrawablePullover();

    public void loadIcon(final ImageView view, final String url) {
        if (pullover == null || view == null || TextUtils.isEmpty(url)) {
            return;
        }
        view.setTag(url);
        pullover.pullDrawable(null, url, 0, (id, drawable, imageUrl) -> {
            if (drawable != null && url.equals(view.getTag())) {
                view.setImageDrawable(drawable);
            }
        });
    }

    public void release() {
        if (pullover != null) {
            pullover.cancel();
            pullover = null;
        }
    }
}
