/*
 * Builds a vertical vote-tally panel: a header row with a caption and an optional link button,
 * then one row per HastenInfo child showing its length label, a progress bar of its share of the
 * tickets, and its ticket count. onBind sends input through createContentView. For a whole
 * FormEntity, createEntityView makes a fresh hastenLayout, adds the header, then calls
 * addHastenItems for each data item, which appends rows to that shared field. A lone StyleForm11
 * only appends rows to the hastenLayout left by the most recent entity build and returns no view.
 * Label and count columns are sized from the longest strings in each group so that its rows line
 * up.
 */
package com.baidu.shucheng91.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.ndaction.ActionResult;
import com.baidu.shucheng91.zone.ndaction.ActionResultListener;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.shucheng91.zone.style.view.FormView;

/**
 * 书籍催更投票的FormView
 */
public class StyleDetailHastenFormView extends FormView {

	/**
	 * Container that addHastenItems appends rows to. Each createEntityView call replaces it, so
	 * StyleForm11 rows built later land in the most recent one, and it stays null until an entity
	 * has been built.
	 */
	private LinearLayout hastenLayout;

	public StyleDetailHastenFormView(Context context) {
		this(context, null);
	}

	public StyleDetailHastenFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public Enum<?> getType() {
		return NdDataConst.FormStyle.DETAIL_HASTEN;
	}

	@Override
	public <E> void onBind(E input, Bundle args) {
		super.onBind(input, args);
		
		View contentView = createContentView(input, args);

		int width = FrameLayout.LayoutParams.FILL_PARENT;
		int height = FrameLayout.LayoutParams.WRAP_CONTENT;
		// The content fills the parent's width and wraps its rows' height. When input is null or
		// of an unhandled type, contentView is null and is passed on as it is.
		setItemListView(contentView, new FrameLayout.LayoutParams(width, height));
	}
	
	@Override
	public <E> void onDisplay(E input, Bundle args) {
		if (input == null || input instanceof FormEntity) {
			return;
		}
		if (input instanceof FormEntity.StyleForm) {
		}

	}

	/**
	 * Dispatches on the input type: a whole FormEntity builds the full panel, a lone StyleForm11
	 * only appends rows, and null or any other type yields null.
	 */
	private <E> View createContentView(E input, Bundle args) {
		View iconView = null;
		
		if (input == null) {
			return iconView;
		}
		
		if (input instanceof FormEntity) {
			iconView = createEntityView((FormEntity) input, args);
			return iconView;

		} else {
			if (input instanceof FormEntity.StyleForm11) {
				iconView = createForm11View((FormEntity.StyleForm11) input, args);
				return iconView;
			}
		}

		return iconView;
	}
	
	@SuppressWarnings("unchecked")
	private View createEntityView(FormEntity formEntity, Bundle args) {

		hastenLayout = null;
		if (hastenLayout == null) {
			hastenLayout = new LinearLayout(getContext());
			hastenLayout.setOrientation(LinearLayout.VERTICAL);
		}
		// formEntity must be non-null here, because addHeader reads its caption before the guard
		// below runs.
		addHeader(hastenLayout, formEntity);
		
		// A wrong style or an empty item list leaves a panel holding only the header.
		if(formEntity == null
				|| formEntity.style != NdDataConst.FormStyle.DETAIL_HASTEN
				|| formEntity.dataItemList == null
				|| formEntity.dataItemList.isEmpty()) {
			return hastenLayout;
		}
		
		int len = formEntity.dataItemList.size();
		for (int i = 0; i < len; i++) {

			// Every data item is cast to StyleForm11, so for this style the list must hold only
			// that type. Each group's rows are appended in list order.
			FormEntity.StyleForm11 form = (FormEntity.StyleForm11) formEntity.dataItemList
					.get(i);
			addHastenItems(form);
		}
		
		return hastenLayout;
	}

	private View createForm11View(FormEntity.StyleForm11 formEntity, Bundle args) {

		addHastenItems(formEntity);
		
		return null;
	}
	
	/**
	 * Two passes over the children. The first pass sums the tickets and finds the longest strings.
	 * The second pass inflates one row per child using those shared values, so every bar in the
	 * group has the same maximum and the columns align. Example: tickets 3, 12 and 5 give a count
	 * of 20 and a maxLenTicket of "12", and the bars read 3/20, 12/20 and 5/20.
	 */
	private void addHastenItems(FormEntity.StyleForm11 form) {

		if (form == null || form.childList == null || form.childList.isEmpty()) {
			return;
		}

		int childLen = form.childList.size();
		// 目的是获得该类书籍的整体催票数目，以及文字数目最多的语句
		int count = 0;
		String maxLenStr = "";
		String maxLenTicket = "";
		for (int childIndex = 0; childIndex < childLen; childIndex++) {
			
			FormEntity.StyleForm11.HastenInfo childInfo = form.childList.get(childIndex);
			count += childInfo.ticket;
			if (!TextUtils.isEmpty(childInfo.length)) {
				// The strict less-than keeps the first of several labels of equal length.
				if (maxLenStr.length() < childInfo.length.length()) {
					maxLenStr = childInfo.length;
				}
			}
			// Keeps the ticket value with the most digits, not the largest value. On a tie the
			// earlier value stays, so 40 followed by 95 keeps "40".
			maxLenTicket = maxLenTicket.length() < String.valueOf(childInfo.ticket).length() ? String.valueOf(childInfo.ticket) : maxLenTicket;

		}

		for (int childIndex = 0; childIndex < childLen; childIndex++) {
			FormEntity.StyleForm11.HastenInfo childInfo = form.childList.get(childIndex);
			addChildView(hastenLayout, createHastenItem(childInfo, count, maxLenStr, maxLenTicket));
		}
	}
	  
	private void addChildView(LinearLayout layout, View child) {

		if (layout == null || child == null) {
			return;
		}

		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(child, childParams);
	}
	
	private View createHastenItem(FormEntity.StyleForm11.HastenInfo hastenInfo, int count, String maxLenStr, String maxLenTicket) {

		View itemView = null;
		
		if (hastenInfo != null) {
			itemView = inflateHastenItem(hastenInfo, count, maxLenStr, maxLenTicket);
		}

		return itemView;
	}

	/**
	 * Measures the widest label and the widest formatted vote text with a Paint set to text size
	 * 14. It then fixes this row's label column and count column to those widths plus 30 and 25,
	 * converted by dipToPx, so that all rows of a group share column widths.
	 */
	private View inflateHastenItem(FormEntity.StyleForm11.HastenInfo hastenInfo, int ticketCount, String maxLenStr, String maxLenTicket) {
		
		Paint paint = new Paint();
		paint.setTextSize(14);
		float widthForLength = paint.measureText(maxLenStr);
		float widthForTicket = paint.measureText(getContext().getString(R.string.rank_item_vote, maxLenTicket));
				
		View itemView  = inflate(getContext(), R.layout.style_detail_hasten, null);
		TextView lengthText = (TextView) itemView.findViewById(R.id.style_detail_hasten_expect_length);
		lengthText.setText(hastenInfo.length);
		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		childParams.width = DisplayUtil.dipToPx(widthForLength + 30);
		lengthText.setLayoutParams(childParams);
		
		ProgressBar hastenBar = (ProgressBar) itemView.findViewById(R.id.style_detail_hasten_bar);
		hastenBar.setMax(ticketCount);
		hastenBar.setProgress(hastenInfo.ticket);
		
		TextView voteDetailText = (TextView) itemView.findViewById(R.id.style_detail_hasten_vote_detail);
		voteDetailText.setText(hastenInfo.message);
		
		TextView myVoteNumText = (TextView) itemView.findViewById(R.id.style_detail_hasten_my_vote_num);
		// Uses the same format string as widthForTicket, so the column measured for the widest
		// count fits this row's text.
		myVoteNumText.setText(getContext().getString(R.string.rank_item_vote, Integer.valueOf(hastenInfo.ticket)));
		
		LinearLayout.LayoutParams ticketParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ticketParams.width = DisplayUtil.dipToPx(widthForTicket + 25);
		myVoteNumText.setLayoutParams(ticketParams);

		return itemView;
	}
	
	/**
	 * The button appears only when tabButtonCaption is non-empty, and it then carries a left arrow
	 * with 1 dp padding. A click dispatches tabButtonHref through NdActionDispatcher, which
	 * requires the context to be an Activity. Without a caption the button is set to GONE.
	 */
	private void addHeader(LinearLayout listView, final FormEntity formEntity) {

		View headerView = inflate(getContext(), R.layout.style_detail_blue_title_fold, null);
		
		TextView recommandTitle = (TextView) headerView.findViewById(R.id.blue_title_fold_text);
		recommandTitle.setText(formEntity.caption);
		
		TextView headerBtn = (TextView) headerView.findViewById(R.id.blue_title_fold_btn);
		if(!TextUtils.isEmpty(formEntity.tabButtonCaption)) {
			headerBtn.setText(formEntity.tabButtonCaption);
		
			Drawable foldDrawable = getResources().getDrawable(R.drawable.detail_top_right_arrow);
			if(foldDrawable != null) {
				foldDrawable.setBounds(0, 0, foldDrawable.getIntrinsicWidth(), foldDrawable.getIntrinsicHeight());
				headerBtn.setCompoundDrawables(foldDrawable, null, null, null);
				headerBtn.setCompoundDrawablePadding(DisplayUtil.dipToPx(1));
			}
			
			headerBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NdActionDispatcher.dispatch((Activity)getContext(), formEntity.tabButtonHref, "", null, clickAction);
				}
			});
		} else {
			headerBtn.setVisibility(View.GONE);
		}
		
		
		addChildView(listView, headerView);
	}
	
	/**
	 * Receives results of the header button's action and takes no action on them.
	 */
	ActionResultListener clickAction = new ActionResultListener() {
	
		@Override
		public void onActionResult(ActionResult action) {

		}
	};
}
