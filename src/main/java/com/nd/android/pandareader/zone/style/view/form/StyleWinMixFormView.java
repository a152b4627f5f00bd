/*
 * Builds a list of WIN_MIX form rows from a server form entity, or a single row from one item,
 * inside a vertical container. bindData either rebuilds the container (UpdateMode.NONE), appends
 * rows for items not yet built (APPEND) or removes rows (REMOVE). It shows an empty-state panel
 * when the data is unusable. buildFormView inflates one of three row layouts and fills it,
 * deferring some text through AsyncTasks and images through the drawable cache or puller.
 * findViewAt records in pendingTouch whether a touch landed on a row's right-hand info or icon,
 * and PressStateListener reads that flag to decide whether a row may stay pressed. finishBinding
 * hands the pagination state to a listener and always returns updateMode to NONE, so an append or
 * remove must be bound before it runs.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.common.AsyncBitmapPullover;
import com.nd.android.pandareader.common.BitmapUtil;
import com.nd.android.pandareader.common.ScreenInfo;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.common.view.ILinearLayout;
import com.nd.android.pandareader.common.view.OnDispatchPressedListener;
import com.nd.android.pandareader.common.view.SmartTextView;
import com.nd.android.pandareader.common.view.StriketTextView;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareader.util.NumberUtil;
import com.nd.android.pandareader.zone.db.FormStore;
import com.nd.android.pandareader.zone.style.StyleHelper;
import com.nd.android.pandareader.zone.style.view.AutoPressTag;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.IconView;
import com.nd.android.pandareader.zone.style.view.LoadState;
import com.nd.android.pandareader.zone.style.view.StyleBookCoverView;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.android.pandareader.zone.style.view.UpdateMode;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.netprotocol.BaseNdData;
import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.NdDataConst;

/**
 * Form view for the WIN_MIX style: getFormStyle reports that style, and bindData shows the
 * empty-state panel for a FormEntity of any other style.
 */
public class StyleWinMixFormView extends FormView {

	/**
	 * Header row built from the entity's sub-caption. It is rebuilt only on a full bind and added
	 * before any item rows, so during an APPEND it is the one child of listLayout that is not an
	 * item row.
	 */
	private View subCaptionView;

	/**
	 * Vertical container holding the sub-caption, the item rows or the empty-state panel. A new
	 * instance is made on every full bind; APPEND and REMOVE reuse the existing one.
	 */
	private LinearLayout listLayout;

	/**
	 * Keeps the delayed auto-press of a single row to at most one per bind; cleared at the start
	 * of bindData and in reset.
	 */
	private boolean hintShown;

	/**
	 * Created by the first bind whose recordCount exceeds the items received, then kept until
	 * reset, so later binds never replace it. finishBinding hands it, or null, to the pagination
	 * listener.
	 */
	private BaseNdData.ExtendPagination pagination;

	/**
	 * One listener shared by every row built here, so all rows apply the same pendingTouch rule.
	 */
	private OnDispatchPressedListener pressedListener = new PressStateListener(this);

	/**
	 * Set to true by findViewAt at the start of each hit test and set to false only when the touch
	 * falls on a row's right info or right icon.
	 */
	boolean pendingTouch;

	public StyleWinMixFormView(Context context) {
		super(context);
	}

	public StyleWinMixFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Width and height in pixels of the sub-title icon, re-read from resources at the start of
	 * each bindData before any row is built.
	 */
	int coinSize;

	/**
	 * A FormEntity builds or updates the whole list; a StyleForm4 builds one stand-alone row whose
	 * position comes from the bundle; any other data, or null, leaves newinst null. Only a full
	 * bind installs the result as content view; other modes change listLayout in place.
	 */
	@Override
	public final void bindData(final Object data, Bundle bundle) {

		super.bindData(data, bundle);

		// Cleared on every bind so a list that again has exactly one item can be auto-pressed
		// again.
		hintShown = false;
		coinSize = (int) getResources().getDimension(R.dimen.book_list_coin);

		View newinst = null;

		if (data != null) {
			if (data instanceof FormEntity) {
				FormEntity formEntity = (FormEntity) data;

				// 第一个布局方式是覆盖方式，不用向原布局加入View
				if (UpdateMode.NONE == updateMode) {
					// Dropping the old container forces the check below to create a fresh one, so
					// the old rows are not reused on a full bind.
					listLayout = null;
				}

				if (listLayout == null) {
					listLayout = new ILinearLayout(getContext());
					listLayout.setOrientation(LinearLayout.VERTICAL);
				}

				// subCaptionView is cleared first, so a new header TextView is made whenever
				// subCaption is non-empty; with an empty subCaption it stays null and addChildView
				// skips it.
				if (UpdateMode.NONE == updateMode) {
					subCaptionView = null;

					View view = subCaptionView;
					String value = formEntity.subCaption;
					if ((view == null) && !TextUtils.isEmpty(value)) {
						// Fixed 30dp-high header spanning the full width, with 10dp left padding.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(30));
						params.gravity = Gravity.CENTER_VERTICAL;

						view = new TextView(this.getContext());
						TextView textview = (TextView) view;
						textview.setTextSize(16);
						textview.setTextColor(getContext().getResources()
								.getColor(R.color.common_black));
						textview.setPadding(DensityUtil.dipToPx(10), 0, 0, 0);
						textview.setText(value);
						textview.setLayoutParams(params);
					}
					subCaptionView = view;

					addChildView(listLayout, subCaptionView);
				}

				FormEntity entity = formEntity;
				// A style other than WIN_MIX, a missing or empty item list, or a missing bundle
				// all lead to the empty state. displayMode 2 gets a centred icon with two
				// messages; every other mode gets an image plus a caption-based message.
				if ((entity == null)
						|| (entity.style != NdDataConst.FormStyle.WIN_MIX)
						|| (entity.dataItemList == null)
						|| (entity.dataItemList.isEmpty()) || (bundle == null)) {

					if (displayMode == 2) {
						// 设置空内容
						LinearLayout linearLayout = listLayout;
						if (linearLayout != null) {
							Resources res = getResources();
							DisplayMetrics dm = res.getDisplayMetrics();
							// The panel fills the screen below the status bar, less 95dp. When a
							// style layout exists, its own height less 16dp is used instead. At
							// density 3 on a 1920px screen with a 72px status bar, the first
							// formula gives 1920 - 72 - 285 = 1563px.
							int nHeight = dm.heightPixels
									- StatusBarUtil.getStatusBarHeight(getActivity()) - DensityUtil.dipToPx(95);

							StyleLayout styleLayout = getStyleLayout();
							if (styleLayout != null) {
								nHeight = styleLayout.getHeight()
										- DensityUtil.dipToPx(16);
							}

							RelativeLayout relativeLayout = new RelativeLayout(
									getContext());
							linearLayout.addView(relativeLayout,
									new LinearLayout.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT, nHeight));

							LinearLayout ll = new LinearLayout(getContext());
							// This id lets the second hint text, which is placed directly in the
							// RelativeLayout, be positioned BELOW the icon-and-title group.
							ll.setId(19890927);
							ll.setOrientation(LinearLayout.VERTICAL);
							ll.setGravity(Gravity.CENTER);
							RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							llp.addRule(RelativeLayout.CENTER_IN_PARENT);
							relativeLayout.addView(ll, llp);

							ImageView imageView = new ImageView(getContext());
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							imageView
									.setImageResource(R.drawable.meta_none);
							ll.addView(imageView, new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));

							TextView textView = new TextView(getContext());
							textView.setGravity(Gravity.CENTER);
							textView.setTextColor(getResources().getColor(
									R.color.uniform_light_gray));
							textView.setTextSize(20);
							textView.setText(R.string.payment_auto_none);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							params.topMargin = DensityUtil.dipToPx(15);
							ll.addView(textView, params);

							textView = new TextView(getContext());
							textView.setGravity(Gravity.CENTER);
							textView.setTextColor(getResources().getColor(
									R.color.uniform_light_gray));
							textView.setTextSize(15);
							textView.setText(R.string.payment_auto_hint);
							llp = new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
							llp.addRule(RelativeLayout.BELOW, 19890927);
							llp.topMargin = DensityUtil.dipToPx(8);
							llp.leftMargin = llp.rightMargin = DensityUtil
									.dipToPx(30);
							relativeLayout.addView(textView, llp);
						}
					} else {
						// Only the first segment of a caption split on carriage return is shown,
						// with a 38dp top margin. A caption such as "abc\r" splits into one
						// segment because trailing empty strings are dropped, so it keeps the 60dp
						// default.
						String caption = entity.caption;

						// 显示无内容
						LinearLayout linearLayout = listLayout;
						if (linearLayout != null) {
							int topMargin = DensityUtil.dipToPx(60);

							if (!TextUtils.isEmpty(caption)
									&& caption.contains("\r")) {
								String[] arr = caption.split("\\\r");
								if (arr != null && arr.length > 1) {
									caption = arr[0];
									topMargin = DensityUtil.dipToPx(38);
								}
							} else {
								// Captions without a carriage return are pushed down by a third of
								// the free height. At density 3, on a 1920px screen with a 72px
								// status bar and a 300px image: (1920 - 72 - 501 - 300) / 3 - 30 =
								// 319px.
								DisplayMetrics dm = getResources()
										.getDisplayMetrics();
								topMargin = (dm.heightPixels
										- StatusBarUtil.getStatusBarHeight(getActivity())
										- DensityUtil.dipToPx(167) - BitmapUtil
										.getDrawableSize(R.drawable.no_content_bg).height) / 3
										- DensityUtil.dipToPx(10);
							}

							LinearLayout ll = new LinearLayout(getContext());
							ll.setOrientation(LinearLayout.VERTICAL);

							ImageView imageView = new ImageView(getContext());
							imageView.setImageResource(R.drawable.no_content_bg);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							params.gravity = Gravity.CENTER;
							params.topMargin = topMargin;
							ll.addView(imageView, params);

							TextView textView = new TextView(getContext());
							// The caption, possibly cut at its first carriage return, is inserted
							// into the no_content string resource.
							textView.setText(getResources().getString(
									R.string.no_content, caption));
							textView.setTextColor(getResources().getColorStateList(
									R.color.uniform_light_gray));
							textView.setTextSize(20);
							params = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							params.gravity = Gravity.CENTER;
							params.topMargin = DensityUtil.dipToPx(13);
							// 55 / 2F gives 27.5dp, so the margin is computed in floating point
							// before it is converted to pixels.
							params.bottomMargin = DensityUtil.dipToPx(55 / 2F);
							ll.addView(textView, params);

							linearLayout.addView(
									ll,
									new LinearLayout.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.MATCH_PARENT));
						}
					}
				} else {
					int nStartIndex = 0;
					int count = formEntity.dataItemList.size();

					// Pagination starts when the server reports more records than it sent. For
					// example, 50 records with 20 items give pageIndex 1, pageSize 20 and
					// recordNum 50. The tab index comes from "item_list_index" and defaults to 0.
					if ((formEntity.recordCount > count) && (pagination == null)) {
						int tabIndex = bundle.getInt("item_list_index", 0);
						pagination = new BaseNdData.ExtendPagination();
						pagination.tabIndex = tabIndex;
						pagination.pageIndex = 1;
						pagination.pageSize = count;
						pagination.recordNum = formEntity.recordCount;
						pagination.listButtonAction = formEntity.listButtonAction;
						pagination.formView = this;
					}

					// 加载 listLayout
					if (updateMode == UpdateMode.REMOVE) {
						// REMOVE only clears rows from the existing container and builds nothing.
						removeChildViews(listLayout);
					} else {

						// Building resumes after the rows that already exist, so an APPEND builds
						// only the items it has not built yet; a full rebind builds from the first.
						int nEndIndex = updateMode == UpdateMode.APPEND ? getChildViewCount(listLayout) : 0;

						boolean hasSubCaption = false;
						if (updateMode == UpdateMode.APPEND) {
							// The child at nEndIndex - 1 is the last row built so far. When new
							// items follow it, its R.id.driver view is passed 0, the value of
							// View.VISIBLE. This happens before the sub-caption adjustment because
							// it needs a child index, not an item index.
							if (formEntity.dataItemList.size() > nEndIndex) {
								setChildViewDriver(listLayout, nEndIndex - 1, R.id.driver, 0);
							}
							if ((subCaptionView != null)
									&& (listLayout.indexOfChild(subCaptionView) != -1)) {
								hasSubCaption = true;
							}
						}

						// The header is a child but not an item, so one is subtracted to turn the
						// child count into the next item index. For example, a header plus 20 rows
						// gives 21 children, and building resumes at item 20.
						if (hasSubCaption) {
							nEndIndex--;
						}

						nStartIndex = nEndIndex;
						for (int i = nStartIndex; i < count; i++) {
							FormEntity.StyleForm style = formEntity.dataItemList
									.get(i);
							// Null entries are skipped and add no child view.
							if (style == null) {
								continue;
							}

							boolean hideDriver = isLastItem(i, count);

							// The cast requires every entry of a WIN_MIX list to be a StyleForm4;
							// any other StyleForm type throws ClassCastException here.
							View ret = buildFormView((FormEntity.StyleForm4) style, hideDriver);

							addChildView(listLayout, ret);

							// Only in displayMode 3 with highlighting enabled, and only for a list
							// with exactly one item, is that row tagged AutoPressTag and pressed
							// 300ms later via DelayedHighlight.
							if ((displayMode == 3)
									&& highlightEnabled && (i == 0)
									&& (count == 1) && !hintShown) {
								hintShown = true;

								if (ret != null) {
									ret.setTag(new AutoPressTag());
									postDelayed(
											new DelayedHighlight(ret),
											300L);
								}
							}
						}
					}
				}

				newinst = listLayout;
			} else if (data instanceof FormEntity.StyleForm4) {
				FormEntity.StyleForm4 style = (FormEntity.StyleForm4) data;

				int nIndex = 0;
				int nSize = 0;
				if (bundle != null) {
					nIndex = bundle.getInt("data_index");
					nSize = bundle.getInt("data_size");
				}

				boolean hideDriver = isLastItem(nIndex, nSize);

				if ((style != null)
						&& (style instanceof FormEntity.StyleForm4)) {
					newinst = buildFormView(
							(FormEntity.StyleForm4) style, hideDriver);
				}
			}
		}

		// Only a full bind replaces the content view; APPEND and REMOVE have already changed the
		// listLayout that is already installed.
		if (UpdateMode.NONE == updateMode) {
			setContentView(newinst, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

	}

	/**
	 * Returns null for a null style. A style whose rightModel is PYH builds a "read" row with an
	 * optional cover picked by imgType. Any other style builds a book row, using the special
	 * layout when rightInfo or rightIcon is present and the common layout otherwise; that row is
	 * passed through wrapFormView.
	 */
	private View buildFormView(FormEntity.StyleForm4 style, boolean hideDriver) {
		View ret = null;

		if (style != null) {
			if (style.rightModel == NdDataConst.RightModel.PYH) {
				String title = style.title;
				String introduce = style.introduce;
				boolean recommend = style.isRecommend;
				int imgType = style.imgType;
				String img = style.rightImg;
				String rightImgText = style.rightImgText;
				String href = style.href;

				ret = View.inflate(getContext(), R.layout.style_win_mix_read,
						null);

				// Checks the FormStore for this row's href on the calling thread. The result both
				// colours the title now and tells FormReadCallback whether the title is already
				// highlighted.
				boolean result = isFormMarked(href);
				if (result) {
					highlightTitle(ret);
				}

				((ILinearLayout) ret)
						.setOnDispatchSetPressedListener(pressedListener);

				// 标题
				setAsyncText(ret, R.id.title, title);
				// 介绍
				setAsyncText(ret, R.id.subTitle, introduce);
				// 推荐
				if ((ret != null) && recommend) {
					TextView recommendText = (TextView) ret
							.findViewById(R.id.recommend);
					recommendText.setVisibility(View.VISIBLE);
					TextView subTitleTextView = (TextView) ret
							.findViewById(R.id.subTitle);

					// Measures the text currently in the subtitle view with its own paint and caps
					// its width at the screen width less 155dp. For example, on a 1080px screen at
					// density 3 the cap is 615px, so text measuring 700px is narrowed to 615px.
					int w = (int) Layout.getDesiredWidth(
							subTitleTextView.getText(),
							subTitleTextView.getPaint());

					int maxW = ScreenInfo.getInstance().screenWidth - DensityUtil.dipToPx(155);

					if (w > maxW) {
						subTitleTextView.setWidth(maxW);
					}
				}

				// With no image the content area needs less room on its right, so its right margin
				// is set to 14dp.
				if ((ret != null) && TextUtils.isEmpty(img)) {
					RelativeLayout contentLayout = (RelativeLayout) ret
							.findViewById(R.id.content_layout);
					if (contentLayout != null) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout
								.getLayoutParams();
						params.rightMargin = DensityUtil.dipToPx(14);
						contentLayout.setLayoutParams(params);
					}
				}

				// 小图
				if ((ret != null) && !TextUtils.isEmpty(img)) {
					ImageView v = null;

					boolean bFromCache = false;

					// imgType 0, 1 and 2 fill the book, app and news cover views; any other value
					// shows no image. Each path uses a valid cached drawable first and asks the
					// puller only on a cache miss.
					if (imgType == 0) {
						v = (ImageView) ret.findViewById(R.id.book_cover);

						final String strName = img;

						if (drawableCache != null) {
							BitmapDrawable drawable = drawableCache
									.getDrawable(strName);
							if (!BitmapUtil.isInvalid(drawable)) {
								v.setImageDrawable(drawable);
								bFromCache = true;
							}
						}

						if (!bFromCache && (drawablePullover != null)) {
							drawablePullover.pullDrawable(
									img,
									0,
									new CoverLoadCallback(v, strName));
						}
					} else if (imgType == 1) {
						v = (ImageView) ret.findViewById(R.id.app_cover);

						final String strName = img;

						if (drawableCache != null) {
							BitmapDrawable drawable = drawableCache
									.getDrawable(strName);
							if (!BitmapUtil.isInvalid(drawable)) {
								v.setImageDrawable(drawable);
								bFromCache = true;
							}
						}

						if (!bFromCache && (drawablePullover != null)) {
							drawablePullover.pullDrawable(
									img,
									0,
									new AppCoverLoadCallback(v, strName));
						}
					} else if (imgType == 2) {
						v = (ImageView) ret.findViewById(R.id.news_cover);

						final String strName = img;

						if (drawableCache != null) {
							BitmapDrawable drawable = drawableCache
									.getDrawable(strName);
							if (!BitmapUtil.isInvalid(drawable)) {
								v.setImageDrawable(drawable);
								bFromCache = true;
							}
						}

						if (!bFromCache && (drawablePullover != null)) {
							drawablePullover.pullDrawable(
									img,
									0,
									new NewsCoverLoadCallback(v, strName));
						}
					}

					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
				}

				// 小图右侧标签
				setStyledText(ret, R.id.rightImgText, rightImgText);

				// Attaches the row's action. The callback passes along the marked result so the
				// title is recoloured only if it was not highlighted when the row was built.
				bindFormAction(ret, NdDataConst.FormStyle.WIN_MIX, style,
						new FormReadCallback(result, style, ret));
			} else {
				String title = style.title;
				String subTitle = style.subTitle;
				String subTitleIcon = style.subTitleIcon;
				String star = style.star;
				String statInfo = style.statInfo;
				String updateInfo = style.updateInfo;
				String introduce = style.introduce;
				String img = style.img;
				String rightInfo = style.rightInfo;
				String rightIcon = style.rightIcon;
				String rightAction = style.rightAction;

				boolean bHasRightInfo = false;

				// Either a non-empty rightInfo or a non-empty rightIcon selects the special
				// layout.
				bHasRightInfo |= !TextUtils.isEmpty(rightInfo);
				bHasRightInfo |= !TextUtils.isEmpty(rightIcon);

				if (bHasRightInfo) {
					ret = View.inflate(getContext(),
							R.layout.style_win_mix_special, null);
				} else {
					ret = View.inflate(getContext(),
							R.layout.style_win_mix_common, null);
				}

				((ILinearLayout) ret)
						.setOnDispatchSetPressedListener(pressedListener);

				// 小图
				if (ret != null) {
					StyleBookCoverView coverView = (StyleBookCoverView) ret
							.findViewById(R.id.cover);
					if (!TextUtils.isEmpty(img) && (coverView != null)) {
						coverView.setDrawablePullover(drawablePullover);
						coverView.setImageUrl(img);

						// The params type follows the cover's parent in each layout: LinearLayout
						// params for the special layout and RelativeLayout params for the common
						// one.
						if (bHasRightInfo) {
							LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							parmas.rightMargin = (int) getResources()
									.getDimension(R.dimen.book_list_padding);
							coverView.setLayoutParams(parmas);
						} else {
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							params.rightMargin = (int) getResources()
									.getDimension(R.dimen.book_list_padding);
							coverView.setLayoutParams(params);
						}

						applyViewStyle(coverView, 128);

						coverView.setVisibility(View.VISIBLE);
					}
				}

				// 标题
				setStyledText(ret, R.id.title, title);

				// 介绍信息
				if (ret != null) {
					TextView subTitleView = (TextView) ret
							.findViewById(R.id.subTitle);
					if (!TextUtils.isEmpty(subTitle) && (subTitleView != null)) {
						// The HTML subtitle is set later, from TextLoader-style deferred work on
						// the UI thread, not during this build.
						new SubTitleLoader(subTitle, subTitleView).execute();
					}
				}

				// 介绍信息前的Icon
				if ((ret != null) && (drawablePullover != null)) {
					IconView iconView = (IconView) ret
							.findViewById(R.id.subTitleIcon);
					if ((iconView != null) && !TextUtils.isEmpty(subTitleIcon)) {
						iconView.setDrawablePullover(drawablePullover);
						// The sub-title icon is a square coinSize pixels on each side.
						iconView.setIconShape(coinSize, coinSize);
						iconView.setIcon(subTitleIcon);
						iconView.setVisibility(View.VISIBLE);
					}
				}

				// 得分
				if (ret != null) {
					RatingBar ratingBar = (RatingBar) ret
							.findViewById(R.id.star);
					if (!TextUtils.isEmpty(star) && (ratingBar != null)) {
						ratingBar.setRating(NumberUtil.parseFloat(star));

						applyViewStyle(ratingBar, 128);

						ratingBar.setVisibility(View.VISIBLE);
					}
				}

				// 星级评价
				if (ret != null) {
					StriketTextView statInfoView = (StriketTextView) ret
							.findViewById(R.id.starInfo);
					if (!TextUtils.isEmpty(statInfo) && (statInfoView != null)) {
						new StatInfoLoader(statInfo, statInfoView).execute();
					}
				}

				// 右侧信息
				if (bHasRightInfo) {
					if (ret != null) {
						View v = null;

						// rightInfo takes priority over rightIcon. Whichever is shown hides the
						// rightMore view and runs rightAction when clicked; the icon needs a
						// drawable puller before it is shown.
						if (!TextUtils.isEmpty(rightInfo)) {
							TextView rightInfoView = (TextView) ret
									.findViewById(R.id.rightInfo);
							rightInfoView.setText(Html.fromHtml(rightInfo));
							rightInfoView.setVisibility(View.VISIBLE);

							applyViewStyle(rightInfoView, 10);

							v = rightInfoView;
						} else if (!TextUtils.isEmpty(rightIcon)) {
							IconView rightIconView = (IconView) ret
									.findViewById(R.id.rightIcon);
							if ((rightIconView != null) && (drawablePullover != null)) {
								rightIconView.setDrawablePullover(drawablePullover);
								rightIconView.setIconShape(ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								rightIconView.setIcon(rightIcon);
								rightIconView.setVisibility(View.VISIBLE);
								v = rightIconView;
							}
						}

						if (v != null) {
							View moreView = ret.findViewById(R.id.rightMore);
							moreView.setVisibility(View.GONE);
							v.setOnClickListener(new RightActionClickListener(rightAction));
						}
					}

					// In the special layout the top area is shown only when the title, subtitle or
					// subtitle icon has content.
					if (!TextUtils.isEmpty(title)
							|| !TextUtils.isEmpty(subTitle)
							|| !TextUtils.isEmpty(subTitleIcon)) {
						ret.findViewById(R.id.top).setVisibility(View.VISIBLE);
					}
				}

				// The introduce text gets 2 lines, or 3 when there is neither a star rating nor
				// stat info, and one line fewer when updateInfo is present. For example, no rating
				// with updateInfo gives 2, and a rating with updateInfo gives 1.
				int maxLine = 2;

				// 评分
				if (TextUtils.isEmpty(star) && TextUtils.isEmpty(statInfo)) {
					maxLine = 3;
				} else {
					if (bHasRightInfo) {
						// When a rating or stat info is present, the special layout's bottom area
						// is made visible.
						ret.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
					}
				}

				// The layout must contain a driver view, or this call throws NullPointerException.
				if (hideDriver) {
					ret.findViewById(R.id.driver).setVisibility(View.GONE);
				}

				// 更新信息
				if (!TextUtils.isEmpty(updateInfo)) {
					maxLine--;

					if (ret != null) {
						SmartTextView updateInfoView = (SmartTextView) ret
								.findViewById(R.id.updateInfo);
						if (!TextUtils.isEmpty(updateInfo)
								&& (updateInfoView != null)) {
							updateInfoView
									.setOriginalText(StyleHelper
											.formatText(updateInfo));
							updateInfoView.setMaxLines(1);
							updateInfoView.setLines(1);
							updateInfoView.invalidate();

							applyViewStyle(updateInfoView, 128);

							updateInfoView.setVisibility(View.VISIBLE);
						}
					}
				}

				// 介绍信息
				if (ret != null) {
					SmartTextView introduceView = (SmartTextView) ret
							.findViewById(R.id.introduce);
					if (!TextUtils.isEmpty(introduce) && introduceView != null) {
						introduceView.setOriginalText(StyleHelper
								.formatText(introduce));
						introduceView.setMaxLines(maxLine);
						introduceView.setLines(maxLine);
						introduceView.invalidate();

						applyViewStyle(introduceView, 128);

						introduceView.setVisibility(View.VISIBLE);
					}
				}

				// 对齐
				if (!bHasRightInfo && ret != null && TextUtils.isEmpty(img)) {
					// titlelayout
					View v = ret.findViewById(R.id.titlelayout);
					if (v != null) {
						ViewGroup.LayoutParams params = v.getLayoutParams();
						if ((params != null)
								&& (params instanceof RelativeLayout.LayoutParams)) {
							RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) params;
							l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							v.setLayoutParams(l);
						}
					}

					// updateInfo
					SmartTextView textView = (SmartTextView) ret
							.findViewById(R.id.updateInfo);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView
							.getLayoutParams();
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					textView.setLayoutParams(params);

					// introduce
					textView = (SmartTextView) ret
							.findViewById(R.id.introduce);
					params = (RelativeLayout.LayoutParams) textView
							.getLayoutParams();
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					textView.setLayoutParams(params);

					// star
					RatingBar ratingBar = (RatingBar) ret
							.findViewById(R.id.star);
					params = (RelativeLayout.LayoutParams) ratingBar.getLayoutParams();
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					ratingBar.setLayoutParams(params);
				}

				ret = wrapFormView(ret, NdDataConst.FormStyle.WIN_MIX, style);
			}
		}

		return ret;
	}

	/**
	 * Attached to every row. It clears a row's pressed state as soon as it is set, unless
	 * findViewAt has left pendingTouch true.
	 */
	private class PressStateListener implements
			OnDispatchPressedListener {

		private StyleWinMixFormView formView;

		public PressStateListener(
				StyleWinMixFormView formView) {
			this.formView = formView;
		}

		@Override
		public void onDispatchSetPressed(View view, boolean pressed) {
			// a touch on the right info or icon does not press the whole row
			if (pressed && !formView.pendingTouch) {
				releasePressed(view);
			}
		}
	}

	/**
	 * Does nothing for an empty value or a missing view, so the view keeps whatever visibility the
	 * layout gives it.
	 */
	private void setStyledText(View view, int viewId, String value) {
		if ((view != null) && (viewId != 0)) {
			TextView textView = (TextView) view.findViewById(viewId);
			if (!TextUtils.isEmpty(value) && textView != null) {
				textView.setText(StyleHelper.formatText(value));

				applyViewStyle(textView, 2);

				textView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Adds a child at full width and wrap-content height; ignores a null container or null view,
	 * which is how an absent sub-caption is skipped.
	 */
	private static void addChildView(LinearLayout linearLayout, View newInstance) {
		if ((linearLayout != null) && (newInstance != null)) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			linearLayout.addView(newInstance, params);
		}
	}

	// Clears the pressed state of a visible view.
	private static void releasePressed(View view) {
		if ((view != null) && (view.getVisibility() == View.VISIBLE)) {
			view.setPressed(false);
		}
	}

	/**
	 * Hands the text to a TextLoader, so it is set, made bold and limited to two lines only when
	 * the task posts back to the UI thread.
	 */
	private void setAsyncText(View view, int viewId, String value) {
		if ((view != null) && (viewId != 0)) {
			TextView textView = (TextView) view.findViewById(viewId);
			if (!TextUtils.isEmpty(value) && textView != null) {
				new TextLoader(value, textView).execute();
			}
		}
	}

	/**
	 * Asks the enclosing style layout, if any, to refresh; used after a right-hand action runs.
	 */
	private void refreshStyleLayout() {
		StyleLayout styleLayout = getStyleLayout();
		if (styleLayout != null) {
			styleLayout.refresh(true, true);
		}
	}

	/**
	 * Recolours the title with the uniform_light_gray_red colour state list and applies style 2
	 * again.
	 */
	private void highlightTitle(View ret) {
		if ((ret != null)) {
			TextView textView = (TextView) ret.findViewById(R.id.title);
			if (textView != null) {
				textView.setTextColor(getResources().getColorStateList(
						R.color.uniform_light_gray_red));

				applyViewStyle(textView, 2);
			}
		}
	}

	/**
	 * Returns false without opening the store for an empty action. Any exception is logged and
	 * also yields false. The store is closed in finally whenever it was created.
	 */
	private static boolean isFormMarked(String action) {
		boolean result = false;

		FormStore store = null;
		try {
			if (!TextUtils.isEmpty(action)) {
				store = new FormStore(ApplicationInit.appContext);
				store.open();
				result = store.isMarked(action);
			}
		} catch (Exception e) {
			ErrorLogger.e(e);
		} finally {
			if (store != null) {
				store.close();
			}
		}

		return result;
	}

	/**
	 * Same open, query and close pattern as isFormMarked, but it asks whether the action has been
	 * read; used by FormReadCallback after the form's action completes.
	 */
	static boolean isFormRead(String action) {
		boolean result = false;

		FormStore store = null;
		try {
			if (!TextUtils.isEmpty(action)) {
				store = new FormStore(ApplicationInit.appContext);
				store.open();
				result = store.isRead(action);
			}
		} catch (Exception e) {
			ErrorLogger.e(e);
		} finally {
			if (store != null) {
				store.close();
			}
		}

		return result;
	}

	/**
	 * Sets the downloaded drawable on the book cover. The result is dropped only when both the
	 * requested name and the puller's URL are non-empty and different; if either is empty, the
	 * drawable is applied.
	 */
	private class CoverLoadCallback implements
			AsyncBitmapPullover.LoadCallback {
		private ImageView m_Target;
		private String m_strName;

		private CoverLoadCallback(ImageView target, String strName) {
			m_Target = target;
			m_strName = strName;
		}

		@Override
		public void loadComplete(AsyncBitmapPullover asyncDrawablePullover,
				Bitmap bitmap, int i) {
			if (asyncDrawablePullover == null) {
				return;
			}

			if (!TextUtils.isEmpty(m_strName)
					&& !TextUtils.isEmpty(asyncDrawablePullover
							.getUrl())
					&& !m_strName
							.equals(asyncDrawablePullover.getUrl())) {
				return;
			}

			BitmapDrawable drawable = asyncDrawablePullover.getDrawable();

			if (!BitmapUtil.isInvalid(drawable)
					&& (m_Target != null)) {
				m_Target.setImageDrawable(drawable);
			}
		}

		@Override
		public void loadCanceled(AsyncBitmapPullover asyncDrawablePullover,
				int i) {

		}
	}

	/**
	 * Same URL check and drawable handling as CoverLoadCallback, applied to the app cover view.
	 */
	private class AppCoverLoadCallback implements
			AsyncBitmapPullover.LoadCallback {
		private ImageView m_Target;
		private String m_strName;

		private AppCoverLoadCallback(ImageView target, String strName) {
			m_Target = target;
			m_strName = strName;
		}

		@Override
		public void loadComplete(AsyncBitmapPullover asyncDrawablePullover,
				Bitmap bitmap, int i) {
			if (asyncDrawablePullover == null) {
				return;
			}

			if (!TextUtils.isEmpty(m_strName)
					&& !TextUtils.isEmpty(asyncDrawablePullover
							.getUrl())
					&& !m_strName
							.equals(asyncDrawablePullover.getUrl())) {
				return;
			}

			BitmapDrawable drawable = asyncDrawablePullover.getDrawable();

			if (!BitmapUtil.isInvalid(drawable)
					&& (m_Target != null)) {
				m_Target.setImageDrawable(drawable);
			}
		}

		@Override
		public void loadCanceled(AsyncBitmapPullover asyncDrawablePullover,
				int i) {

		}
	}

	/**
	 * Same URL check and drawable handling as CoverLoadCallback, applied to the news cover view.
	 */
	private class NewsCoverLoadCallback implements
			AsyncBitmapPullover.LoadCallback {
		private ImageView m_Target;
		private String m_strName;

		private NewsCoverLoadCallback(ImageView target, String strName) {
			m_Target = target;
			m_strName = strName;
		}

		@Override
		public void loadComplete(AsyncBitmapPullover asyncDrawablePullover,
				Bitmap bitmap, int i) {
			if (asyncDrawablePullover == null) {
				return;
			}

			if (!TextUtils.isEmpty(m_strName)
					&& !TextUtils.isEmpty(asyncDrawablePullover
							.getUrl())
					&& !m_strName
							.equals(asyncDrawablePullover.getUrl())) {
				return;
			}

			BitmapDrawable drawable = asyncDrawablePullover.getDrawable();

			if (!BitmapUtil.isInvalid(drawable)
					&& (m_Target != null)) {
				m_Target.setImageDrawable(drawable);
			}
		}

		@Override
		public void loadCanceled(AsyncBitmapPullover asyncDrawablePullover,
				int i) {

		}
	}

	/**
	 * doInBackground does no work, so the task only defers the formatting to onPostExecute on the
	 * UI thread. There the text is set bold, given exactly two lines, styled and shown.
	 */
	private class TextLoader extends AsyncTask<Void, Void, Void> {
		private String m_strValue;
		private TextView m_TextView;

		private TextLoader(String strValue, TextView TextView) {
			m_strValue = strValue;
			m_TextView = TextView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Spanned spannedText = StyleHelper.formatText(m_strValue);

			Typeface tf = Typeface.defaultFromStyle(Typeface.BOLD);
			m_TextView.setTypeface(tf);

			m_TextView.setLines(2);
			m_TextView.invalidate();

			m_TextView.setText(spannedText);

			applyViewStyle(m_TextView, 2);

			m_TextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Defers setting the HTML subtitle until onPostExecute on the UI thread; the background step
	 * is empty.
	 */
	private class SubTitleLoader extends AsyncTask<Void, Void, Void> {
		private String mValue;
		private TextView mTextView;

		private SubTitleLoader(String value, TextView textView) {
			mValue = value;
			mTextView = textView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Spanned spannedText = Html.fromHtml(mValue);
			mTextView.setText(spannedText);

			applyViewStyle(mTextView, 128);

			mTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Defers setting the HTML stat info on the StriketTextView until onPostExecute; the background
	 * step is empty.
	 */
	private class StatInfoLoader extends AsyncTask<Void, Void, Void> {
		private String mValue;
		private StriketTextView mTextView;

		private StatInfoLoader(String value, StriketTextView textView) {
			mValue = value;
			mTextView = textView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Spanned spannedText = Html.fromHtml(mValue);
			mTextView.setText(spannedText);
			mTextView.invalidate();

			applyViewStyle(mTextView, 128);

			mTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs the row's right-hand action for the current activity, then refreshes the style layout
	 * so it reflects any change that action made.
	 */
	private class RightActionClickListener implements View.OnClickListener {

		private String rightAction;

		private RightActionClickListener(String rightAction) {
			this.rightAction = rightAction;
		}

		@Override
		public void onClick(View v) {
			ActionExecutor.execute(getActivity(), rightAction);
			refreshStyleLayout();
		}
	}

	/**
	 * result holds whether the form was already marked when the row was built. Only an unmarked
	 * form is checked against the read store once the action completes.
	 */
	private class FormReadCallback implements StyleLayout.LoadCallback<Void> {

		private boolean result;
		private FormEntity.StyleForm4 style;
		private View ret;

		private FormReadCallback(boolean result, FormEntity.StyleForm4 style, View ret) {
			this.result = result;
			this.style = style;
			this.ret = ret;
		}

		@Override
		public void loadComplete(Void data) {
			// colours the title once the form counts as read
			if (!result && isFormRead(style.href)) {
				highlightTitle(ret);
			}
		}
	}

	/**
	 * Posted with a delay after a single-item list is built, it sets the row's pressed state.
	 */
	private class DelayedHighlight implements Runnable {
		private View view;

		private DelayedHighlight(View view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.setPressed(true);
		}
	}

	/**
	 * Only the last form of a full bind hands pagination to a listener: the tab listener when tab
	 * pagination is used, otherwise the plain one. Pagination is enabled exactly when the
	 * pagination state is non-null. updateMode and loadState are reset on every call.
	 */
	@Override
	public final void finishBinding(Object obj, Bundle bundle) {
		if ((formIndex == lastFormIndex) && (updateMode == UpdateMode.NONE)) {

			if (useTabPagination) {
				if (tabPaginationListener != null) {
					tabPaginationListener.setPagination(pagination);
					if (pagination == null) {
						tabPaginationListener.setPaginationEnabled(false);
					} else {
						tabPaginationListener.setPaginationEnabled(true);
					}
				}

			} else {
				if (paginationListener != null) {
					paginationListener.setPagination(pagination);
					if (pagination == null) {
						paginationListener.setPaginationEnabled(false);
					} else {
						paginationListener.setPaginationEnabled(true);
					}
				}
			}
		}

		updateMode = UpdateMode.NONE;
		loadState = LoadState.END;
	}

	/**
	 * Returns the row under the point, or that row's right info or icon when the point falls on
	 * it. In that case pendingTouch is cleared so the row itself does not stay pressed.
	 */
	@Override
	public final View findViewAt(int x, int y) {

		pendingTouch = true;

		View vRet = findChildAt(listLayout, x, y);
		if (vRet != null) {

			View rightLayout = vRet.findViewById(R.id.panel_right);
			View leftLayout = vRet.findViewById(R.id.panel_content);
			View cover = vRet.findViewById(R.id.cover);

			if ((rightLayout != null) && (cover != null)) {

				// Converts x into the right panel's coordinates. For example, a 180px cover, 15dp
				// at density 3 (45px), an 800px left panel and a 200px right panel give an offset
				// of 825, so x = 900 becomes nleft = 75.
				int nleft = x
						- (cover.getWidth() + DensityUtil.dipToPx((float) 15)
								+ leftLayout.getWidth()
								- rightLayout.getWidth());

				int ntop = y - (rightLayout.getTop() + vRet.getTop() + leftLayout.getTop());

				View rightInfo = vRet.findViewById(R.id.rightInfo);
				View rightIcon = vRet.findViewById(R.id.rightIcon);

				// The right icon is tested only when the row has no rightInfo view, because
				// findViewById finds a view whatever its visibility.
				if ((rightInfo != null)) {
					if (isInView(rightInfo, nleft, ntop)) {
						vRet = rightInfo;
						pendingTouch = false;
					}

				} else if (rightIcon != null) {
					if (isInView(rightIcon, nleft, ntop)) {
						vRet = rightIcon;
						pendingTouch = false;
					}
				}
			}

		}

		return vRet;
	}

	@Override
	public final Enum getFormStyle() {
		return NdDataConst.FormStyle.WIN_MIX;
	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {

		super.dispatchSetPressed(pressed);

	}

	@Override
	public void setPressed(boolean pressed) {

		super.setPressed(pressed);

	}

	/**
	 * Clearing pagination lets the next bind create fresh pagination state, and clearing hintShown
	 * re-arms the single-row highlight.
	 */
	@Override
	public final void reset() {
		super.reset();

		pagination = null;
		hintShown = false;
	}
}
