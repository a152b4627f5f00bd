/*
 * Places an ad onto a reading page by building a small view tree inside the given FrameLayout
 * container. drawAd checks the AdItem in a fixed order and picks one path: an SDK-rendered ad view
 * (SDK type 5, 6 or 8, or a media handler), a custom view, then banner, media-view, card and feed
 * handlers, and finally a default path for text pages. Most paths create an ADDrawView sized to
 * the layout's ad rectangle and stack it with any SDK view inside a wrapper. The wrapper is added
 * to the container at the rectangle's offset. When the item asks for it, each path also overlays
 * an ad mark whose close button opens a route built from the ad id. Some paths also add a corner
 * badge, a dimming layer for night mode, or a show notification to the ad handler.
 */
package com.baidu.shucheng91.bookread.text.textpanel.draw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.pandareader.engine.ad.AdItem;
import com.nd.android.pandareader.util.DisplayUtils;
import com.baidu.pandareader.engine.render.page.PageView;
import com.baidu.pandareader.engine.view.page.layout.AdLayoutRects;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.text.textpanel.page.BookTextPanelView;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.nd.android.pandareader.R;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import ads.platform.sdk.common.AdTypeBanner;
import ads.platform.sdk.common.AdTypeCard;
import ads.platform.sdk.common.AdTypeFeed;
import ads.platform.sdk.common.AdTypeMedia;
import common.ad.mask.data.AdUrlBuilder;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.util.ScreenUtils;

import java.lang.reflect.Field;

/**
 * 图文广告的绘制
 */
public class AdDrawHelper {

	/**
	 * Branch order decides the path. An item with an SDK ad view of type 5, 6 or 8, or with a
	 * media handler, takes the express path even if it also has a custom view or a banner handler.
	 * A null adItem can only reach the last branch, and only when pageView is a BookTextPanelView;
	 * drawDefaultAd then returns at once. A non-null item that matches no branch on another page
	 * type draws nothing.
	 */
	public static void drawAd(final FrameLayout mContainerLayout, final PageView pageView, final AdItem adItem, final AdLayoutRects adLayoutRects, Handler uiHandler) {
		// Every path, including drawExpressAd, runs inline on the main looper or posts there
		// through uiHandler.
		if (adItem != null && adItem.getAdView() != null && (adItem.getSdkType() == 5 || adItem.getSdkType() == 6 || isMediaType(adItem) || adItem.getSdkType() == 8)) {
			// The view is read once here and handed to drawExpressAd, which detaches it from any
			// earlier parent before placing it in a new wrapper.
			final View adView = adItem.getAdView();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					drawExpressAd(mContainerLayout,pageView, adItem, adLayoutRects, adView);
				}
			};
			// Running inline when already on the main looper places the ad before drawAd returns.
			// From another thread the draw happens later, after this call has already returned.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				runnable.run();
			} else {
				uiHandler.post(runnable);
			}
		} else if (adItem != null && adItem.getCustomView() != null) {
			drawCustomViewAd(mContainerLayout, pageView, adItem, adLayoutRects, uiHandler);
		} else if (adItem != null && adItem.adHandler instanceof AdTypeBanner) {
			drawBannerAd(mContainerLayout, pageView, adItem, adLayoutRects, uiHandler);
		}else if (adItem != null && adItem.isMediaViewAd()){
			drawMediaViewAd(mContainerLayout,pageView, adItem, adLayoutRects, uiHandler);
		}else if (adItem != null && adItem.adHandler instanceof AdTypeCard) {
			drawCardAd(mContainerLayout, pageView, adItem, adLayoutRects, uiHandler);
		} else if (adItem != null && adItem.adHandler instanceof AdTypeFeed) {
			drawFeedAd(mContainerLayout, pageView, adItem, adLayoutRects, uiHandler);
		} else if (pageView instanceof BookTextPanelView){
			drawDefaultAd(mContainerLayout, pageView, adItem, adLayoutRects, uiHandler);
		}
	}

	/**
	 * Draws only items whose draw type is 2. SDK type 5 wraps the feed ad's own view much as
	 * drawExpressAd does. Any other type gets only the ADDrawView, with no SDK view, dimming layer
	 * or corner badge.
	 */
	private static void drawDefaultAd(final FrameLayout container, final PageView pageView, AdItem adItem, final AdLayoutRects adLayoutRects, Handler uiHandler){
		if (adItem == null || adItem.getDrawType() != 2) {
			return;
		}
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (adItem.getSdkType() == 5) {
					TTNativeAd ad = (TTFeedAd) adItem.getNativeAd();
					if (ad != null) {
						final View view = ad.getAdView();
						if (view != null) {
							// When the device is not on Wi-Fi, the SDK view's inner image is
							// hidden through reflection before the view is placed.
							if (!NetworkUtils.isWifi()) {
								hideInnerImageView(container, view);
							}
							// The SDK view may still sit in a previous page's container. A view
							// can have only one parent, so addView would throw an
							// IllegalStateException if it were not detached first.
							Utils.removeFromParent(view);
							ScaleFrameLayout parentLayout = new ScaleFrameLayout(container.getContext());
							parentLayout.setInteraptEvent(true);
							// Tagging the wrapper with the AdItem lets findViewWithTag(adItem) on
							// the container find it. That is the lookup drawMediaViewAd uses to
							// avoid drawing the same item twice.
							parentLayout.setTag(adItem);
							Rect adImgLy = adLayoutRects.getAdRect();
							FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height());
							int TopSpacing = adImgLy.top;
							int LeftSpacing = adImgLy.left;
							int rightSpacing = adImgLy.right;
							// The wrapper takes the ad rect's size and is placed by margins equal
							// to the rect's top-left corner. For example, an ad rect of
							// (40,300)-(680,900) gives a 640x600 wrapper with topMargin 300 and
							// leftMargin 40.
							parentLayoutParams.topMargin = TopSpacing;
							parentLayoutParams.leftMargin = LeftSpacing;
							ADDrawView adDrawView = new ADDrawView(container.getContext(), adItem, pageView.getPageConfig());
							adDrawView.setTag(R.id.drawView_ad_tag);
							adDrawView.setLayoutParams(new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height()));
							Rect contentView = adLayoutRects.getContentRect();
							final FrameLayout.LayoutParams adParamLayout = new FrameLayout.LayoutParams(contentView.width(), contentView.height());
							// The content rect is in container coordinates, so its margins inside
							// the wrapper subtract the ad rect's corner. With the rect above and
							// content at (60,340), the SDK view sits 40 down and 20 across within
							// the wrapper.
							adParamLayout.topMargin = contentView.top - TopSpacing;
							adParamLayout.leftMargin = contentView.left - LeftSpacing;
							// In a FrameLayout, later children draw on top. So isAdViewBelow puts
							// the SDK view under the ADDrawView; otherwise the ADDrawView sits
							// under the SDK view.
							if (adItem.isAdViewBelow()) {
								parentLayout.addView(view, adParamLayout);
								parentLayout.addView(adDrawView, new ViewGroup.LayoutParams(adLayoutRects.getAdRect().width(), adLayoutRects.getAdRect().height()));
							}else {
								parentLayout.addView(adDrawView, new ViewGroup.LayoutParams(adLayoutRects.getAdRect().width(), adLayoutRects.getAdRect().height()));
								parentLayout.addView(view, adParamLayout);
							}
							// This translucent black layer is visible only when not in day mode.
							// It shares the SDK view's params object, so it covers exactly the
							// content area and dims it.
							final View headLine = new View(container.getContext());
							headLine.setId(R.id.txt_draw_menu_view);
							headLine.setBackgroundColor(0x33000000);
							headLine.setVisibility(pageView.getSettings().isDayMode() ? View.GONE : View.VISIBLE);
							parentLayout.addView(headLine, adParamLayout);
							try {
								// The wrapper is attached before the mark is inflated. Any
								// exception from here through the mark setup is logged, plus a
								// toast in debug builds, and the wrapper stays attached without a
								// mark.
								container.addView(parentLayout, parentLayoutParams);
								if (adItem.isShowAdMark()) {
									LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
									// Inflating against the wrapper with attachToRoot false gives
									// the mark's root FrameLayout params. Those params are then
									// adjusted and reused when the mark is added.
									View adMark = layoutInflater.inflate(R.layout.item_book_text_ad_mark_layout, parentLayout, false);
									int padding = DisplayUtils.dipToPx(container.getContext(), 5.0f);
									adMark.setPadding(padding, padding, padding, padding);
									// 设置相应的参数
									ViewGroup.LayoutParams params = adMark.getLayoutParams();
									// Right gravity with no vertical gravity pins the mark to the
									// wrapper's top-right corner.
									if(params instanceof FrameLayout.LayoutParams){
										((FrameLayout.LayoutParams) params).gravity = Gravity.RIGHT;
									}
									View markButton = adMark.findViewById(R.id.ad_close);
									markButton.setVisibility(View.VISIBLE);
									markButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											// The close button does not remove the ad. It opens a
											// route built from this item's ad id through
											// ModuleRouter.
											ModuleRouter.open(container.getContext(), AdUrlBuilder.build(adItem.getAdId()));
										}
									});
									ImageView adIcon = (ImageView) adMark.findViewById(R.id.ad_icon);
									TextView adNameView = (TextView) adMark.findViewById(R.id.ad_name);
									ReaderSettings.getInstance();
									adNameView.setTextColor(Color.WHITE);
									adIcon.setImageResource(R.drawable.ad_icon);
									parentLayout.addView(adMark, params);
								}
							} catch (Exception e) {
								Logger.e(e);
								if (Utils.isDebug()) {
									ToastUtil.show("添加头条模板View出现空指针！！！");
								}
							}
							// The corner badge goes straight into the container, not the wrapper,
							// so its margins are container coordinates: the content rect's
							// top-left plus 6dp. Its size is taken from the drawable's bounds, so
							// a drawable with unset bounds gives a 0x0 view.
							final Drawable tempDrawable = adItem.adHandler.getCornerDrawable(adItem);
							if (tempDrawable != null) {
								Rect bounds = tempDrawable.getBounds();
								int iconWidth = bounds.width();
								int iconHeight = bounds.height();
								int spacing = DisplayUtils.dipToPx(container.getContext(), 6f);
								ImageView cornerLayout = new ImageView(container.getContext());
								cornerLayout.setBackgroundDrawable(tempDrawable);
								FrameLayout.LayoutParams cornerLp = new FrameLayout.LayoutParams(iconWidth, iconHeight);
								cornerLp.topMargin = adLayoutRects.getContentRect().top + spacing;
								cornerLp.leftMargin = adLayoutRects.getContentRect().left + spacing;
								container.addView(cornerLayout, cornerLp);
							}
						}
					}
				}else {
					// For SDK types other than 5, only the ADDrawView is drawn, inside a wrapper
					// tagged with the item.
					ScaleFrameLayout parentLayout = new ScaleFrameLayout(container.getContext());
					parentLayout.setInteraptEvent(true);
					parentLayout.setTag(adItem);
					Rect adImgLy = adLayoutRects.getAdRect();
					FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height());
					int topSpacing = adImgLy.top;
					int leftSpacing = adImgLy.left;
					parentLayoutParams.topMargin = topSpacing;
					parentLayoutParams.leftMargin = leftSpacing;
					ADDrawView adDrawView = new ADDrawView(container.getContext(), adItem, pageView.getPageConfig());
					adDrawView.setTag(R.id.drawView_ad_tag);
					adDrawView.setLayoutParams(new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height()));
					parentLayout.addView(adDrawView, parentLayoutParams);
					try {
						// This wrapper spans the container's full width from its top. The
						// ADDrawView inside therefore carries the ad rect margins itself, through
						// the params passed when it was added.
						container.addView(parentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						if (adItem.isShowAdMark()) {
							LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
							View adMark = layoutInflater.inflate(R.layout.item_book_text_ad_mark_layout, parentLayout, false);
							int padding = DisplayUtils.dipToPx(container.getContext(), 5.0f);
							adMark.setPadding(padding, padding, padding, padding);
							// 设置相应的参数
							ViewGroup.LayoutParams params = adMark.getLayoutParams();
							// The wrapper is full width, so the mark needs explicit margins to
							// reach the ad's corner. Top margin is the ad rect's top, and right
							// margin is screen width minus ad right; for example 720 - 680 = 40.
							if(params instanceof FrameLayout.LayoutParams){
								((FrameLayout.LayoutParams) params).topMargin = adImgLy.top;
								((FrameLayout.LayoutParams) params).rightMargin = ScreenUtils.getScreenWidth(container.getContext()) - adImgLy.right;
								((FrameLayout.LayoutParams) params).gravity = Gravity.RIGHT;
							}
							View markButton = adMark.findViewById(R.id.ad_close);
							markButton.setVisibility(View.VISIBLE);
							markButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									ModuleRouter.open(container.getContext(), AdUrlBuilder.build(adItem.getAdId()));
								}
							});
							ImageView adIcon = (ImageView) adMark.findViewById(R.id.ad_icon);
							TextView adNameView = (TextView) adMark.findViewById(R.id.ad_name);
							ReaderSettings.getInstance();
							adNameView.setTextColor(Color.WHITE);
							adIcon.setImageResource(R.drawable.ad_icon);
							parentLayout.addView(adMark, params);
						}
					} catch (Exception e) {
						Logger.e(e);
						if (Utils.isDebug()) {
							ToastUtil.show("添加头条模板View出现空指针！！！");
						}
					}
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			uiHandler.post(runnable);
		}
	}

	/**
	 * Nests the ADDrawView in a NativeAdContainer tagged with the item, then in a ScaleFrameLayout
	 * placed at the ad rect. Unlike the express and default paths, the ScaleFrameLayout here gets
	 * no setInteraptEvent call.
	 */
	private static void drawCardAd(final FrameLayout container, final PageView pageView, AdItem adItem, final AdLayoutRects adLayoutRects, Handler uiHandler) {
		Logger.d("xxxxxxx", "onAd Show!!!");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				ScaleFrameLayout scaleFrameLayout = new ScaleFrameLayout(container.getContext());
				NativeAdContainer nativeAdContainer = new NativeAdContainer(container.getContext());
				nativeAdContainer.setTag(adItem);
				Rect adImgLy = adLayoutRects.getAdRect();
				FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height());
				int topSpacing = adImgLy.top;
				int leftSpacing = adImgLy.left;
				parentLayoutParams.topMargin = topSpacing;
				parentLayoutParams.leftMargin = leftSpacing;
				ADDrawView adDrawView = new ADDrawView(container.getContext(), adItem, pageView.getPageConfig());
				adDrawView.setTag(R.id.drawView_ad_tag);
				adDrawView.setLayoutParams(new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height()));
				try {
					// All three layers share the ad rect size. Only the outermost layer gets the
					// rect's offset, from parentLayoutParams when it is added to the container.
					nativeAdContainer.addView(adDrawView, new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height()));
					scaleFrameLayout.addView(nativeAdContainer, new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height()));
					container.addView(scaleFrameLayout, parentLayoutParams);
					if (adItem.isShowAdMark()) {
						LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
						View adMark = layoutInflater.inflate(R.layout.item_book_text_ad_mark_layout, scaleFrameLayout, false);
						int padding = DisplayUtils.dipToPx(container.getContext(), 5.0f);
						adMark.setPadding(padding, padding, padding, padding);
						// 设置相应的参数
						ViewGroup.LayoutParams params = adMark.getLayoutParams();
						if(params instanceof FrameLayout.LayoutParams){
							((FrameLayout.LayoutParams) params).gravity = Gravity.RIGHT;
						}
						View markButton = adMark.findViewById(R.id.ad_close);
						markButton.setVisibility(View.VISIBLE);
						markButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ModuleRouter.open(container.getContext(), AdUrlBuilder.build(adItem.getAdId()));
							}
						});
						ImageView adIcon = (ImageView) adMark.findViewById(R.id.ad_icon);
						TextView adNameView = (TextView) adMark.findViewById(R.id.ad_name);
						ReaderSettings.getInstance();
						adNameView.setTextColor(Color.WHITE);
						adIcon.setImageResource(R.drawable.ad_icon);
						scaleFrameLayout.addView(adMark, params);
					}
				} catch (Exception e) {
					Logger.e(e);
					if (Utils.isDebug()) {
						ToastUtil.show("添加中关View出现空指针！！！");
					}
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			uiHandler.post(runnable);
		}
	}

	/**
	 * Builds the same view tree as drawCardAd for feed handlers; only the debug toast text
	 * differs.
	 */
	private static void drawFeedAd(final FrameLayout container, final PageView pageView, AdItem adItem, final AdLayoutRects adLayoutRects, Handler uiHandler) {
		Logger.d("xxxxxxx", "onAd Show!!!");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				ScaleFrameLayout scaleFrameLayout = new ScaleFrameLayout(container.getContext());
				NativeAdContainer nativeAdContainer = new NativeAdContainer(container.getContext());
				nativeAdContainer.setTag(adItem);
				Rect adImgLy = adLayoutRects.getAdRect();
				FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height());
				int topSpacing = adImgLy.top;
				int leftSpacing = adImgLy.left;
				parentLayoutParams.topMargin = topSpacing;
				parentLayoutParams.leftMargin = leftSpacing;
				ADDrawView adDrawView = new ADDrawView(container.getContext(), adItem, pageView.getPageConfig());
				adDrawView.setTag(R.id.drawView_ad_tag);
				adDrawView.setLayoutParams(new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height()));
				try {
					nativeAdContainer.addView(adDrawView, new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height()));
					scaleFrameLayout.addView(nativeAdContainer, new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height()));
					container.addView(scaleFrameLayout, parentLayoutParams);
					if (adItem.isShowAdMark()) {
						LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
						View adMark = layoutInflater.inflate(R.layout.item_book_text_ad_mark_layout, scaleFrameLayout, false);
						int padding = DisplayUtils.dipToPx(container.getContext(), 5.0f);
						adMark.setPadding(padding, padding, padding, padding);
						// 设置相应的参数
						ViewGroup.LayoutParams params = adMark.getLayoutParams();
						if(params instanceof FrameLayout.LayoutParams){
							((FrameLayout.LayoutParams) params).gravity = Gravity.RIGHT;
						}
						View markButton = adMark.findViewById(R.id.ad_close);
						markButton.setVisibility(View.VISIBLE);
						markButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ModuleRouter.open(container.getContext(), AdUrlBuilder.build(adItem.getAdId()));
							}
						});
						ImageView adIcon = (ImageView) adMark.findViewById(R.id.ad_icon);
						TextView adNameView = (TextView) adMark.findViewById(R.id.ad_name);
						ReaderSettings.getInstance();
						adNameView.setTextColor(Color.WHITE);
						adIcon.setImageResource(R.drawable.ad_icon);
						scaleFrameLayout.addView(adMark, params);
					}
				} catch (Exception e) {
					Logger.e(e);
					if (Utils.isDebug()) {
						ToastUtil.show("添加快手View出现空指针！！！");
					}
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			uiHandler.post(runnable);
		}
	}

	/**
	 * Places the item's custom view at the content rect's top-left. Its size comes from
	 * getCustomViewWidth and getCustomViewHeight, not from the rect. It sits inside a
	 * ScaleFrameLayout that uses the item's scale ratio, with a night-mode dimming layer over it.
	 */
	private static void drawCustomViewAd(final FrameLayout container, final PageView pageView, AdItem adItem, final AdLayoutRects adLayoutRects, Handler uiHandler){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The custom view is detached from any previous parent, so the same instance can
				// be placed again on a new page without addView throwing.
				if (adItem.getCustomView().getParent() != null) {
					((ViewGroup) adItem.getCustomView().getParent()).removeView(adItem.getCustomView());
				}
				if (adItem.getCustomView() != null) {
					FrameLayout L = new FrameLayout(container.getContext());
					// This layer is built with the application base context, while the other views
					// here use the container's context.
					ScaleFrameLayout ll = new ScaleFrameLayout(ApplicationInit.baseContext);
					Rect contentView = adLayoutRects.getContentRect();
					FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(adItem.getCustomViewWidth(), adItem.getCustomViewHeight());
					int topSpacing = contentView.top;
					int leftSpacing = contentView.left;
					contentParams.topMargin = topSpacing;
					contentParams.leftMargin = leftSpacing;
					ll.addView(adItem.getCustomView(), new ViewGroup.LayoutParams(adItem.getCustomViewWidth(), adItem.getCustomViewHeight()));
					final View headLine = new View(container.getContext());
					headLine.setId(R.id.txt_draw_menu_view);
					headLine.setBackgroundColor(0x33000000);
					headLine.setVisibility(pageView.getSettings().isDayMode() ? View.GONE : View.VISIBLE);
					// The dimming layer fills the scale layout, so it covers the whole custom
					// view.
					ll.addView(headLine, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					ll.setScaleRatio(adItem.getScaleRatio());
					try {
						L.addView(ll, contentParams);
						// The outer FrameLayout spans the container's width. That is why the mark
						// added to it below needs explicit margins.
						container.addView(L, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						if (adItem.isShowAdMark()) {
							LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
							View adMark = layoutInflater.inflate(R.layout.item_book_text_ad_mark_layout, L, false);
							// 设置相应的参数
							ViewGroup.LayoutParams params = adMark.getLayoutParams();
							// The mark lines up with the content rect's top-right corner. Top
							// margin is the content top, and right margin is screen width minus
							// content right; with content right at 660 on a 720 screen, that is
							// 60.
							if(params instanceof FrameLayout.LayoutParams){
								((FrameLayout.LayoutParams) params).topMargin = contentView.top;
								((FrameLayout.LayoutParams) params).rightMargin = ScreenUtils.getScreenWidth(container.getContext()) - contentView.right;
								((FrameLayout.LayoutParams) params).gravity = Gravity.RIGHT;
							}
							View markButton = adMark.findViewById(R.id.ad_close);
							markButton.setVisibility(View.VISIBLE);
							markButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									ModuleRouter.open(container.getContext(), AdUrlBuilder.build(adItem.getAdId()));
								}
							});
							ImageView adIcon = (ImageView) adMark.findViewById(R.id.ad_icon);
							TextView adNameView = (TextView) adMark.findViewById(R.id.ad_name);
							ReaderSettings.getInstance();
							adNameView.setTextColor(Color.WHITE);
							adIcon.setImageResource(R.drawable.ad_icon);
							L.addView(adMark, params);
						}
					} catch (Exception e) {
						Logger.e(e);
						if (Utils.isDebug()) {
							ToastUtil.show("添加头条模板View出现空指针！！！");
						}
					}
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			uiHandler.post(runnable);
		}
	}

	/**
	 * Banner items are drawn by NativeAdRunnable, which binds the ADDrawView through the SDK's
	 * native ad data and reports the item once.
	 */
	private static void drawBannerAd(final FrameLayout container, final PageView pageView, AdItem adItem, final AdLayoutRects adLayoutRects, Handler uiHandler) {
		Runnable runnable = new NativeAdRunnable(container, adLayoutRects, adItem, pageView);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			uiHandler.post(runnable);
		}
	}

	/**
	 * Returns the context itself when it is an Activity. Otherwise, for example with an
	 * application context, it falls back to the top activity on ActivityStack, which may not be
	 * the one hosting the container.
	 */
	static Activity getActivity(Context context) {
		if (context instanceof Activity) {
			return ((Activity) context);
		} else {
			return ActivityStack.getInstance().getTopActivity();
		}
	}

	private static boolean isMediaType(AdItem adItem) {
		return adItem.adHandler instanceof AdTypeMedia;
	}

	/**
	 * Builds a MediaView sized to the content rect and lays an ADDrawView over it. Both go inside
	 * a NativeAdContainer tagged with the item, wrapped in a layout placed at the ad rect.
	 * Afterwards it notifies either the page or the ad handler.
	 */
	private static void drawMediaViewAd(final FrameLayout container, final PageView pageView, final AdItem adItem, final AdLayoutRects adLayoutRects, Handler uiHandler) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Drawing is skipped when a view tagged with this AdItem is already in the
				// container and shown, so repeated calls do not stack copies. A match that exists
				// but is not shown gets drawn again.
				View tag = container.findViewWithTag(adItem);
				if (tag == null || !tag.isShown()) {
					FrameLayout layMain = new FrameLayout(container.getContext());
					// 创建mediaView
					FrameLayout mediaView = new MediaView(container.getContext());
					// This string tag lets the MediaView be found with
					// findViewWithTag("mediaView").
					mediaView.setTag("mediaView");
					Rect adImgLy = adLayoutRects.getContentRect();
					FrameLayout.LayoutParams innerParentLayoutParams = new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height());
					layMain.addView(mediaView, new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height()));

					// 创建广告容器
					FrameLayout nativeAdContainer = new NativeAdContainer(container.getContext());
					nativeAdContainer.setTag(adItem);
					FrameLayout.LayoutParams nativeLp = new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height());
					int topSpacing = adImgLy.top;
					int leftSpacing = adImgLy.left;
					nativeLp.topMargin = topSpacing;
					nativeLp.leftMargin = leftSpacing;
					Rect adClickRect = adLayoutRects.getAdRect();
					// layMain and the NativeAdContainer take the ad rect size, while the MediaView
					// inside keeps the content rect size at offset zero.
					nativeAdContainer.addView(layMain, new FrameLayout.LayoutParams(adClickRect.width(),adClickRect.height()));

					FrameLayout layEmbed = new FrameLayout(container.getContext());
					layEmbed.addView(nativeAdContainer, new FrameLayout.LayoutParams(adClickRect.width(),adClickRect.height()));
					FrameLayout.LayoutParams addParmars = new FrameLayout.LayoutParams(adClickRect.width(),adClickRect.height());
					int addTopSpacing = adClickRect.top;
					int addLeftSpacing = adClickRect.left;
					int addRightSpacing = adClickRect.right;
					addParmars.topMargin = addTopSpacing;
					addParmars.leftMargin = addLeftSpacing;
					ADDrawView adDrawView = new ADDrawView(container.getContext(), adItem, pageView.getPageConfig());
					adDrawView.setTag(R.id.drawView_ad_tag);
					adDrawView.setLayoutParams(new FrameLayout.LayoutParams(adClickRect.width(), adClickRect.height()));
					// The ADDrawView is added after the MediaView, so it draws on top of it. Its
					// own params give it the full ad rect size.
					layMain.addView(adDrawView);
					// Only layEmbed carries the ad rect's offset as margins. It is attached before
					// the try block, so a failure while adding the mark leaves the ad in place
					// without a mark.
					container.addView(layEmbed, addParmars);
					try {
						if (adItem.isShowAdMark()) {
							LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
							View adMark = layoutInflater.inflate(R.layout.item_book_text_ad_mark_layout, layEmbed, false);
							int padding = DisplayUtils.dipToPx(container.getContext(), 5.0f);
							adMark.setPadding(padding, padding, padding, padding);
							// 设置相应的参数
							ViewGroup.LayoutParams params = adMark.getLayoutParams();
							if(params instanceof FrameLayout.LayoutParams){
								((FrameLayout.LayoutParams) params).gravity = Gravity.RIGHT;
							}
							View markButton = adMark.findViewById(R.id.ad_close);
							markButton.setVisibility(View.VISIBLE);
							markButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									ModuleRouter.open(container.getContext(), AdUrlBuilder.build(adItem.getAdId()));
								}
							});
							ImageView adIcon = (ImageView) adMark.findViewById(R.id.ad_icon);
							TextView adNameView = (TextView) adMark.findViewById(R.id.ad_name);
							ReaderSettings.getInstance();
							adNameView.setTextColor(Color.WHITE);
							adIcon.setImageResource(R.drawable.ad_icon);
							layEmbed.addView(adMark, params);
						}
					} catch (Exception e) {
						Logger.e(e);
						if (Utils.isDebug()) {
							ToastUtil.show("添加头条模板View出现空指针！！！");
						}
					}
					// Text pages are told through onMediaAdAttached. For other page views, the
					// handler's onAdShow receives the container's parent, and any exception there
					// is only logged.
					if (pageView instanceof BookTextPanelView) {
						pageView.onMediaAdAttached();
					} else {
						try {
							adItem.adHandler.onAdShow(adItem, (View) container.getParent());
						} catch (Exception e) {
							Logger.e(e);
						}
					}
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			uiHandler.post(runnable);
		}
	}

	/**
	 * Wraps the SDK-rendered adView with an ADDrawView in a ScaleFrameLayout placed at the ad
	 * rect. It then adds a night dimming layer, an optional ad mark and an optional corner badge.
	 * A null adView draws nothing.
	 */
	private static void drawExpressAd(final FrameLayout container, final PageView pageView, final AdItem adItem, final AdLayoutRects adLayoutRects, View adView) {
		if (adView != null) {
			// Only TTFeedAd views have their inner image hidden, and only when the device is not
			// on Wi-Fi.
			if (adItem.getNativeAd() instanceof TTFeedAd && !NetworkUtils.isWifi()) {
				hideInnerImageView(container, adView);
			}
			Utils.removeFromParent(adView);

			ScaleFrameLayout parentLayout = new ScaleFrameLayout(container.getContext());
			parentLayout.setInteraptEvent(true);
			parentLayout.setTag(adItem);
			Rect adImgLy = adLayoutRects.getAdRect();

			// Feed handlers are notified before any view is built. Media handlers are notified
			// near the end, after the wrapper has been attached.
			if (adItem.adHandler instanceof AdTypeFeed) {
				adItem.adHandler.onAdShow(adItem, container);
			}

			FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height());
			int TopSpacing = adImgLy.top;
			int LeftSpacing = adImgLy.left;
			int rightSpacing = adImgLy.right;
			parentLayoutParams.topMargin = TopSpacing;
			parentLayoutParams.leftMargin = LeftSpacing;

			ADDrawView adDrawView = new ADDrawView(container.getContext(), adItem, pageView.getPageConfig());
			adDrawView.setTag(R.id.drawView_ad_tag);
			adDrawView.setLayoutParams(new FrameLayout.LayoutParams(adImgLy.width(), adImgLy.height()));

			Rect contentView = adLayoutRects.getContentRect();
			final FrameLayout.LayoutParams adParamLayout = new FrameLayout.LayoutParams(contentView.width(), contentView.height());
			// The SDK view's offset inside the wrapper is the content corner minus the ad rect
			// corner, the same as in drawDefaultAd.
			adParamLayout.topMargin = contentView.top - TopSpacing;
			adParamLayout.leftMargin = contentView.left - LeftSpacing;

			if (adItem.adHandler instanceof AdTypeMedia) {
				// With CENTER_HORIZONTAL, FrameLayout centers the child and then shifts it by
				// leftMargin minus rightMargin. For a 640-wide wrapper, 600-wide content and
				// leftMargin 20, the view's left is (640-600)/2 + 20 = 40.
				adParamLayout.gravity = Gravity.CENTER_HORIZONTAL;
			}

			// Add order sets stacking: isAdViewBelow draws the SDK view under the ADDrawView,
			// otherwise over it.
			if (adItem.isAdViewBelow()) {
				parentLayout.addView(adView, adParamLayout);
				parentLayout.addView(adDrawView, new ViewGroup.LayoutParams(adLayoutRects.getAdRect().width(), adLayoutRects.getAdRect().height()));
			}else {
				parentLayout.addView(adDrawView, new ViewGroup.LayoutParams(adLayoutRects.getAdRect().width(), adLayoutRects.getAdRect().height()));
				parentLayout.addView(adView, adParamLayout);
			}
			final View headLine = new View(container.getContext());
			headLine.setId(R.id.txt_draw_menu_view);
			headLine.setBackgroundColor(0x33000000);
			headLine.setVisibility(pageView.getSettings().isDayMode() ? View.GONE : View.VISIBLE);
			// The dimming layer reuses the SDK view's params, including any centering, so it stays
			// over the SDK view.
			parentLayout.addView(headLine, adParamLayout);
			try {
				// Any exception while attaching the wrapper or building the mark is logged, plus a
				// toast in debug builds, and the method carries on to the show call and the badge.
				container.addView(parentLayout, parentLayoutParams);
				if (adItem.isShowAdMark()) {
					LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
					View adMark = layoutInflater.inflate(R.layout.item_book_text_ad_mark_layout, parentLayout, false);
					int padding = DisplayUtils.dipToPx(container.getContext(), 5.0f);
					adMark.setPadding(padding, padding, padding, padding);
					// 设置相应的参数
					ViewGroup.LayoutParams params = adMark.getLayoutParams();
					if(params instanceof FrameLayout.LayoutParams){
						((FrameLayout.LayoutParams) params).gravity = Gravity.RIGHT;
					}
					View markButton = adMark.findViewById(R.id.ad_close);
					markButton.setVisibility(View.VISIBLE);
					markButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ModuleRouter.open(container.getContext(), AdUrlBuilder.build(adItem.getAdId()));
						}
					});
					ImageView adIcon = (ImageView) adMark.findViewById(R.id.ad_icon);
					TextView adNameView = (TextView) adMark.findViewById(R.id.ad_name);
					ReaderSettings.getInstance();
					adNameView.setTextColor(Color.WHITE);
					adIcon.setImageResource(R.drawable.ad_icon);
					parentLayout.addView(adMark, params);
				}
			} catch (Exception e) {
				Logger.e(e);
				if (Utils.isDebug()) {
					ToastUtil.show("添加头条信息流视频广告出现空指针！！！");
				}
			}
			if (adItem.adHandler instanceof AdTypeMedia) {
				// This call sits outside the try, so an exception from a media handler's onAdShow
				// propagates out of the runnable.
				adItem.adHandler.onAdShow(adItem, container);
			}
			// The badge is placed in container coordinates: the content rect's top-left plus 6dp,
			// sized by the drawable's bounds.
			final Drawable tempDrawable = adItem.adHandler.getCornerDrawable(adItem);
			if (tempDrawable != null) {
				Rect bounds = tempDrawable.getBounds();
				int iconWidth = bounds.width();
				int iconHeight = bounds.height();
				int spacing = DisplayUtils.dipToPx(container.getContext(), 6f);
				ImageView cornerLayout = new ImageView(container.getContext());
				cornerLayout.setBackgroundDrawable(tempDrawable);
				FrameLayout.LayoutParams cornerLp = new FrameLayout.LayoutParams(iconWidth, iconHeight);
				cornerLp.topMargin = adLayoutRects.getContentRect().top + spacing;
				cornerLp.leftMargin = adLayoutRects.getContentRect().left + spacing;
				container.addView(cornerLayout, cornerLp);
			}
		}
	}

	// 通过反射取广告视图中名为 "i" 的字段，是图片时将其隐藏
	private static void hideInnerImageView(FrameLayout container, View adView) {
		try {
			// getDeclaredField searches only the view's runtime class, not its superclasses. If
			// the field is absent, the lookup throws and the catch just prints the stack trace,
			// leaving the image visible.
			Field iconField = adView.getClass().getDeclaredField("i");
			iconField.setAccessible(true);
			final Object iconObject = iconField.get(adView);
			if (iconObject instanceof ImageView) {
				// The hide is posted to the container's message queue, so it takes effect on a
				// later UI pass, after the current draw call has finished.
				container.post(new Runnable() {
					@Override
					public void run() {
						((ImageView) iconObject).setVisibility(View.GONE);
					}
				});
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
