/*
 * Shows a single banner: an image that opens a link on tap, or a block of text when there is no
 * image url. Data comes from setData or from saved state in onViewCreated, and both lead to
 * refreshBanner. refreshBanner picks the mode, loads the image and, once layout is done, sets the
 * shown view's height to 0.46 of its width.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.modularize.bean.WelfareLifeBannerBean;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

public class WelfareBannerCard extends BaseModule {

  private WelfareLifeBannerBean bannerBean;
  private RoundImageView bannerImage;
  private TextView bannerText;

  public WelfareBannerCard(Context context) {
    super(context);
    new ImageLoader();
  }

  /**
   * Posted so that it runs after layout, when the width is known. Example: a view 1000px wide gets
   * a height of 460.
   */
  private void setAspectHeight(final View child) {
    child.post(new Runnable() {
      @Override public void run() {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        params.height = (int) (child.getWidth() * 0.46f);
        child.setLayoutParams(params);
      }
    });
  }

  /**
   * Does nothing before data arrives, and must run after onViewCreated has looked up the views.
   */
  public void refreshBanner() {
    if (bannerBean == null) return;
    if (TextUtils.isEmpty(bannerBean.getBanner_img())) {
      bannerImage.setVisibility(View.GONE);
      bannerText.setVisibility(View.VISIBLE);
      bannerText.setText(bannerBean.getBanner_text());
      setAspectHeight(bannerText);
    } else {
      bannerImage.setVisibility(View.VISIBLE);
      bannerText.setVisibility(View.GONE);
      // The link is stored on the view under R.id.tag, where the click listener reads it.
      bannerImage.setTag(R.id.tag, bannerBean.getBanner_url());
      bannerImage.setOnClickListener(clickListener);
      loadBannerImage(bannerImage);
      setAspectHeight(bannerImage);
    }
  }

  @Override public void setData(ModuleData moduleData) {
    super.setData(moduleData);
    if (moduleData != null) {
      bannerBean = (WelfareLifeBannerBean) moduleData.getData();
      refreshBanner();
    }
  }

  private void loadBannerImage(final RoundImageView imageView) {
    // A placeholder is shown until the loaded image arrives.
    Drawable drawable = rootView.getResources().getDrawable(R.drawable.banner_placeholder);
    imageView.setImageDrawable(drawable);
    if (TextUtils.isEmpty(bannerBean.getBanner_img())) {
      return;
    }

    new ImageLoader().load(-1, null, bannerBean.getBanner_img(), 0, 0, new ImageLoader.ImageLoadCallback() {
      @Override public void onImageLoaded(int imageCode, Drawable drawable, String myUrl) {
        try {
          // Results that arrive with no root view, or with an unusable drawable, are ignored.
          if (rootView == null || DrawableUtils.isInvalid(drawable)) return;
          imageView.setImageDrawable(drawable);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  private View.OnClickListener clickListener = view -> {
    String url = (String) view.getTag(R.id.tag);
    if (TextUtils.isEmpty(url)) return;
    // Utils.canClick, given the view id and 500, gates quick repeated taps. The link is opened
    // first, then the click is recorded with the banner's type and tactics key.
    if (Utils.canClick(view.getId(), 500)) {
      ModuleRouter.openUrl(view.getContext(), url);
      StatHelper.recordBannerClick(context, "701", "", "url", null,
          null, url, bannerBean.getType(), "banner",
          bannerBean.getTactics_key());
    }
  };

  @Override public View inflateView(LayoutInflater inflater, ViewGroup container, boolean isRefresh) {
    if (rootView == null) {
      rootView = LayoutInflater.from(context).inflate(R.layout.card_welfare_banner, container,
          false);
    }
    return rootView;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bannerImage= (RoundImageView) view.findViewById(R.id.welfare_banner_image);
    bannerText= (TextView) view.findViewById(R.id.banner_text);

    // Saved state replaces the bean before refreshBanner. Without saved state, refreshBanner shows
    // whatever bean is already stored.
    if (savedInstanceState != null) {
      ModuleData data = savedInstanceState.getParcelable(ModuleData.KEY);
      if (data != null) {
        bannerBean = (WelfareLifeBannerBean) data.getData();
      }
    }
    refreshBanner();
  }
}
