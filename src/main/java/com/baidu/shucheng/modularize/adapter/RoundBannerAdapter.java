/*
 * Banner adapter variant with 4dp rounded image corners. Item sizing is posted to the image view
 * so it runs on a later UI pass. onBindViewHolder wraps the position modulo the image count,
 * stores the target link on the image, and opens it on a click that is throttled to one per 500ms.
 * Each handled click is also reported as a stat with the wrapped index.
 */
package com.baidu.shucheng.modularize.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bd.service.bdsys.SystemInfo;

import com.baidu.shucheng.modularize.bean.BannerBean;
import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.bean.ImageBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

public class RoundBannerAdapter extends BannerAdapterBase {
    public RoundBannerAdapter(BannerBean entity, CardBean card) {
        super(entity, card);
    }

    @Override
    void onItemBound(BannerViewHolder holder) {
        // Sizing waits for a later UI pass. recyclerView must be set by the time the posted code
        // runs. The height follows the same calculateWidth()/aspectRatio rule as the
        // square-cornered banner.
        holder.image.post(() -> {
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) holder
                    .itemView.getLayoutParams();
            params.width = SystemInfo.getScreenWidth(recyclerView.getContext());
            params.height = (int) (calculateWidth() / aspectRatio);
            holder.itemView.setLayoutParams(params);
            adjustHeight(holder.image);
        });
    }

    @Override
    ImageView findImageView(View itemView) {
        // The layout's image view must be a RoundImageView, or this cast throws.
        ImageView image = itemView.findViewById(R.id.welfare_banner_image);
        ((RoundImageView) image).setRadius(Utils.dp2px(4f));
        return image;
    }

    @Override
    int calculateWidth() {
        // screen width minus 15dp on each side
        return SystemInfo.getScreenWidth(recyclerView.getContext()) - Utils.dp2px(15f) * 2;
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        onItemBound(holder);
        // Maps an endless position back to a real image. images must not be empty, or the modulo
        // throws.
        position = position % images.size();
        ImageBean bean = images.get(position);
        // A copy is needed because a lambda can capture only an effectively final variable. The
        // report uses the wrapped index, not the raw position.
        final int finalPosition = position;
        holder.image.setTag(R.id.special_subject_href, bean.getHref());
        holder.image.setOnClickListener(v -> {
            if (Utils.checkClickInterval(v.getId(), 500)) {
                // The link is read from the tag at click time, so the most recent bind decides
                // where the click goes.
                ModuleRouter.openUrl(v.getContext(), (String) v.getTag(R.id.special_subject_href));
                StatHelper.reportClick(recyclerView.getContext(), "587", String.valueOf(finalPosition),
                        "url", "", "", "");
            }
        });
        loadImage(bean.getImg(), holder.image);
    }

    @Override
    int getLayoutId() {
        return R.layout.list_item_round_banner;
    }
}
