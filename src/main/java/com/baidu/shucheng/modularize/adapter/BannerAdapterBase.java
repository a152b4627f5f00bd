/*
 * Supplies banner images to a RecyclerView and leaves the layout, image view lookup, width and
 * per-item tweaks to subclasses. bindData runs from the constructor: it stores the image list and
 * derives aspectRatio from a "width:height" string. onCreateViewHolder records the parent list,
 * builds a holder whose image view comes from findImageView, and sizes that view. onBindViewHolder
 * maps each position onto the real list, wires a click that routes to the image's link and reports
 * the card click, then loads the picture. With more than one image the reported count is
 * Integer.MAX_VALUE, so the list can scroll without end.
 */
package com.baidu.shucheng.modularize.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng.modularize.bean.BannerBean;
import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.bean.ImageBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerAdapterBase extends RecyclerView.Adapter<BannerAdapterBase.BannerViewHolder> {

    /**
     * Width divided by height; stays -1 when img_size does not split into exactly two parts.
     */
    protected float aspectRatio = -1.0F;
    protected List<ImageBean> images = new ArrayList<>();
    protected RecyclerView recyclerView;

    private CardBean card;
    private final ImageLoader imageLoader = new ImageLoader();


    @Override
    public int getItemCount() {
        // Zero or one image gives the real count, so a single banner does not repeat.
        if (images.size() <= 1) {
            return images.size();
        }
        return Integer.MAX_VALUE;
    }

    /**
     * 需根据position来确定itemViewType
     * 否则无法处理无限轮播时position过大的问题
     */
    @Override
    public int getItemViewType(int position) {
        // Folds a large looping position back into 0..dataSize-1 before asking for the default
        // view type.
        position %= dataSize;
        return super.getItemViewType(position);
    }

    public ImageLoader getLoader() {
        return imageLoader;
    }

    public BannerAdapterBase(BannerBean beans, CardBean card) {
        bindData(beans, card);
    }

    public void bindData(BannerBean bean, CardBean card) {
        try {
            this.card = card;
            images = bean.getData();
            // A null list gives 1, so the modulo in getItemViewType never divides by zero.
            dataSize = images == null ? 1: images.size();
            String img_size = bean.getImg_size();
            //宽：高
            String[] ratio = img_size.split(":");
            if (ratio.length == 2) {
                aspectRatio = Float.valueOf(ratio[0]) / Float.valueOf(ratio[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int dataSize;


    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutId(), parent, false);
        // Kept for calculateWidth in subclasses, so it must be assigned before adjustHeight runs.
        recyclerView = (RecyclerView) parent;
        BannerViewHolder bannerViewHolder = new BannerViewHolder(view);
        adjustHeight(bannerViewHolder.image);
        return bannerViewHolder;
    }

    abstract int getLayoutId();

    abstract ImageView findImageView(View view);

    void onItemBound(BannerViewHolder bannerViewHolder) {

    }

    protected void adjustHeight(ImageView imageView) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.width = calculateWidth();
        // For example a width of 1080 px at ratio 16:9 gives a height of 607 px.
        params.height = (int) (params.width / aspectRatio);
        imageView.setLayoutParams(params);
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        // The subclass hook runs first, so its layout changes come before the image is bound.
        onItemBound(holder);
        // Position 7 with 3 images shows image 1.
        int index = position % images.size();
        ImageBean info = images.get(index);
        // The link travels on the view tag, so the click listener reads the value from the latest
        // bind.
        holder.image.setTag(R.id.tag_key, info.getHref());
        holder.image.setOnClickListener(v -> {
            // Clicks on the same view id less than 500 ms apart are ignored.
            if (Utils.isClickAllowed(v.getId(), 500)) {
                ModuleRouter.route(v.getContext(), (String) v.getTag(R.id.tag_key));
                if (card != null) {
                    StatHelper.reportCardClick(ApplicationInit.baseContext,
                            card.getPageId(), card.getCardid(),
                            card.getBck(), null, String.valueOf(info.getIndex()));
                }
            }
        });
        loadImage(info.getImg(), holder.image);
    }

    abstract int calculateWidth();

    protected void loadImage(String url, ImageView iv) {
        if (iv == null) {
            return;
        }
        ImageLoader2.display(imageLoader, url, iv, R.drawable.ic_default);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        protected final ImageView image;

        public BannerViewHolder(View itemView) {
            super(itemView);
            // The subclass hook is called during construction, so findImageView must not depend on
            // holder state.
            image = findImageView(itemView);
        }

    }

}
