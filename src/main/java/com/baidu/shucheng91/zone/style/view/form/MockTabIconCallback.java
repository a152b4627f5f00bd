package com.baidu.shucheng91.zone.style.view.form;

import android.widget.ImageView;

/** Shows the loaded icon of a tab form's button in its image view. */
class MockTabIconCallback implements com.baidu.shucheng91.common.image.ImageLoader.ImageLoadCallback {
    final ImageView iconView;

    MockTabIconCallback(ImageView iconView) {
        this.iconView = iconView;
    }

    @Override
    public void onImageLoaded(int id, android.graphics.drawable.Drawable drawable, String url) {
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
        }
    }
}
