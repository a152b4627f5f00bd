/*
 * Renders a TOP_TXT form as a grid of text cells, with an optional caption row and dividers, and
 * reports which child a touch point hits. onBind builds the view through createView, which takes
 * either a whole FormEntity (buildLayout, the full grid) or a single StyleForm3 (createFormView,
 * one cell). buildLayout records the entity and container that findViewAt later walks, and may
 * create the ListPager that onDisplay hands to a more-listener. onPrepare clears that pager so the
 * next bind can make a new one. Each cell is filled by createStyle3Item and its set* helpers, and
 * clicks go through the base class's bindClick, bindItemView and styleClickListener.
 */
package com.baidu.shucheng91.zone.style.view.form;

import com.baidu.shucheng91.R;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm3;
import com.baidu.netprotocol.NdDataConst.FormStyle;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.style.ListPager;
import com.baidu.shucheng91.zone.style.view.FormView;
import com.baidu.shucheng91.zone.style.view.IconView;

public class StyleTopTxtFormView extends FormView {

	/**
	 * Set by buildLayout. findViewAt picks its hit-test branch from this entity's rowCol and
	 * recordCount, and returns null while it is unset.
	 */
	private FormEntity entity;
	/**
	 * Paging state that buildLayout creates only while this is null. onPrepare resets it, and
	 * onDisplay enables "more" only when it is non-null.
	 */
	private ListPager pageInfo;
	/**
	 * Root of the grid built by buildLayout and the starting point of the walks in findViewAt.
	 */
	private LinearLayout container;

	public StyleTopTxtFormView(Context context) {
		super(context);
	}

	public StyleTopTxtFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getType() {
		return FormStyle.TOP_TXT;
	}

	@Override
	public <E> void onBind(E data, Bundle extras) {
		super.onBind(data, extras);
		// May be null for data of another type, or for a StyleForm that is not a StyleForm3.
		View formView = createView(data, extras);
		// Full width with height from the content, so the rows and the optional caption decide how
		// tall the form is.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		setItemListView(formView, params);
	}

	@Override
	public void onPrepare() {
		super.onPrepare();
		// Cleared so that buildLayout, which creates a pager only when none exists, builds a fresh
		// one for the next entity instead of keeping the old counts.
		pageInfo = null;
	}

	@Override
	public <E> void onDisplay(E data, Bundle extras) {
		if (data instanceof FormEntity) {

		} else if (data instanceof StyleForm) {

		}
		// Only the form on the currently shown tab may update the shared more-listeners; other
		// tabs leave them untouched.
		if (tabIndex != curTabIndex) {
			return;
		}
		// hasNext picks which of the two base-class listeners receives the pager. In both cases
		// "more" is enabled exactly when buildLayout made a pager, that is, when recordCount
		// exceeded the items delivered.
		if (hasNext) {
			if (styleViewMoreListener != null) {
				styleViewMoreListener.setListPager(pageInfo);
				styleViewMoreListener.setMoreEnabled(pageInfo != null);
			}
		} else {
			if (styleLayoutMoreListener != null) {
				styleLayoutMoreListener.setListPager(pageInfo);
				styleLayoutMoreListener.setMoreEnabled(pageInfo != null);
			}
		}
	}

	/**
	 * A FormEntity gives the whole grid. A StyleForm gives one cell, for which createFormView
	 * reads data_index from extras.
	 */
	private <E> View createView(E data, Bundle extras) {
		View view = null;
		if (data != null) {
			if (data instanceof FormEntity) {
				view = buildLayout((FormEntity) data, extras);
			} else if (data instanceof StyleForm) {
				view = createFormView((StyleForm) data, extras);
			}
		}
		return view;
	}

	public View buildLayout(FormEntity data, Bundle extra) {
		// Kept for findViewAt, which needs the rowCol and recordCount of the last built entity.
		entity = data;
		// Every call makes a new vertical container, so views from a previous bind are not reused.
		container = null;
		if (container == null) {
			container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.VERTICAL);
		}
		if (data != null) {
			// Anything other than a non-empty TOP_TXT entity returns the empty container.
			if (data.style == FormStyle.TOP_TXT && data.dataItemList != null
					&& !data.dataItemList.isEmpty()) {
				boolean showEndDriver = false;
				int itemSubTabIndex = 0;
				boolean show = false;
				if (extra != null) {
					showEndDriver = extra.getBoolean(
							"tag_show_end_driver", false);
					itemSubTabIndex = extra.getInt(
							"item_sub_tab_index", 0);
					// The caption row depends only on whether the formtype key is present, not on
					// its value.
					show = extra.containsKey("formtype");
				}
				// Caption row: a 45dp horizontal bar holding a 5dp coloured guide strip and the
				// single-line caption 7.5dp to its right, followed by a divider.
				if (show && !TextUtils.isEmpty(data.caption)) {
					LinearLayout titleLayout = new LinearLayout(getContext());
					titleLayout.setOrientation(LinearLayout.HORIZONTAL);
					titleLayout.setGravity(Gravity.CENTER_VERTICAL);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(45));
					container.addView(titleLayout, params);
					LinearLayout guideLineView = new LinearLayout(getContext());
					guideLineView
							.setBackgroundResource(R.color.style_guide_line);
					LinearLayout.LayoutParams guideLineViewParams = new LinearLayout.LayoutParams(
							DisplayUtil.dipToPx(5),
							LinearLayout.LayoutParams.MATCH_PARENT);
					titleLayout.addView(guideLineView, guideLineViewParams);
					TextView titleTv = new TextView(getContext());
					titleTv.setGravity(Gravity.CENTER_VERTICAL);
					titleTv.setTextColor(getResources().getColor(
							R.color.style_text_primary));
					titleTv.setTextSize(16);
					titleTv.setSingleLine(true);
					titleTv.setText(data.caption);
					LinearLayout.LayoutParams titleTvParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					titleTvParams.leftMargin = DisplayUtil.dipToPx(7.5f);
					titleLayout.addView(titleTv, titleTvParams);
					LinearLayout lineView = new LinearLayout(getContext());
					lineView.setBackgroundResource(R.drawable.style_divider);
					container.addView(lineView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				}

				int totalCount = data.recordCount;
				int childCount = data.dataItemList.size();
				// A pager is made only when more records exist than were delivered. Example:
				// recordCount 20 with 10 items gives pageIndex 1, pageSize 10 and recordNum 20.
				if (totalCount > childCount && pageInfo == null) {
					pageInfo = new ListPager();
					pageInfo.subTabIndex = itemSubTabIndex;
					pageInfo.pageIndex = 1;
					pageInfo.pageSize = childCount;
					pageInfo.recordNum = data.recordCount;
					pageInfo.listButtonAction = data.listButtonAction;
					pageInfo.formView = this;
				}

				// rowCount holds the number of cells per row: rowCol, or 1 when rowCol is 0 or
				// negative. columnCount holds the number of rows, rounded up.
				int rowCount = 1;
				if (data.rowCol > 0) {
					rowCount = data.rowCol;
				}
				// Example: 5 items with rowCol 2 give 5 % 2 = 1, so 5 / 2 + 1 = 3 rows, the last
				// holding one item and one filler cell.
				int columnCount = childCount % rowCount == 0 ? childCount
						/ rowCount : childCount / rowCount + 1;

				LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(55));
				// cParams is a template copied for each cell. Weight 1 splits a row evenly, and a
				// height set below applies to the cell added next.
				cParams.weight = 1.0f;
				// Vertical dividers wrap their width and fill the row's height.
				LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				for (int row = 0; row < columnCount; row++) {
					LinearLayout rowLayout = new LinearLayout(getContext());
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					rowLayout.setGravity(Gravity.CENTER_VERTICAL);
					for (int col = 0; col < rowCount; col++) {
						boolean isShownVLine = false;

						StyleForm style = null;
						View formView = null;
						// Cells fill row by row: with 2 per row, row 1 col 0 is item 2.
						int index = row * rowCount + col;
						// Indexes past the list, and items that are not StyleForm3, get an empty
						// LinearLayout filler below, so every row keeps rowCount equal-weight
						// cells.
						if (index < childCount) {
							style = data.dataItemList.get(index);
							if (style != null && style instanceof StyleForm3) {
								StyleForm3 style3 = (StyleForm3) style;
								formView = createStyle3Item(row, style3);

								if (formView != null) {
									// A real cell makes the divider to its right visible. Fillers
									// leave it INVISIBLE, so the spacing stays the same.
									isShownVLine = true;

									// With a right link, createStyle3Item has already bound the
									// cell's inner views. Only cells without a right link get a
									// whole-cell click.
									if (TextUtils.isEmpty(style3.rightHref)) {
										bindClick(formView, data.style, style3);
									}
								}
								// sortIndex 0 or an empty introduction hides the introduction line
								// and uses a 55dp cell; otherwise the cell is 70dp. The height
								// stays in cParams, so filler cells that follow reuse the last
								// item's height.
								if (style3.sortIndex == 0
										|| TextUtils.isEmpty(style3.introduce)) {
									View introduceTV = ((ViewGroup) formView)
											.findViewById(R.id.style_txt_introduce);
									introduceTV.setVisibility(View.GONE);

									cParams.height = DisplayUtil.dipToPx(55);
								} else {
									View introduceTV = ((ViewGroup) formView)
											.findViewById(R.id.style_txt_introduce);
									introduceTV.setVisibility(View.VISIBLE);

									cParams.height = DisplayUtil.dipToPx(70);
								}
							}
						}
						if (formView == null) {
							formView = new LinearLayout(getContext());
						}
						// With two cells per row, rows alternate even and odd backgrounds. Any
						// other count uses a single background.
						if (rowCount == 2) {
							formView.setBackgroundResource(row % 2 == 0 ? R.drawable.style_row_even
									: R.drawable.style_row_odd);
						} else {
							formView.setBackgroundResource(R.drawable.style_row);
						}
						// Marks the cell as the unit that findViewAt stops at in its multi-column
						// branch.
						formView.setTag(new HitTag(true));
						// Fresh params are copied from cParams, because cParams keeps changing for
						// later cells.
						rowLayout.addView(formView, new LinearLayout.LayoutParams(
								cParams.width, cParams.height, cParams.weight));
						// A divider goes between cells but not after the last one of a row.
						if (col != rowCount - 1) {
							LinearLayout vLineView = new LinearLayout(
									getContext());
							vLineView
									.setBackgroundResource(R.drawable.style_divider_vertical);
							vLineView
									.setVisibility(isShownVLine ? View.VISIBLE
											: View.INVISIBLE);
							rowLayout.addView(vLineView, vParams);
						}
					}
					container.addView(rowLayout, rParams);
					// A horizontal divider follows every row except the last, which gets one only
					// when tag_show_end_driver is true.
					if (row != columnCount - 1 || showEndDriver) {
						LinearLayout hLineView = new LinearLayout(getContext());
						hLineView
								.setBackgroundResource(R.drawable.style_divider);
						container.addView(hLineView, rParams);
					}
				}
			}
		}
		return container;
	}

	public View createFormView(StyleForm data, Bundle extra) {
		// extra must be non-null, because getInt is called on it directly. A missing key yields 0.
		int dataIndex = extra.getInt("data_index");
		View view = null;
		if (data != null && data instanceof StyleForm3) {
			view = createStyle3Item(dataIndex, (StyleForm3) data);
		}
		return view;
	}

	// 创建单个StyleForm3条目视图
	private View createStyle3Item(int index, final StyleForm3 data) {
		View item = null;
		if (data != null) {
			// Inflates one item, then fills the badge, introduction, icons and texts. The right
			// text gets no link, so only trimming and hiding apply to it.
			item = View.inflate(getContext(),
					R.layout.style_top_txt_item, null);
			// 标签(编号)
			setSortBadge(item, R.id.style_txt_sort_badge, data.sortIndex,
					data.sortIndex != 0);
			// 简介
			setTextOrHide(item, R.id.style_txt_introduce, data.introduce);
			// 左icon
			setIcon(item, R.id.style_txt_left_icon, data.leftIcon);
			// 左文字
			setLeftTextWithAction(item, R.id.style_txt_left_text,
					data.left, data.leftHref);
			// 右icon
			setIcon(item, R.id.style_txt_right_icon, data.rightIcon);

			// 右文字
			setLeftTextWithAction(item, R.id.style_txt_right_text, data.right, null);

			// 左icon跳转
			if (!TextUtils.isEmpty(data.leftHref)) {
				// A left link makes both the left icon and the left text clickable through
				// bindItemView.
				bindItemView(item.findViewById(R.id.style_txt_left_icon),
						data.getFormStyle(), data, null, null, true);
				bindItemView(item.findViewById(R.id.style_txt_left_text),
						data.getFormStyle(), data, null, null, true);
			}
			if (!TextUtils.isEmpty(data.rightHref)) {
				// A right link binds the left text and the right button through bindClick. The
				// button's listener is then set to ItemClickListener, and because a view holds one
				// OnClickListener, that setting wins for the button.
				bindClick(item.findViewById(R.id.style_txt_left_text),
						data.getFormStyle(), data);
				bindClick(item.findViewById(R.id.style_txt_right_button),
						data.getFormStyle(), data);
				final ItemClickListener rightClickListener = new ItemClickListener(
						this, data);
				// 设置右侧按钮的ClickListener
				item.findViewById(R.id.style_txt_right_button).setOnClickListener(
						rightClickListener);
			}
		}
		return item;
	}

	private void setSortBadge(View contentView, int sortBadgeId, int sortIndex,
			boolean show) {
		// An id of 0 means there is no badge view to fill.
		if (contentView == null || sortBadgeId == 0) {
			return;
		}
		TextView sortBadgeTv = (TextView) contentView
				.findViewById(sortBadgeId);
		// Ranks 1 to 3 get their own badge backgrounds; any other value, 0 and negatives included,
		// uses the generic one. The number is always written but shown only when show is true.
		switch (sortIndex) {
		case 1:
			sortBadgeTv
					.setBackgroundResource(R.drawable.style_sort_first);
			break;
		case 2:
			sortBadgeTv
					.setBackgroundResource(R.drawable.style_sort_second);
			break;
		case 3:
			sortBadgeTv
					.setBackgroundResource(R.drawable.style_sort_third);
			break;
		default:
			sortBadgeTv
					.setBackgroundResource(R.drawable.style_sort_other);
			break;
		}
		sortBadgeTv.setText(String.valueOf(sortIndex));
		sortBadgeTv.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void setTextOrHide(final View contentView, final int viewId,
			final String text) {
		// A null text returns without touching the view, so the inflated text stays. buildLayout
		// hides the introduction separately.
		if (contentView == null || viewId == 0 || text == null) {
			return;
		}
		final TextView tv = (TextView) contentView.findViewById(viewId);
		tv.setText(DisplayUtil.formatText(text));
	}

	private void setLeftTextWithAction(final View contentView, final int viewId,
			final String text, final String leftHref) {
		if (contentView == null || viewId == 0) {
			return;
		}
		final TextView tv = (TextView) contentView.findViewById(viewId);

		// Only a link that parses to the searchbook action changes the layout. The left block
		// loses its padding and is centred, and the text shrinks to its content, centred, at most
		// 5 ems wide.
		if (!TextUtils.isEmpty(leftHref)) {
			final NdAction action = NdAction.parse(leftHref);
			if (action != null && "searchbook".equals(action.getActionName())) {
				// 左Icon置空居中
				View leftLayout = contentView
						.findViewById(R.id.style_txt_left_layout);
				if (leftLayout != null) {
					leftLayout.setPadding(0, 0, 0, 0);
					if (leftLayout instanceof LinearLayout) {
						((LinearLayout) leftLayout)
								.setGravity(Gravity.CENTER);
					}
				}

				// 将文字设置居中
				final ViewGroup.LayoutParams lp = tv.getLayoutParams();
				if (lp != null && lp instanceof LinearLayout.LayoutParams) {
					final LinearLayout.LayoutParams linearLayoutParams = ((LinearLayout.LayoutParams) lp);
					// Weight 0 stops the text from stretching, so Gravity.CENTER can take effect.
					linearLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					linearLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					linearLayoutParams.gravity = Gravity.CENTER;
					linearLayoutParams.weight = 0;
					tv.setLayoutParams(linearLayoutParams);
					tv.setMaxEms(5);
				}
				tv.setPadding(0, 0, 0, 0);
				tv.setGravity(Gravity.CENTER);
			}
		}

		// Empty or null text hides the view; otherwise leading and trailing whitespace is trimmed.
		if (!TextUtils.isEmpty(text)) {
			tv.setText(text.trim());
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	private void setIcon(View view, int viewId, String icon) {
		if (view == null || viewId == 0) {
			return;
		}
		// Icons load only when the base class has a drawablePullover; without it the icon views
		// stay as inflated.
		if (drawablePullover != null) {
			IconView iconView = (IconView) view.findViewById(viewId);
			if (iconView != null) {
				iconView.setDrawablePullover(drawablePullover);
				// Both icons are sized as 30dp squares.
				int v = DisplayUtil.dipToPx(30);
				iconView.setIconShape(v, v);
				iconView.setIcon(icon);
			}
		}
	}

	@Override
	public View findViewAt(int firstVisibleFirstChildX,int firstVisibleFirstChildY) {
		View retView = null;
		// With no entity bound yet, the result is null.
		if (entity != null) {

			// Multi-column grids descend from the container, converting the point into each
			// child's coordinates. The walk stops at a cell tagged HitTag(true) or at a view that
			// is not a group, and a miss gives null.
			if (entity.rowCol > 1) {
				View contentView = container;
				while (contentView != null
						&& contentView instanceof ViewGroup) {
					// The first pass also subtracts the container's own offset, so the incoming
					// point is treated as relative to the container's parent.
					firstVisibleFirstChildX -= contentView.getLeft();
					firstVisibleFirstChildY -= contentView.getTop();
					View hittingView = findHitChild(contentView, firstVisibleFirstChildX,firstVisibleFirstChildY);
					contentView = hittingView;
					if (contentView != null) {
						Object tag = contentView.getTag();
						if (tag != null && tag instanceof HitTag) {
							HitTag hit = (HitTag) tag;
							if (hit.clickable) {
								break;
							}
						}
					}
				}
				retView = contentView;
			} else if (entity.recordCount == 1) {
				View contentView = findHitChild(container, firstVisibleFirstChildX,firstVisibleFirstChildY);
				while (contentView != null
						&& contentView instanceof ViewGroup) {
					firstVisibleFirstChildX -= contentView.getLeft();
					firstVisibleFirstChildY -= contentView.getTop();
					View hittingView = findHitChild(contentView, firstVisibleFirstChildX,firstVisibleFirstChildY);
					contentView = hittingView;
					if (contentView != null) {
						if (contentView.getId() == R.id.style_txt_right_button) {
							retView = contentView;
							break;
						}
					}
				}
				if (retView == null) {
					retView = container;
				}

			} else {
				// Single-column lists with several records return the container's direct child
				// under the point: a whole row or a divider.
				retView = findHitChild(container, firstVisibleFirstChildX,firstVisibleFirstChildY);
			}
		}

		return retView;
	}

	/** Marks a view findViewAt returns as one unit (clickable) instead of going into it. */
	static class HitTag {
		/**
		 * Only true is passed anywhere in this class.
		 */
		final boolean clickable;

		HitTag(boolean clickable) {
			this.clickable = clickable;
		}
	}

	/** The right button follows the item's right link through the style click listener. */
	static class ItemClickListener implements View.OnClickListener {
		/**
		 * The form whose styleClickListener and extras are read at click time, so a listener set
		 * after binding is still used.
		 */
		private final StyleTopTxtFormView formView;
		/**
		 * Source of the style and the right link sent on click.
		 */
		private final StyleForm3 data;

		ItemClickListener(StyleTopTxtFormView formView, StyleForm3 data) {
			this.formView = formView;
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			if (formView.styleClickListener != null) {
				// Sends the item's rightHref, not its left link. Nothing happens while no
				// styleClickListener is set.
				formView.styleClickListener.onStyleClick(data.getFormStyle(), data.rightHref, v, formView.extras);
			}
		}
	}
}
