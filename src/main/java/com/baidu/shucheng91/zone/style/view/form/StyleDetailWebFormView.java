/*
 * Builds book-detail cards. For a whole FormEntity of style DETAIL_WEB, createEntityView stacks
 * one card per StyleForm8 item in a vertical contentLayout. For a lone StyleForm, createFormView
 * makes one card using the index and size from args. Each card binds a cover, collect button,
 * title with an optional asynchronously loaded icon, rating, price icon, styled info text and
 * share button, and writes the book's counts and ids into the enclosing StyleLayout's args. The
 * collect button toggles through openDetail, whose result callback flips the button recorded in
 * the shared collectButton and collectState fields. findViewAt walks down from contentLayout to
 * the deepest view under a point.
 */
package com.baidu.shucheng91.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.ShareConfig;
import com.baidu.shucheng91.bookread.cover.BookCoverCache;
import com.baidu.shucheng91.common.view.CoverStyle;
import com.baidu.shucheng91.common.view.TabTextHelper;
import com.baidu.shucheng91.share.ShareMenuActivity;
import com.baidu.shucheng91.share.weibo.ShareInfo;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.ndaction.ActionResult;
import com.baidu.shucheng91.zone.ndaction.ActionResultListener;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.shucheng91.zone.style.StyleHelper;
import com.baidu.shucheng91.zone.style.view.FormView;
import com.baidu.shucheng91.zone.style.view.IconView;
import com.baidu.shucheng91.zone.style.view.StyleBookCoverView;
import com.baidu.shucheng91.zone.style.view.StyleLayout;

import java.io.Serializable;

public class StyleDetailWebFormView extends FormView {

	/**
	 * Holds the share button of the most recently built card; each card overwrites it.
	 */
	private ImageView shareButton;
	/**
	 * Rebuilt by each entity build and searched by findViewAt. Binding a single item leaves it as
	 * whatever the last entity build produced, or null.
	 */
	private LinearLayout contentLayout;

	public StyleDetailWebFormView(Context context) {
		super(context);
	}

	public StyleDetailWebFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getType() {
		// final, so subclasses cannot report a different form style.
		return NdDataConst.FormStyle.DETAIL_WEB;
	}
	
	@Override
	public <E> void onBind(E input, Bundle args) {
		super.onBind(input, args);
		
		View contentView = createContentView(input, args);
		setItemListView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 
																FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public <E> void onDisplay(E input, Bundle args) {
		if (input == null || input instanceof FormEntity) {
			return;
		}
		if (input instanceof FormEntity.StyleForm) {
		}

	}

	private <E> View createContentView(E input, Bundle args) {
		View iconView = null;
		
		if (input == null) {
			return iconView;
		}
		
		if (input instanceof FormEntity) {
			iconView = createEntityView((FormEntity) input, args);
			return iconView;

		} else {
			if (input instanceof FormEntity.StyleForm) {
				iconView = createFormView((FormEntity.StyleForm) input, args);
				return iconView;
			}
		}

		return iconView;
	}

	private View createEntityView(FormEntity formEntity, Bundle args) {
		
		contentLayout = null;
		if(contentLayout == null) {
			contentLayout = new LinearLayout(getContext());
			contentLayout.setOrientation(LinearLayout.VERTICAL);
		}

		// A wrong style or no items yields an empty vertical container rather than null.
		if(formEntity == null 
				|| formEntity.style != NdDataConst.FormStyle.DETAIL_WEB
				|| formEntity.dataItemList == null
				|| formEntity.dataItemList.isEmpty()) {
			return contentLayout;
		}

		int len = formEntity.dataItemList.size();
		for (int i = 0; i < len; i++) {

			FormEntity.StyleForm form = formEntity.dataItemList
					.get(i);

			// Skipped items still count toward len, so isLastPosition is computed from the raw
			// list index.
			if (form == null || !(form instanceof FormEntity.StyleForm8)) {
				continue;
			}
			
			boolean isLastPosition = isLastPosition(i, len);
			View subView = createBookItemView((FormEntity.StyleForm8) form, isLastPosition);	
			addChildView(contentLayout, subView);
		}

		return contentLayout;
	}

	/**
	 * args must carry data_index and data_size. The form is cast to StyleForm8 unchecked. A null
	 * form yields a null view.
	 */
	private View createFormView(FormEntity.StyleForm formEntity, Bundle args) {

		// Bundle.getInt returns 0 for a missing key, so absent values read as index 0 and size 0.
		int index = args.getInt("data_index");
		int size = args.getInt("data_size");
		
		if (formEntity != null) {

			boolean isLastPosition = isLastPosition(index, size);
			return createBookItemView((FormEntity.StyleForm8)formEntity, isLastPosition);

		}

		return null;
	}
		  
	private void addChildView(LinearLayout layout, View child) {

		if (layout == null || child == null) {
			return;
		}

		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(child, childParams);
	}
	   
    
	@Override
	public View findViewAt(int x, int y) {
		
		// Starts at contentLayout and, while the hit view is a ViewGroup, subtracts its left and
		// top to convert x and y into its own coordinates, then searches again. It returns the
		// deepest view hit, or null. Example: the point (50, 120) landing on a card whose top is
		// 100 continues as (50, 20) inside that card.
		View child = findHitChild(contentLayout, x, y);
		
		while(child != null && child instanceof ViewGroup) {
			x -= child.getLeft();
			y -= child.getTop();
			child = findHitChild(child, x, y);
		}
		
		return child;
	}
	
	private View createBookItemView(FormEntity.StyleForm8 form, boolean isLastPosition) {

		View rootView = null;
		
		if (form != null) {
			rootView = createForm8CEView(form, isLastPosition);
		}

		return rootView;
	}
	
	private View createForm8CEView(final FormEntity.StyleForm8 form, boolean isLastPosition) {
		
		View rootView = null;

		rootView = inflate(getContext(), R.layout.style_content_book_item_detail, null);
		
		// Stores the cover URL under the book's resId before the cover view is bound.
		BookCoverCache.saveCover(form.resId, form.img);
		
		//封面
		int coverId = R.id.book_cover;
		String coverUrl = form.img;
		bindCover(rootView, coverId, coverUrl);
		
		//加入收藏
        int collectViewId = R.id.style_book_item_collect;
		boolean collectState = form.hasCollect;
		String collectUrl = form.collectAction;
		bindCollectButton(rootView, collectViewId, collectState, collectUrl);
		
		//书籍名字
		int titleId = R.id.book;
		String title = form.title;
		String titleMessage = form.titleMessage;
		bindTitle(rootView, titleId, title, titleMessage);

		//书籍评级
		int ratingId = R.id.book_rating;
		String rating = form.star;
		bindRating(rootView, ratingId, rating);
		
		//价格图标与其他信息
		int priceIconId = R.id.book_icon;
		String priceIcon = form.priceIcon;
		bindIcon(rootView, priceIconId, priceIcon);
		
		int otherInfoId = R.id.book_other_info;
		String otherInfo = form.bookOtherInfo;
		bindOtherInfo(rootView, otherInfoId, otherInfo);
		
		// Each card writes these values under the same fixed keys on the enclosing StyleLayout.
		putNumData("data_num_flower", form.flowerNum);
		putNumData("data_num_egg", form.eggNum);

		putBoolData("data_has_flower", form.hasFlower);
		putBoolData("data_has_egg", form.hasEgg);

		// Integer.valueOf throws NumberFormatException when oldPandaResType is not numeric. The
		// raw string is also stored under data_restype below.
		putNumData("data_old_panda_restype", Integer.valueOf(form.oldPandaResType).intValue());
		putStringData("data_title", form.title);
		putStringData("data_img", form.img);
		putStringData("data_bookid", form.resId);
		putStringData("data_restype", form.oldPandaResType);
		
		shareButton = (ImageView) rootView.findViewById(R.id.style_book_item_share);//获取分享按钮
		// Sharing disabled, or no share platform available, hides the button; the click listener
		// is attached either way.
		if (!ShareConfig.isShareEnabled() || !ShareConfig.isPlatformAvailable()) {
			shareButton.setVisibility(View.GONE);
		}
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareBook(form);
			}
		});
		
		return rootView;
	}
	

	/**
	 * A resource id of 0 means there is no view to bind, so nothing happens.
	 */
	private void bindCover(View rootView, int coverId, String coverUrl) {
		
		if(rootView == null || coverId == 0) {
			return;
		}

		StyleBookCoverView cover = (StyleBookCoverView) rootView.findViewById(coverId);
		cover.setCoverStyle(CoverStyle.LARGE);
		cover.setDrawablePullover(drawablePullover);
		cover.setMainImageUrl(coverUrl);
		cover.setIsNeedImageSelector(false);
	
	}
	
	/**
	 * These fields hold the most recently tapped (or bound) collect button and its state: 1 means
	 * collected, 0 means not. The result callback in openDetail toggles that button.
	 */
	int collectState;
	TextView collectButton;
	/**
	 * Sets the label and icon from the bound state and records 1 or 0 in collectState. On a tap,
	 * the state is read back from the button's current text rather than from the form, so a card
	 * already toggled by a result reports its new state. Example: once a card has flipped to
	 * "collected", the next tap sends "1".
	 */
	private void bindCollectButton(View rootView, int collectId, boolean collectState, final String collectUrl) {
		
		if(rootView == null || collectId == 0) {
			return;
		}
		
		collectButton = (TextView) rootView.findViewById(collectId);
		Drawable collectDrawable;
		if(collectState) {
			collectButton.setText(R.string.collected);
			collectDrawable = getResources().getDrawable(R.drawable.book_common_stat_collect_small_full);
			this.collectState = 1;
		} else {
			collectButton.setText(R.string.add_collect);
			collectDrawable = getResources().getDrawable(R.drawable.book_common_stat_collect_small);
			this.collectState = 0;
		}
		collectButton.setCompoundDrawablesWithIntrinsicBounds(collectDrawable, null, null, null);
		collectButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are shared by all cards, so they must capture the tapped button and
				// its state just before openDetail, whose result callback reads them.
				StyleDetailWebFormView.this.collectButton = (TextView) v;
				StyleDetailWebFormView.this.collectState = getResources().getString(R.string.collected)
						.equals(((TextView) v).getText().toString()) ? 1 : 0;
				openDetail(collectUrl);
			}
		});
		
	}
	
	/**
	 * Loads the title logo on a background thread through drawablePullover. Back on the UI thread,
	 * it sets the text to an ideographic space plus the book name and appends an ImageSpan holding
	 * the logo. If loading throws or returns null, the plain name is shown.
	 */
	class TitleIconTask extends AsyncTask<Void, Void, Drawable> {
		String titleLogoId;
		String bookName;
		TextView titleView;
		
		public TitleIconTask(String titleLogoId, String bookName, TextView typeview) {
			this.titleLogoId = titleLogoId;
			this.bookName = bookName;
			this.titleView = typeview;
		}
		
		@Override
		protected Drawable doInBackground(Void... params) {
			try {
				return drawablePullover.loadDrawable(titleLogoId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			
			if( result != null) {
				int width = result.getIntrinsicWidth();
				int height = result.getIntrinsicHeight();
				result.setBounds(0, 0, width, height);
				// The ImageSpan covers the whole of this placeholder text, so its characters are
				// drawn as the image and never shown.
				String textWithIcon = "icon";
				SpannableString spannable = new SpannableString(textWithIcon);
				ImageSpan span = new ImageSpan(result, ImageSpan.ALIGN_BASELINE);
				spannable.setSpan(span, 0, textWithIcon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				titleView.setText("　" + bookName);
				titleView.append(spannable);
				
			} else {
				titleView.setText(bookName);
			}
		}
	}
	
	/**
	 * The title text is set at once so that it shows while the icon task runs. The task starts
	 * only when titleMessage, used as the logo id, is non-empty and drawablePullover exists.
	 */
	private void bindTitle(View rootView, int titleId, String title, String titleMessage) {

		if(rootView == null || titleId == 0) {
			return;
		}
		
		TextView titleView = (TextView)rootView.findViewById(titleId);
		if (!TextUtils.isEmpty(title) && titleView != null) {
			titleView.setText(title);
			
			if(!TextUtils.isEmpty(titleMessage) && drawablePullover != null) {
				TitleIconTask titleTask = new TitleIconTask(titleMessage, title, titleView);
				titleTask.execute(new Void[0]);
			}
		}
	}

	private void bindRating(View rootView, int ratingId, String rating) {
		
		if(rootView == null || ratingId == 0) {
			return;
		}

		RatingBar ratingBar = (RatingBar) rootView.findViewById(ratingId);
		if (!TextUtils.isEmpty(rating) && ratingBar != null) {
			// Float.parseFloat throws on a star string that is not numeric.
			ratingBar.setRating(Float.parseFloat(rating));
		}
		
	}

	private void bindOtherInfo(View rootView, int infoId, String info) {

		if(rootView == null || infoId == 0) {
			return;
		}

		TextView infoView = (TextView) rootView.findViewById(infoId);
		infoView.setCursorVisible(false);

		// Returning true consumes the long press, so the TextView's own long-press handling does
		// not run.
		infoView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		if (!TextUtils.isEmpty(info) && infoView != null) {
			// The text goes through StyleHelper.normalizeBreaks and is then styled by tag. Only
			// "strike" resolves to a colour, light grey #C7C7C7; other tags get null.
			TabTextHelper.setStyledText(getContext(), infoView, StyleHelper.normalizeBreaks(info), new TabTextHelper.TagColorResolver() {
				
				@Override
				public String resolveColor(String tag) {
					if ("strike".equals(tag)) {
						return "#C7C7C7";
					}
					return null;
				}
			});
		}
	}

	/**
	 * Skipped when there is no drawablePullover. The icon is square, with both sides taken from
	 * DisplayUtil.getIconSize.
	 */
	private void bindIcon(View rootView, int iconId, String iconUrl) {
		
		if(rootView == null || iconId == 0 || drawablePullover == null) {
			return;
		}

		IconView icon = (IconView) rootView.findViewById(iconId);
		if (icon != null) {
			icon.setDrawablePullover(drawablePullover);
			icon.setIconShape(DisplayUtil.getIconSize(), DisplayUtil.getIconSize());
			icon.setIcon(iconUrl);
		}
	}

	/**
	 * This helper and the two below do nothing when the view is not inside a StyleLayout.
	 */
	private void putNumData(String restype, int num) {
		
		StyleLayout styleLayout = getStyleLayout();
		if(styleLayout != null) {
			styleLayout.putIntArg(restype, num);
		}
	}
	
	private void putBoolData(String restype, boolean booleanData) {
		StyleLayout styleLayout = getStyleLayout();
		if(styleLayout != null) {
			styleLayout.putBooleanArg(restype, booleanData);
		}
	}
	
	private void putStringData(String restype, String stringData) {
		
		StyleLayout styleLayout = getStyleLayout();
		if(styleLayout != null) {
			styleLayout.putSerializableArg(restype, (Serializable) stringData);
		}
	}
	
	/**
	 * Dispatches the collect URL with the current collectState as a string, "0" or "1". The
	 * callback does not inspect the result: any callback flips the last tapped button, from 0 to
	 * collected with the full icon, or from 1 to add with the empty icon.
	 */
	private void openDetail(String url) {

		ActionResultListener actionResultListener = new ActionResultListener() {

			@Override
			public void onActionResult(ActionResult action) {

				switch (collectState) {
				case 0: {
					collectButton.setText(R.string.collected);
					Drawable collectDrawable = getResources().getDrawable(R.drawable.book_common_stat_collect_small_full);
					collectButton.setCompoundDrawablesWithIntrinsicBounds(collectDrawable, null, null, null);
					collectState = 1;
					break;
				}
				
				case 1: {
					collectButton.setText(R.string.add_collect);
					Drawable collectDrawable = getResources().getDrawable(R.drawable.book_common_stat_collect_small);
					collectButton.setCompoundDrawablesWithIntrinsicBounds(collectDrawable, null, null, null);
					collectState = 0;
					break;							
				}
				
				default: {
					break;
				}
				}
			}
		};
		
		NdActionDispatcher.dispatch((Activity)getContext(), url, String.valueOf(collectState), null, actionResultListener);
	}
	
	/**
	 * Builds a non-image ShareInfo with the title, link, image, and content text formatted from
	 * the app name, title and link. It passes this as the serializable "shareData" extra to
	 * ShareMenuActivity, started from the view's context.
	 */
	private void shareBook(FormEntity.StyleForm8 form) {

		ShareInfo shareData = new ShareInfo();
		shareData.setIsImage(false);// 判断是否是图片
		shareData.setTitle(form.title);// 设置分享内容标题
		shareData.setLinkUrl(form.shareBookUrl);// 设置分享跳转链接

		Resources res = getContext().getResources();  
		String appName = res.getString(R.string.app_name);
		shareData.setContent(getContext().getResources().getString(R.string.share_data_text, appName, form.title, form.shareBookUrl));
		shareData.setImageUrl(form.img);//设置分享图片url
		Bundle bundle = new Bundle();
		bundle.putSerializable("shareData", shareData);
		Intent intent = new Intent(getContext(), ShareMenuActivity.class);
		intent.putExtras(bundle);
		getContext().startActivity(intent);

	}

}
