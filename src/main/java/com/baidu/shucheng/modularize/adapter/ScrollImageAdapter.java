/*
 * Shows a horizontally scrolling row of images with optional captions, sized so that lineNum items
 * fit across the screen. bindData reads the images, the items per screen, a "width:height" ratio
 * and the caption alignment. onBindViewHolder posts a resize, sets a click that routes to the
 * image's link and reports the card click, loads the image, and shows or hides the caption. Image
 * loading draws a cached picture at once or a placeholder otherwise. A finished download is only
 * used if the view still wants that same address.
 */
package com.baidu.shucheng.modularize.adapter;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bd.service.bdsys.SystemInfo;

import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.bean.ImageBean;
import com.baidu.shucheng.modularize.bean.ScrollImageBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.shucheng91.R;

import java.util.List;

public class ScrollImageAdapter extends RecyclerView.Adapter {

    /**
     * Static, so a change made by any instance applies to the width calculation of every instance.
     */
    private static int itemSpacing = 15;
    /**
     * Extra dp subtracted once from the screen width in calculateItemWidth.
     */
    private static int edgePadding = 10;

    /**
     * Stays -1 unless img_size parses; at -1, resizeItem leaves the image height alone.
     */
    private float aspectRatio = -1.0F;
    private List<ImageBean> images;
    private boolean centered;
    private int lineNum;

    /**
     * Created on the main looper.
     */
    private ImageLoader imageLoader = new ImageLoader(Looper.getMainLooper());
    private RecyclerView recyclerView;
    private CardBean card;

    public ScrollImageAdapter(ScrollImageBean beans, CardBean card) {
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag(R.id.tag_key) == null) {
                    return;
                }
                if (Utils.isClickAllowed(v.getId(), 500)) {
                    ModuleRouter.route(v.getContext(), (String) v.getTag(R.id.tag_key));
                }
            }
        };
        bindData(beans, card);
    }

    public void bindData(ScrollImageBean bean, CardBean card) {
        try {
            this.card = card;
            images = bean.getData();
            lineNum = bean.getLine_num();
            // Five images narrow the spacing from 15 dp to 10 dp.
            if (getItemCount() == 5) {
                itemSpacing = 10;
            }
            String img_size = bean.getImg_size();
            //宽：高
            String[] ratio = img_size.split(":");
            if (ratio.length == 2) {
                aspectRatio = Float.valueOf(ratio[0]) / Float.valueOf(ratio[1]);
            }
            // An align value of 1 centres the captions; any other value left-aligns them.
            centered = bean.getAlign() == 1;
        } catch (Exception e) {
            // Parsing stops at the first failure, and fields set before it keep their new values.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ScrollViewHolder viewHolder = (ScrollViewHolder) holder;
        try {
            ImageBean info = images.get(position);
            // Posted so that sizing runs after the view is attached.
            viewHolder.image.post(new Runnable() {
                @Override
                public void run() {
                    resizeItem(viewHolder);
                }
            });
            // 圆角半径
            ((RoundImageView) viewHolder.image).setRadius(Utils.dipToPxInt(4));
            // The link is stored on the item view so the listener reads it at click time; a null
            // link makes clicks do nothing.
            viewHolder.itemView.setTag(R.id.tag_key, info.getHref());
            loadImage(info.getImg(), viewHolder.image);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag(R.id.tag_key) == null) {
                        return;
                    }
                    if (Utils.isClickAllowed(v.getId(), 500)) {
                        ModuleRouter.route(v.getContext(),
                                (String) v.getTag(R.id.tag_key));
                        if (card != null) {
                            StatHelper.reportCardClick(ApplicationInit.baseContext,
                                    card.getPageId(), card.getCardid(),
                                    card.getBck(), null, String.valueOf(info.getIndex()));
                        }
                    }
                }
            });
            // Null or empty text hides the caption.
            if (TextUtils.isEmpty(info.getText())) {
                viewHolder.title.setVisibility(View.GONE);
            } else {
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(info.getText());
                if (centered) {
                    viewHolder.title.setGravity(Gravity.CENTER);
                } else {
                    viewHolder.title.setGravity(Gravity.LEFT);
                }
            }
            int right = 0;
            // Only the last item gets 15 dp of right padding. Every other item has its right
            // padding reset to 0, which also clears it on recycled views.
            if (position == getItemCount() - 1) {
                right = Utils.dipToPxInt(15);
            }
            holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(),
                    right, holder.itemView.getPaddingBottom());
        } catch (Exception e) {
            // Any binding error is logged, and the item is left partly bound.
            Logger.logError(e);
        }
    }

    @Override
    public ScrollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_scroll_image, parent, false);
        // Cached for calculateItemWidth, which resizeItem calls.
        recyclerView = (RecyclerView) parent;
        return new ScrollViewHolder(view);
    }

    private void resizeItem(ScrollViewHolder viewHolder) {
        ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
        params.width = calculateItemWidth(recyclerView);
        if (aspectRatio != -1.0F) {
            // For example a width of 275 px at ratio 3:4 gives a height of 366 px.
            params.height = (int) (calculateItemWidth(recyclerView) / aspectRatio);
        }
        viewHolder.image.setLayoutParams(params);
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) viewHolder.title.getLayoutParams();
        // The caption width matches the image width.
        titleParams.width = calculateItemWidth(recyclerView);
        viewHolder.title.setLayoutParams(titleParams);
    }


    private int calculateItemWidth(ViewGroup parent) {
        int parentWidth = SystemInfo.getScreenWidth(parent.getContext());
        int outWidth = Utils.dipToPx(parent.getContext(), 15);
        int spaceWidth = Utils.dipToPx(parent.getContext(), edgePadding);
        // For example at 3x density, with spacing 15 dp and lineNum 3: 90 + 30 + 3 * 45 = 255 px.
        int margin = outWidth * 2 + spaceWidth + lineNum * (Utils.dipToPx(parent.getContext(), itemSpacing));
        // A 1080 px screen then gives (1080 - 255) / 3 = 275 px per item.
        return (parentWidth - margin) / lineNum;
    }

    private static class ScrollViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView title;

        public ScrollViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    private void loadImage(final String url, final ImageView view) {
        if (view == null) {
            return;
        }
        // On a cache hit the image is set at once with FIT_XY, and nothing is downloaded.
        final Drawable cachedDrawable = imageLoader.getCachedDrawable(url);
        if (cachedDrawable != null) {
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageDrawable(cachedDrawable);
            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.c_web_load_image_empty));
            view.setTag(R.id.image_load_url, url);
        } else {
            // The tag records the wanted address, so a late callback from an earlier bind can be
            // recognised.
            view.setTag(R.id.image_load_url, url);
            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.cover_default_bg));
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setImageResource(R.drawable.ic_default);
            imageLoader.load(-1, null, url, 0, 0, new ImageLoader.ImageLoadCallback() {

                @Override
                public void onImageLoaded(int id, Drawable drawable, String imageUrl) {
                    // Ignores empty results, and results for an address the view no longer wants
                    // because it was rebound.
                    if(DrawableUtils.isEmpty(drawable) || !TextUtils.equals(imageUrl, String.valueOf(view.getTag(R.id.image_load_url)))) {
                        return;
                    }
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setImageDrawable(drawable);
                    view.setBackgroundColor(view.getContext().getResources().getColor(R.color.c_web_load_image_empty));
                }

            });
        }
    }
}
