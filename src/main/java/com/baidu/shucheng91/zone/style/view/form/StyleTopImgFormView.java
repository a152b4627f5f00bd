/*
 * Shows a TOP_IMG form as a horizontal banner: createPagerLayout builds a PagerLayout whose
 * EntryPagerAdapter makes one StyleBookCoverView per item, and the form sits at the bottom of its
 * frame with a fixed height. Page turns flow through PagerChangeListener into the adapter and the
 * style view's "item_page" value, which createPagerLayout reads back to reopen on the same page.
 * onDisplay rebuilds the pages and reapplies layout params when the shown page differs from the
 * one last recorded.
 */
package com.baidu.shucheng91.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import android.widget.FrameLayout;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.shucheng91.common.view.DrawableStyle;
import com.baidu.shucheng91.common.view.PagerChangedListener;
import com.baidu.shucheng91.common.view.PagerLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import com.baidu.shucheng91.zone.style.view.FormView;
import com.baidu.shucheng91.zone.style.view.StyleBookCoverView;
import com.baidu.shucheng91.zone.style.view.StyleView;

public class StyleTopImgFormView extends FormView {

	public StyleTopImgFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StyleTopImgFormView(Context context) {
		this(context, null);
	}

	@Override
	public final Enum<?> getType() {
		return NdDataConst.FormStyle.TOP_IMG;
	}

	@Override
	public <E> void onBind(E data, Bundle params) {
		super.onBind(data, params);
		View view = createPagerView(data, params);

		setItemListView(view, createPagerParams(currentIndex));
	}

	/**
	 * The page whose layout params were last applied; starts at 0 and onDisplay compares it with
	 * the adapter's current page.
	 */
	private int currentIndex = 0;

	@Override
	public <E> void onDisplay(E data, Bundle params) {
		if (data == null || data instanceof FormEntity) {
		} else if (data instanceof FormEntity.StyleForm) {
		}

		if (pagerAdapter != null) {
			// Because getItemPosition returns POSITION_NONE, this notification makes the pager
			// drop and recreate every page.
			pagerAdapter.refreshData();

			if (currentIndex != pagerAdapter.getCurrentItem()) {
				FrameLayout.LayoutParams pagerParams = createPagerParams(pagerAdapter.getCurrentItem());
				setItemLayoutParams(pagerParams);

				currentIndex = pagerAdapter.getCurrentItem();
			}
		}
	}

	private <E> View createPagerView(E data, Bundle params) {
		View view = null;
		if (data != null) {
			if (data instanceof FormEntity) {
				view = createPagerLayout((FormEntity) data, params);
			}
		}
		return view;
	}

	private PagerLayout pagerLayout;
	private EntryPagerAdapter pagerAdapter;

	public View createPagerLayout(FormEntity entityForm, Bundle params) {
		// With another style or an empty list, all set-up is skipped and whatever pagerLayout
		// holds is returned, null before the first successful build.
		if (entityForm != null && entityForm.style == NdDataConst.FormStyle.TOP_IMG && entityForm.dataItemList != null
				&& !entityForm.dataItemList.isEmpty()) {
			pagerLayout = null;

			if (pagerLayout == null) {
				pagerLayout = new PagerLayout(getContext());
				// params must not be null; a missing "view_page_support_damping" key turns damping
				// on.
				pagerLayout.setDampingSupport(params.getBoolean("view_page_support_damping", true));
				pagerLayout.setOnPagerChangedListener(pagerChangeListener);

				pagerAdapter = new EntryPagerAdapter(this, entityForm.recordCount, entityForm.rowCol, entityForm.dataItemList);

				pagerLayout.setAdapter(pagerAdapter);
			}

			if (pagerAdapter != null) {
				// Repeats the data given to the constructor; refreshData then asks the pager to
				// rebuild its pages.
				pagerAdapter.setData(entityForm.recordCount, entityForm.rowCol, entityForm.dataItemList);
				pagerAdapter.refreshData();
			}

			// 恢复上次停留的页
			StyleView styleView = getStyleView();
			if (styleView != null) {
				int index = styleView.getInt("item_page", 0);
				// Index 0 is skipped because a new pager already starts there.
				if (index != 0) {
					pagerLayout.setCurrentItem(index);
				}
			}
		}

		return pagerLayout;
	}

	/**
	 * Built at field initialisation, before any constructor body, so it is ready when
	 * createPagerLayout registers it.
	 */
	private PagerChangedListener pagerChangeListener = new PagerChangeListener(this);

	@Override
	public View findViewAt(int x, int y) {
		// The pager's own left and top are subtracted first, so x and y are taken in the pager
		// parent's coordinates. The descent stops at a StyleBookCoverView, making the whole cover
		// the target.
		View target = pagerLayout != null ? pagerLayout.getPagerView() : null;

		while (target != null && target instanceof ViewGroup) {
			x -= target.getLeft();
			y -= target.getTop();

			target = findHitChild(target, x, y);

			if (target != null && target instanceof StyleBookCoverView) {
				break;
			}
		}

		return target;
	}

	/**
	 * Height is the default cover drawable's intrinsic height plus 30 sp plus 56 dp, each rounded
	 * by adding 0.5 before truncating; at density 2 with no font scaling, a 200 px drawable gives
	 * 200 + 60 + 112 = 372 px, with an 8 dp (16 px) bottom margin.
	 */
	public FrameLayout.LayoutParams createPagerParams(int currentItem) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		DrawableStyle drawableStyle = DrawableStyle.DEFAULT;
		params.height = getResources().getDrawable(DrawableStyle.getDrawableId(drawableStyle)).getIntrinsicHeight()
				+ (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30.0F, metrics) + 0.5)
				+ (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56.0F, metrics) + 0.5);

		params.gravity = Gravity.BOTTOM;
		params.bottomMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, metrics) + 0.5);

		return params;
	}

	public void startAutoPlay() {
		if (pagerLayout != null) {
			pagerLayout.startAutoScroll();
		}
	}

	public void stopAutoPlay() {
		if (pagerLayout != null) {
			pagerLayout.stopAutoScroll();
		}
	}

	public ViewPager getViewPager() {
		return pagerLayout != null ? pagerLayout.getPagerView() : null;
	}

	@Override
	public void onReset() {
		super.onReset();
	}

	/** The banner's pages: one cover per item (at most recordCount), tapped to follow its link. */
	static class EntryPagerAdapter extends PagerAdapter {
		private final StyleTopImgFormView formView;
		private int recordCount;
		private int rowCol;
		private ArrayList<FormEntity.StyleForm> items;
		private int currentItem;

		EntryPagerAdapter(StyleTopImgFormView formView, int recordCount, int rowCol, ArrayList<FormEntity.StyleForm> items) {
			this.formView = formView;
			setData(recordCount, rowCol, items);
		}

		void setData(int recordCount, int rowCol, ArrayList<FormEntity.StyleForm> items) {
			this.recordCount = recordCount;
			this.rowCol = rowCol;
			this.items = items != null ? items : new ArrayList<FormEntity.StyleForm>();
		}

		void refreshData() {
			notifyDataSetChanged();
		}

		int getCurrentItem() {
			return currentItem;
		}

		void setCurrentItem(int currentItem) {
			this.currentItem = currentItem;
		}

		@Override
		public int getCount() {
			// recordCount caps the page count only when positive: with five items, 3 gives 3, 0
			// gives 5, and 8 gives 5.
			return recordCount > 0 ? Math.min(recordCount, items.size()) : items.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pager asks only for positions below getCount, so position stays within items.
			FormEntity.StyleForm item = items.get(position);
			StyleBookCoverView cover = new StyleBookCoverView(container.getContext());
			cover.setPosition(position);
			cover.setDrawablePullover(formView.drawablePullover);
			cover.setDefaultBookCoverResId(DrawableStyle.getDrawableId(DrawableStyle.DEFAULT));
			// Other item types still get a cover with the default image and a click binding, but
			// no title or image URL.
			if (item instanceof FormEntity.StyleForm2) {
				FormEntity.StyleForm2 form2 = (FormEntity.StyleForm2) item;
				cover.setBookName(form2.title);
				cover.setImageUrl(form2.img);
			}
			formView.bindClick(cover, NdDataConst.FormStyle.TOP_IMG, item);
			container.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return cover;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page view is itself the key object, matched by identity in isViewFromObject.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/** A page turn is kept in the adapter and in the style view's state ("item_page"). */
	static class PagerChangeListener implements PagerChangedListener {
		private final StyleTopImgFormView formView;

		PagerChangeListener(StyleTopImgFormView formView) {
			this.formView = formView;
		}

		@Override
		public void onPagerChanged(int index) {
			if (formView.pagerAdapter != null) {
				formView.pagerAdapter.setCurrentItem(index);
			}
			StyleView styleView = formView.getStyleView();
			if (styleView != null) {
				styleView.putInt("item_page", index);
			}
		}
	}
}
