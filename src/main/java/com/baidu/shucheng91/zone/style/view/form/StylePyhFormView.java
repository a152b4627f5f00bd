/*
 * Shows one content block as a view: onBind turns either a whole FormEntity or a single
 * StyleForm17 item into an item view and installs it as the form's item list view. The item view
 * carries a title, subtitle, description and an HTML body in a WebView. buildItemView is the
 * builder shared by both paths, and it records the item's title and up-vote flag in the
 * StyleLayout's arguments before inflating. The WebView is kept in a field so onReset can detach
 * and destroy it. Its client hands every link to MetaDetail and lays the form out again shortly
 * after the page finishes.
 */
package com.baidu.shucheng91.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ScreenInfo;
import com.baidu.shucheng91.common.view.TabTextHelper;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.personal.MetaDetail;
import com.baidu.shucheng91.zone.style.StyleHelper;
import com.baidu.shucheng91.zone.style.view.FormView;
import com.baidu.shucheng91.zone.style.view.StyleLayout;

import java.io.Serializable;

/**
 * 品阅会样式.
 */
public class StylePyhFormView extends FormView {
	/**
	 * The vertical container built by createPyhLayout and the root that findViewAt searches;
	 * createStyleForm never assigns it.
	 */
	private LinearLayout contentLayout;
	/**
	 * The WebView of the last item built with non-empty content; onReset destroys it and clears
	 * this field.
	 */
	private WebView webView;
	View commentView;

	public StylePyhFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StylePyhFormView(Context context) {
		super(context);
	}

	@Override
	public final Enum<?> getType() {
		return NdDataConst.FormStyle.PYH_CONTENT;
	}

	@Override
	public <E> void onBind(E data, Bundle params) {
		super.onBind(data, params);
		// Set before the content is built because TitleTextTask reads pageWidth when it turns
		// titles into spannable text; the screen width less 30 dp.
		pageWidth = ScreenInfo.getInstance().screenWidth - DisplayUtil.dipToPx(30.0F);

		// A null view from createContentView (null data or an unsupported type) is passed on
		// unchanged.
		setItemListView(createContentView(data, params), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public <E> void onDisplay(E data, Bundle params) {
		if (data == null || data instanceof FormEntity) {
		} else if (data instanceof FormEntity.StyleForm) {
		}
	}

	/**
	 * Picks the builder by runtime type: a whole FormEntity goes to createPyhLayout, a single
	 * StyleForm item to createStyleForm, and anything else gives null.
	 */
	private <E> View createContentView(E data, Bundle params) {
		View view = null;
		if (data != null) {
			if (data instanceof FormEntity) { // 品阅会
				view = createPyhLayout((FormEntity) data, params);
			} else if (data instanceof FormEntity.StyleForm) { // 品阅会子项
				view = createStyleForm((FormEntity.StyleForm) data, params);
			}
		}
		return view;
	}

	int pageWidth;

	private View createPyhLayout(FormEntity pyhForm, Bundle params) {
		// A fresh LinearLayout is built on each call, so a rebind never reuses views from an
		// earlier bind.
		contentLayout = null;
		if (contentLayout == null) {
			contentLayout = new LinearLayout(getContext());
			contentLayout.setOrientation(LinearLayout.VERTICAL);
		}
		// With the wrong style or no items, the empty container is still returned.
		if (pyhForm != null && pyhForm.style == NdDataConst.FormStyle.PYH_CONTENT && pyhForm.dataItemList != null
				&& !pyhForm.dataItemList.isEmpty()) {
			int count = pyhForm.dataItemList.size();

			for (int i = 0; i < count; i++) {
				FormEntity.StyleForm subForm = pyhForm.dataItemList.get(i);

				// Only the first StyleForm17 in the list is shown; the break ends the loop, so
				// later StyleForm17 items are ignored.
				if (subForm != null && subForm instanceof FormEntity.StyleForm17) {
					FormEntity.StyleForm17 contentForm = (FormEntity.StyleForm17) subForm;
					View view = buildItemView(contentForm, isLastPosition(i, count));
					addItemView(contentLayout, view);
					break;
				}
			}
		}
		return contentLayout;
	}

	/**
	 * params must not be null. A missing "data_index" or "data_size" reads as 0. styleForm is cast
	 * straight to StyleForm17, so any other subtype throws. A null styleForm yields a null view.
	 */
	private View createStyleForm(FormEntity.StyleForm styleForm, Bundle params) {
		int dataIndex = params.getInt("data_index");
		int dataSize = params.getInt("data_size");
		if (styleForm != null) {
			FormEntity.StyleForm17 contentForm = (FormEntity.StyleForm17) styleForm;
			return buildItemView(contentForm, isLastPosition(dataIndex, dataSize));
		}
		return null;
	}

	private void addItemView(LinearLayout layout, View itemView) {
		// Null views are skipped, so a failed item build adds nothing.
		if (layout == null || itemView == null) {
			return;
		}

		layout.addView(itemView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public View findViewAt(int x, int y) {
		// The first search uses x and y as given, relative to contentLayout; each deeper level
		// subtracts the hit child's left and top so the next search runs in that child's
		// coordinates. E.g. a touch at (50, 300) over a child at left 10, top 200 is searched
		// inside it as (40, 100).
		View target = findHitChild(contentLayout, x, y);

		// The descent ends at the first hit that is not a ViewGroup, or with null when nothing
		// lies under the point.
		while (target != null && target instanceof ViewGroup) {
			x -= target.getLeft();
			y -= target.getTop();

			target = findHitChild(target, x, y);
		}

		return target;
	}

	private View buildItemView(FormEntity.StyleForm17 contentForm, boolean isLastPosition) {
		View itemView = null;
		if (contentForm != null) {
			// These arguments go into the StyleLayout before inflating; with no StyleLayout they
			// are dropped.
			putStyleBoolean("data_pyh_comment_has_up_vote", contentForm.hasUpVote);

			putStyleString("data_pyh_title", contentForm.title);

			itemView = inflate(getContext(), R.layout.style_pyh_content_item, null);


			View postsView = itemView.findViewById(R.id.post);
			commentView = postsView;
			// 标题
			setTitleTextAsync(itemView, R.id.pyh_content_title, contentForm.title, false);

			// Title and subtitle go through TitleTextTask so their markup becomes spannable text;
			// the description goes through TabTextHelper instead.
			setTitleTextAsync(itemView, R.id.pyh_content_subtitle, contentForm.subTitle, false);

			setTextView(itemView, R.id.pyh_content_des, contentForm.extendTitle);

			loadWebContent(itemView, R.id.pyh_web_view, contentForm.content);
		}

		return itemView;
	}

	private void putStyleBoolean(String key, boolean value) {
		StyleLayout styleLayout = getStyleLayout();
		if (styleLayout != null) {
			styleLayout.putBooleanArg(key, value);
		}
	}

	private void putStyleString(String key, String value) {
		StyleLayout styleLayout = getStyleLayout();
		if (styleLayout != null) {
			styleLayout.putSerializableArg(key, (Serializable) value);
		}
	}

	private void setTitleTextAsync(View itemView, int id, String string, boolean hideWhenDataIsEmpty) {
		// A null or empty string, a missing view or id 0 leaves the text view untouched, so it
		// keeps the layout's visibility; only a filled title is made visible.
		if (itemView != null && id != 0 && !TextUtils.isEmpty(string)) {
			TextView tv = (TextView) itemView.findViewById(id);

			if (tv != null) {
				// TitleTextTask.execute sets the text at once on the calling thread.
				new TitleTextTask(this, string, tv).execute();
			}
		}
	}

	private void setTextView(View itemView, int id, String string) {
		if (itemView != null && id != 0 && !TextUtils.isEmpty(string)) {
			TextView tv = (TextView) itemView.findViewById(id);

			if (tv != null) {
				TabTextHelper.setText(getContext(), tv, string);

				tv.setVisibility(View.VISIBLE);
			}
		}
	}

	private void loadWebContent(View itemView, int id, String string) {
		if (itemView != null && id != 0 && !TextUtils.isEmpty(string)) {
			// Overwrites the field, so only the most recent item's web view is kept for onReset.
			webView = (WebView) itemView.findViewById(id);
			if (webView != null) {
				String html = wrapHtml(string);
				webView.setVisibility(View.VISIBLE);
				webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				webView.setBackgroundColor(getResources().getColor(R.color.base_backgroud_color));
				// 隐藏横向、纵向滚动条
				webView.setHorizontalScrollBarEnabled(false);
				webView.setVerticalScrollBarEnabled(false);
				WebSettings webSettings = webView.getSettings();
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				// 页面加载完成前屏蔽网络图片
				webSettings.setBlockNetworkImage(true);
				// This client lifts the image block once the page finishes and routes link taps to
				// MetaDetail.
				webView.setWebViewClient(new webViewClient());
			}
		}
	}

	/**
	 * The content is appended as is, without escaping, so it must already be HTML. Screens at
	 * least 720 wide and 1280 tall get 21px text at line height 1.5, all others 18.7px at 1.45:
	 * 720x1280 and 1080x1920 take the first set, while 800x1200 takes the second because its
	 * height is below 1280.
	 */
	private String wrapHtml(String content) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<head>");

		buffer.append("<style type='text/css'>");
		buffer.append("body {margin-left: 0px; margin-top: 0px; " +
						"margin-right: 0px; margin-bottom: 10px; word-break:break-all; }");
		ScreenInfo info = ScreenInfo.getInstance();

		if (info.screenWidth >= 720 &&
			info.screenHeight >= 1280) {
			// Listed after the first body rule, so under the CSS cascade its properties win where
			// both set the same one.
			buffer.append("body {text-indent:2em; font-size:21px; line-height: 1.5; " +
								"margin-left: 0px; margin-top: 0px; margin-right: 0px; " +
								"margin-bottom: 10px; word-break:break-all; }");
			buffer.append("p {text-indent:2em; font-size:21px; line-height: 1.5; " +
								"0px; padding:7.52 0 7.52 0; margin:0 0 0 0 }");
			buffer.append("img {max-width:100%; margin-top: 7px; margin-bottom: 7.5px; " +
								"margin-left:auto; margin-right:auto; display:block; }");
		} else {
			buffer.append("body {text-indent:2em; font-size:18.7px; line-height: 1.45; " +
								"margin-left: 0px; margin-top: 0px; margin-right: 0px; " +
								"margin-bottom: 10px; word-break:break-all; }");
			buffer.append("p {text-indent:2em; font-size:18.7px; line-height: 1.45; " +
								"padding:7.6 0 7.6 0; margin:0 0 0 0 }");
			buffer.append("img {max-width:100%; margin-top: 3px; margin-bottom: 6px;" +
								" margin-left:auto; margin-right:auto; display:block; }");
		}

		buffer.append("</style>");

		buffer.append("</head>");

		buffer.append("<body>");

		buffer.append(content);

		buffer.append("</body>");

		return buffer.toString();
	}

	@Override
	public void onReset() {
		// Released only while it still has a ViewGroup parent: detached, emptied, destroyed and
		// the field cleared so a later reset skips it. Without a parent the field is kept.
		if (webView != null) {
			ViewParent parent = webView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(webView);
				webView.removeAllViews();
				webView.destroy();

				webView = null;
			}
		}

		super.onReset();
	}

	class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every URL the page tries to open goes to MetaDetail.metaAction; returning true stops
			// the WebView loading it itself.
			MetaDetail.metaAction(StylePyhFormView.this.getActivity(), url, false);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Network images were blocked in loadWebContent until now, so text shows first and
			// images load afterwards.
			view.getSettings().setBlockNetworkImage(false);

			// After a 100 ms delay the form calls requestLayout so it is measured again around the
			// loaded page.
			new PageFinishedHandler(this).sendEmptyMessageDelayed(0, 100L);
		}
	}

	/** Puts a title's markup into its text view. */
	static class TitleTextTask {
		private final StylePyhFormView formView;
		private final String text;
		private final TextView textView;

		TitleTextTask(StylePyhFormView formView, String text, TextView textView) {
			this.formView = formView;
			this.text = text;
			this.textView = textView;
		}

		void execute() {
			// Uses the form's drawable loader, observer and the pageWidth set in onBind, so onBind
			// must have run first.
			textView.setText(StyleHelper.toSpannableText(formView.getContext(), text, formView.drawablePullover, formView.pageWidth,
					formView.styleDrawableObserver));
			textView.setVisibility(View.VISIBLE);
		}
	}

	/** Once the page has loaded, the form lays out again to the page's height. */
	class PageFinishedHandler extends android.os.Handler {
		PageFinishedHandler(webViewClient client) {
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			requestLayout();
		}
	}
}
