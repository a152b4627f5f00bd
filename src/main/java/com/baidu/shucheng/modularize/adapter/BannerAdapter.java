/*
 * Shows banner images at full screen width, with a height taken from the base class's aspect
 * ratio, and loads each image through a callback wrapper that holds its view and the outer
 * listener only weakly. onItemBound sizes the item from calculateWidth() and aspectRatio.
 * loadImage tags the view with the requested URL so the wrapper can ignore results for a URL the
 * view no longer shows. Every load result is still passed on to the outer listener, whether or not
 * it matched.
 */
package com.baidu.shucheng.modularize.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bd.service.bdsys.SystemInfo;

import com.baidu.shucheng.modularize.bean.BannerBean;
import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

import java.lang.ref.WeakReference;

public class BannerAdapter extends BannerAdapterBase {
    /**
     * Outer callback given to each WeakImageListener; the wrapper keeps only a weak reference to
     * it.
     */
    private ImageLoader.ImageLoadCallback listener;

    public BannerAdapter(BannerBean entity, CardBean card, ImageLoader.ImageLoadCallback listener) {
        super(entity, card);
        this.listener = listener;
    }

    @Override
    void onItemBound(BannerViewHolder holder) {
        // The cast assumes the item sits in a RecyclerView. The width is the full screen, but the
        // height comes from the narrower calculateWidth(): with a 1080px screen and 15dp = 45px,
        // 1080 - 90 = 990, and with aspectRatio 3 the height is 330.
        ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        params.width = SystemInfo.getScreenWidth(recyclerView.getContext());
        params.height = (int) (calculateWidth() / aspectRatio);
        holder.itemView.setLayoutParams(params);
        // Resets any vertical scale left on the item view, so the height set above is what shows.
        holder.itemView.setScaleY(1f);
        adjustHeight(holder.image);
    }

    @Override
    ImageView findImageView(View itemView) {
        return itemView.findViewById(R.id.welfare_banner_image);
    }

    @Override
    int calculateWidth() {
        // screen width minus 15dp on each side
        return SystemInfo.getScreenWidth(recyclerView.getContext()) - Utils.dp2px(15f) * 2;
    }

    @Override
    protected void loadImage(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Records the latest requested URL; WeakImageListener compares each result against this
        // tag.
        imageView.setTag(R.id.tag, url);
        // The view's plain tag holds the wrapper strongly, so the wrapper lives as long as the
        // view does.
        imageView.setTag(new WeakImageListener(imageView, R.drawable.banner_placeholder, listener));
        ImageLoader2.displayWithLoader(getLoader(), url, imageView, R.drawable.banner_placeholder);
    }

    @Override
    int getLayoutId() {
        return R.layout.list_item_banner;
    }

    static class WeakImageListener implements ImageLoader.ImageLoadCallback {

        private WeakReference<ImageView> imageRef;
        private int placeholderRes;
        private WeakReference<ImageLoader.ImageLoadCallback> listenerRef;

        WeakImageListener(ImageView imageView, int placeholderRes, ImageLoader.ImageLoadCallback listener) {
            this.imageRef = new WeakReference<>(imageView);
            this.placeholderRes = placeholderRes;
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onImageLoaded(int status, Drawable drawable, String url) {
            ImageView imageView = imageRef.get();
            if (imageView == null) {
                return;
            }
            if (!TextUtils.isEmpty(url) && url.equals(imageView.getTag(R.id.tag))) {
                if (drawable != null) {
                    imageView.setTag(R.id.tag_loaded_url, url);
                    if (drawable instanceof BitmapDrawable) {
                        imageView.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
                    }
                } else {
                    imageView.setImageResource(placeholderRes);
                }
            }
            if (null != listenerRef && listenerRef.get() != null) {
                listenerRef.get().onImageLoaded(status, drawable, url);
            }
        }
    }
}
