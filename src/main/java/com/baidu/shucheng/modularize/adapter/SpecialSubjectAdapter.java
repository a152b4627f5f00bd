/*
 * Shows special-subject cards. A single card fills the screen width; with several, each card is
 * 0.9 of the screen wide, and the first and last get 7dp of outer padding. bindData stores the
 * list, the card for click stats, and an image ratio parsed from a "w:h" size string. Binding sets
 * the texts and then chains two posts: layoutItem sets the item width and padding, then
 * resizeImage sizes the image from that width. recyclerView is captured in onCreateViewHolder, so
 * widths compute as 0 until a holder has been created.
 */
package com.baidu.shucheng.modularize.adapter;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bd.service.bdsys.SystemInfo;

import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.bean.SpecialSubjectModuleBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SpecialSubjectAdapter extends RecyclerView.Adapter {
    private List<SpecialSubjectModuleBean> modules = new ArrayList<>();
    /**
     * Own loader, created on the main looper, so image results are delivered on the UI thread.
     */
    private ImageLoader imageLoader;
    private RecyclerView recyclerView;
    private CardBean card;
    /**
     * -1 means no ratio was parsed, so the image height is left as the layout gives it.
     */
    private float imageRatio = -1f;

    public SpecialSubjectAdapter(SpecialSubjectModuleBean entity, CardBean card) {
        imageLoader = new ImageLoader(Looper.getMainLooper());
        bindData(entity, card);
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SpecialSubjectViewHolder viewHolder = (SpecialSubjectViewHolder) holder;
        // Any exception while binding is logged, and the rest of that bind is skipped.
        try {
            final SpecialSubjectModuleBean binder = modules.get(position);
            if (binder == null) {
                return;
            }
            viewHolder.titleView.setText(binder.getMain_title());
            TextPaint paint = viewHolder.titleView.getPaint();
            paint.setFakeBoldText(true);
            viewHolder.subtitleView.setText(binder.getText());
            // Layout is posted so it runs after the current pass. The captured bind position
            // decides the padding.
            viewHolder.imageView.post(new Runnable() {
                @Override
                public void run() {
                    layoutItem(viewHolder, position);
                }
            });
            // The link is stored on the item view; a click on an item with no link does nothing.
            viewHolder.itemView.setTag(R.id.special_subject_href, binder.getHref());
            loadImage(binder.getImg(), viewHolder.imageView);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag(R.id.special_subject_href) == null) {
                        return;
                    } else {
                        if (Utils.checkClickInterval(v.getId(), 500)) {
                            ModuleRouter.openUrl(v.getContext(), (String) v.getTag(R.id.special_subject_href));
                            if (card != null) {
                                // The bind position is reported as a string, and only when a card
                                // was given.
                                StatHelper.reportCardClick(ApplicationInit.baseContext, card.getPageId(), card.getCardid(), card.getBck(), null, "" + position);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public SpecialSubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special_subject, parent, false);
        // Keeps the parent so the width calculations can read the screen width from its context.
        recyclerView = (RecyclerView) parent;
        return new SpecialSubjectViewHolder(itemView);
    }

    /**
     * card and modules are set before parsing, so a bad or missing size string still leaves them
     * updated. "16:9" gives 16 / 9 ≈ 1.78. A string that does not split into two parts keeps the
     * previous ratio. No change notification is sent.
     */
    public void bindData(SpecialSubjectModuleBean entity, CardBean card) {
        try {
            this.card = card;
            modules = entity.getData();
            String size = entity.getImg_size();
            String[] sizes = size.split(":");
            if (sizes.length == 2) {
                imageRatio = Float.valueOf(sizes[0]) / Float.valueOf(sizes[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void layoutItem(final SpecialSubjectViewHolder viewHolder, int position) {
        View itemView = viewHolder.itemView;
        final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        int width = computeWidth(recyclerView);
        layoutParams.width = width;
        // 多个 item 时，首尾 item 分别加左右 padding
        int padding = Utils.dp2px(7f);
        // Padding is set only with more than one item, so a single item keeps its layout padding.
        if (getItemCount() > 1) {
            if (position == 0) {
                itemView.setPadding(padding, 0, 0, 0);
            } else if (position == getItemCount() - 1) {
                itemView.setPadding(0, 0, padding, 0);
            } else {
                itemView.setPadding(0, 0, 0, 0);
            }
        }
        itemView.setLayoutParams(layoutParams);
        // A second post, so the image is sized after the item's padding has been applied.
        viewHolder.imageView.post(new Runnable() {
            @Override
            public void run() {
                resizeImage(viewHolder);
            }
        });
    }

    /**
     * Example at a density where 7dp is 21px and 16dp is 48px: with a 1080px screen and three
     * items, totalWidth is 972. The first item has 21px of padding, so the width is 972 - 21 - 48
     * = 903, and a 16:9 ratio gives a height of 507.
     */
    private void resizeImage(final SpecialSubjectViewHolder viewHolder) {
        try {
            View imageHolder = viewHolder.imageView;
            ViewGroup.LayoutParams params = imageHolder.getLayoutParams();
            int totalWidth = computeWidth(recyclerView);
            // Reads the padding actually set by layoutItem, so the edge items get narrower images.
            int padding = viewHolder.itemView.getPaddingRight() + viewHolder.itemView.getPaddingLeft();
            float margin = Utils.dp2pxFloat(16f);
            int width = (int) (totalWidth - padding - margin);
            params.width = width;
            if (imageRatio != -1f) {
                int height = (int) (width / imageRatio);
                params.height = height;
            }
            imageHolder.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int computeWidth(ViewGroup parent) {
        // No parent has been captured until a holder is created.
        if (parent == null) {
            return 0;
        }
        int screenWidth = SystemInfo.getScreenWidth(parent.getContext());
        if (getItemCount() == 1) {
            // 占满屏幕
            return screenWidth;
        } else {
            // 显示 0.9 个屏宽
            return (int) (screenWidth * 0.9d);
        }
    }

    private void loadImage(String img, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // The placeholder shows until the image arrives.
        ImageLoader2.display(imageLoader, img, imageView, R.drawable.banner_placeholder);
    }

    private static class SpecialSubjectViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView subtitleView;
        private final ImageView imageView;

        public SpecialSubjectViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.special_subject_title);
            subtitleView = (TextView) itemView.findViewById(R.id.special_subject_subtitle);
            imageView = (ImageView) itemView.findViewById(R.id.special_subject_image);
        }
    }
}
