/*
 * Base for cards that lay out a fixed row of image tiles, each with an optional title, and route
 * to a link when a tile is tapped. Subclasses inflate the row in initViews and pass their
 * ImageHolders to bindImages from bindData. onViewCreated and updateData both update the entrance
 * flag, call bindData and then bindBase. bindImages derives the tile width from the screen width
 * and tile count, sets a placeholder, shows a cached drawable or loads one asynchronously, and
 * then resizes each tile to that width and the configured aspect ratio.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.bean.ImageBean;
import com.baidu.shucheng.modularize.bean.ScrollImageBean;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import cn.bd.service.bdsys.SystemInfo;

import java.util.List;

public abstract class ImageGridCard extends BaseModule {

    /**
     * Wraps one tile; the tile view must contain children with the ids img and title.
     */
    public class ImageHolder {

        public View itemView;
        public ImageView image;
        public TextView title;

        public ImageHolder(View itemView) {
            this.itemView = itemView;
            image = (ImageView) itemView.findViewById(R.id.img);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * Copied from the module data; isShown only reports visibility while it is set.
     */
    private boolean hasEntrance;

    // -1 表示未配置宽高比
    private float aspectRatio = -1F;

    private List<ImageBean> imageList;

    /**
     * One loader per card, shared by all tiles for cache lookups and loads.
     */
    private ImageLoader imageLoader = new ImageLoader(Looper.getMainLooper());

    public ImageGridCard(Context context) {
        super(context);
    }

    private void updateEntrance(ModuleData moduleData) {
        if (moduleData != null) {
            hasEntrance = moduleData.isHasEntrance();
        }
    }

    public List<ImageBean> getImageList() {
        return imageList;
    }

    /**
     * Returns false when there is no entrance or no view yet; otherwise View.isShown, which also
     * checks that every ancestor is visible.
     */
    public boolean isShown() {
        if (hasEntrance()) {
            if (rootView != null) {
                return rootView.isShown();
            }
        }
        return false;
    }

    @Override
    public void reset() {
        super.reset();
        imageList.clear();
    }

    @Override
    public void refresh() {
        if (rootView != null) {
            rootView.requestLayout();
        }
    }

    public boolean hasEntrance() {
        return hasEntrance;
    }

    /**
     * Must assign rootView; createView calls it only while rootView is still null.
     */
    abstract void initViews(ViewGroup root);

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root, boolean attach) {
        if (rootView == null) {
            initViews(root);
        }
        return rootView;
    }

    protected abstract void bindData(ModuleData moduleData);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ModuleData moduleData = savedInstanceState.getParcelable(ModuleData.KEY);
            updateEntrance(moduleData);
            bindData(moduleData);
            bindBase(moduleData);
        }
    }

    @Override
    public void updateData(ModuleData moduleData) {
        updateEntrance(moduleData);
        bindData(moduleData);
        refresh();
        bindBase(moduleData);
    }

    /**
     * The module data must hold a ScrollImageBean; a null bean leaves the tiles as they were. Only
     * the first min(holders, images) tiles are bound, and further holders are left untouched.
     */
    public void bindImages(final ModuleData moduleData, ImageHolder... holders) {
        final ScrollImageBean data = (ScrollImageBean) moduleData.getData();
        if (data == null) {
            return;
        }
        imageList = data.getData();
        String imgRatio = data.getImg_size();
        // A size such as "3:4" gives a ratio of 0.75; any value without exactly one colon keeps
        // the previous ratio, which starts at -1.
        String[] sepFraction = imgRatio.split(":");
        if (sepFraction.length == 2) {
            aspectRatio = Float.valueOf(sepFraction[0]) / Float.valueOf(sepFraction[1]);
        }
        // An align value of 1 centres the titles; any other value aligns them left.
        boolean textAlignLeft = data.getAlign() != 1;
        int screenWidth = SystemInfo.getScreenWidth(context);
        final int itemWidth;
        // Two 15 dp side margins, plus the gaps between tiles: 15 dp each for 2 to 4 tiles, 10 dp
        // each for 5. Example: a 1080 px screen at 3x with 3 tiles gives 90 + 90 = 180 px of
        // margin and tiles 300 px wide. Other tile counts give a width of 0.
        int margin = Utils.dp2px(15f) * 2;
        switch (holders.length) {
            case 1:
                itemWidth = screenWidth - margin;
                break;
            case 2:
                margin += Utils.dp2px(15f);
                itemWidth = (screenWidth - margin) / 2;
                break;
            case 3:
                margin += Utils.dp2px(15f) * 2;
                itemWidth = (screenWidth - margin) / 3;
                break;
            case 4:
                margin += Utils.dp2px(15f) * 3;
                itemWidth = (screenWidth - margin) / 4;
                break;
            case 5:
                margin += Utils.dp2px(10f) * 4;
                itemWidth = (screenWidth - margin) / 5;
                break;
            default:
                itemWidth = 0;
                break;
        }
        final int len = holders.length;
        for (int i = 0; i < len; i++) {
            if (imageList.size() <= i) {
                break;
            }
            final ImageBean bean = imageList.get(i);
            final ImageHolder holder = holders[i];
            final ImageView image = holder.image;
            final TextView title = holder.title;
            final View itemView = holder.itemView;
            ((RoundImageView) image).setRadius(Utils.dp2px(4f));
            itemView.setTag(R.id.dm, bean.getHref());
            image.setBackgroundColor(context.getResources().getColor(R.color.fav_book_cover_bg));
            // With five or more tiles the placeholder is scaled to fit inside the tile; otherwise
            // it is shown at its own size, centred.
            if (len > 4) {
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                image.setImageResource(R.drawable.cv);
            } else {
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(R.drawable.cu);
            }
            final Drawable drawable = imageLoader.getCachedDrawable(bean.getImg());
            // A cached drawable fills the tile at once and clears the placeholder background.
            if (drawable != null) {
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setImageDrawable(drawable);
                image.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                image.setTag(R.id.mi, bean.getImg());
            } else {
                // The tag records which URL the tile expects; the load callback checks it, so a
                // tile rebound to another image while loading ignores the older result.
                image.setTag(R.id.mi, bean.getImg());
                imageLoader.loadImage(-1, null, bean.getImg(), 0, 0, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(int key, Drawable drawable, String imgUrl) {
                        if (!DrawableUtils.isEmpty(drawable)) {
                            if (android.text.TextUtils.equals(imgUrl, String.valueOf(image.getTag(R.id.mi)))) {
                                image.setScaleType(ImageView.ScaleType.FIT_XY);
                                image.setImageDrawable(drawable);
                                image.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                            }
                        }
                    }
                });
            }
            // The shortcut image is loaded only when the card's shortcut flag is 1 and the bean
            // has one.
            if (data.getShortcut() == 1 && !TextUtils.isEmpty(bean.getShortcutImg())) {
                imageLoader.loadShortcut(null, bean.getShortcutImg(), 0, null);
            }
            // The listener reads the link from the tag set above when it is clicked.
            itemView.setOnClickListener(createClickListener(moduleData, bean));

            if (TextUtils.isEmpty(bean.getText())) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(bean.getText());
                if (textAlignLeft) {
                    title.setGravity(Gravity.LEFT);
                } else {
                    title.setGravity(Gravity.CENTER);
                }
            }
            final int width = itemWidth;
            // Resizing is posted to the image's message queue so it runs after this binding pass.
            image.post(new Runnable() {
                @Override
                public void run() {
                    resizeItem(image, title, width);
                }
            });
        }
    }

    /**
     * Ignores tiles without a link and asks isClickAllowed with the view id and 500 ms before
     * routing. A click is reported only when the extend object is a CardBean, together with the
     * bean's index.
     */
    private static View.OnClickListener createClickListener(final ModuleData moduleData, final ImageBean bean) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag(R.id.dm);
                if (tag == null) {
                    return;
                }
                if (Utils.isClickAllowed(v.getId(), 500)){
                    ModuleRouter.route(v.getContext(), (String) v.getTag(R.id.dm));
                    CardBean cardBean = (CardBean) moduleData.getExtendObj();
                    if (cardBean != null && bean != null) {
                        StatHelper.reportClick(ApplicationInit.baseContext,
                                cardBean.getPageId(), cardBean.getCardid(), cardBean.getBck(), null, String.valueOf(bean.getIndex()));
                    }
                }
            }
        };
    }

    /**
     * With a ratio set, the tile gets width w and height w / ratio; e.g. 300 px at 0.75 gives 400
     * px. With -1 the image keeps its size. The title's parent must be a LinearLayout because of
     * the cast below.
     */
    private void resizeItem(ImageView image, final TextView title, final int width) {
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        if (aspectRatio != -1) {
            layoutParams.width = width;
            layoutParams.height = (int) (width / aspectRatio);
        }
        image.setLayoutParams(layoutParams);

        title.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
                params.width = width;
                title.setLayoutParams(params);
            }
        });
    }
}
