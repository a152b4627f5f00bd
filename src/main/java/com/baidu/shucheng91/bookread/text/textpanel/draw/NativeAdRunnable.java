/*
 * Draws a banner ad and reports it once. It builds an ADDrawView sized to the ad rect, and the
 * SDK's NativeAdData binds it as the clickable view and returns the view to display. That view is
 * placed in a ScaleFrameLayout on the parent at the rect's offset, with an optional ad mark whose
 * close button opens a route built from the ad id. Afterwards the item's configuration is
 * reported, guarded by the item's reported flag. AdDrawHelper creates this runnable for banner
 * handlers and either runs it on the main looper or posts it.
 */
package com.baidu.shucheng91.bookread.text.textpanel.draw;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.AdConfiguration;
import com.baidu.pandareader.engine.ad.AdItem;
import com.baidu.pandareader.engine.ad.AdItemHandler;
import com.nd.android.pandareader.util.DisplayUtils;
import com.baidu.pandareader.engine.render.page.PageView;
import com.baidu.pandareader.engine.view.page.layout.AdLayoutRects;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.zg.sdk.client.NativeAdData;

import ads.platform.sdk.common.AdConfigReporter;
import common.ad.mask.data.AdUrlBuilder;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;
import java.util.List;

final class NativeAdRunnable implements Runnable {

    /**
     * These fields are set once in the constructor and read when run executes, which may be later
     * on the UI thread after a post.
     */
    final FrameLayout parent;
    final AdLayoutRects rects;
    final AdItem item;
    final PageView pageView;

    NativeAdRunnable(final FrameLayout parent, final AdLayoutRects adLayoutRects, final AdItem adItemTag, final PageView pageView) {
        this.parent = parent;
        this.rects = adLayoutRects;
        this.item = adItemTag;
        this.pageView = pageView;
    }

    @Override
    public void run() {
        ScaleFrameLayout mainFrameLayout = new ScaleFrameLayout(parent.getContext());
        Rect adImgLy = rects.getAdRect();
        FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height());
        int topSpacing = adImgLy.top;
        int leftSpacing = adImgLy.left;
        parentLayoutParams.topMargin = topSpacing;
        parentLayoutParams.leftMargin = leftSpacing;
        ADDrawView adDrawView = new ADDrawView(parent.getContext(), item, pageView.getPageConfig());
        adDrawView.setTag(R.id.drawView_ad_tag);
        adDrawView.setLayoutParams(new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height()));
        // Banner items must carry NativeAdData as their native ad. Otherwise this cast throws
        // before any view is added.
        NativeAdData nativeAdData = (NativeAdData) item.getNativeAd();
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adDrawView);
        // The ad data is attached to an Activity before binding: the parent's context when it is
        // one, otherwise the top of the activity stack.
        nativeAdData.attach(AdDrawHelper.getActivity(parent.getContext()));
        // bindView receives the ADDrawView and its params, zero-size params, a click list holding
        // only the ADDrawView, and a listener built on this runnable. The view it returns is what
        // gets added to the page, tagged with the item.
        View adView = nativeAdData.bindView(
                adDrawView,
                adDrawView.getLayoutParams(),
                new FrameLayout.LayoutParams(0, 0),
                clickViews,
                new AdInteractionListener(this)
        );
        adView.setTag(item);
        try {
            mainFrameLayout.addView(adView, new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height()));
            // The frame is attached before the mark is built. A failure in the mark setup is
            // logged, plus a toast in debug builds, and the ad stays without a mark.
            parent.addView(mainFrameLayout, parentLayoutParams);
            if (item.isShowAdMark()) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View adMark = layoutInflater.inflate(R.layout.item_book_text_ad_mark_layout, mainFrameLayout, false);
                int padding = DisplayUtils.dipToPx(parent.getContext(), 5.0f);
                adMark.setPadding(padding, padding, padding, padding);
                // 设置相应的参数
                ViewGroup.LayoutParams params = adMark.getLayoutParams();
                if (params instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) params).gravity = Gravity.RIGHT;
                }
                View markButton = adMark.findViewById(R.id.ad_close);
                markButton.setVisibility(View.VISIBLE);
                markButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ModuleRouter.open(parent.getContext(), AdUrlBuilder.build(item.getAdId()));
                    }
                });
                ImageView adIcon = (ImageView) adMark.findViewById(R.id.ad_icon);
                TextView adNameView = (TextView) adMark.findViewById(R.id.ad_name);
                ReaderSettings.getInstance();
                adNameView.setTextColor(Color.WHITE);
                adIcon.setImageResource(R.drawable.ad_icon);
                mainFrameLayout.addView(adMark, params);
            }
        } catch (Exception e) {
            Logger.e(e);
            if (Utils.isDebug()) {
                ToastUtil.show("添加中关View出现空指针！！！");
            }
        }
        // Reporting happens once per AdItem: the flag is set after the call, so drawing the same
        // item on a later page does not report it again. The disable flag passed along is always
        // false here.
        if (!item.isReported()) {
            boolean isDisAd = false;
            applyAdConfiguration(item, isDisAd);
            item.setReported(true);
        }
    }

    /**
     * Reports only when the handler's configuration is an AdConfiguration; a null or other
     * configuration is skipped without notice. The history result for the item is passed straight
     * to favoriteStore along with adDis.
     */
    final void applyAdConfiguration(AdItem data, boolean adDis) {
        AdItemHandler sdkHandler = data.adHandler;
        Object tempObject = sdkHandler.getConfiguration();
        if (tempObject instanceof AdConfiguration) {
            AdConfiguration tempConfigure = (AdConfiguration) tempObject;
            AdConfigReporter.favoriteStore(data, AdConfigReporter.history(data, tempConfigure), adDis);
        }
    }
}
