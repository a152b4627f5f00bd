package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.support.v4.view.ViewPagerCompatTODO;
import android.support.v4.view.ak;
import android.support.v4.view.bz;
import android.support.v4.view.eq;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.baidu.shucheng.ui.bookshelf.DragGridView;
import com.baidu.shucheng91.util.DisplayUtil;

public class ViewPager extends ViewPagerCompatTODO {

	public ViewPager(Context context) {
		super(context);
		a();
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		a();
	}

	/**
	 * Item is clamped into the adapter's range before moving. With 5 pages, 7 becomes 4 and -2
	 * becomes 0. A missing or empty adapter returns before any clamping.
	 */
	@Override
	public void setCurrentItemInternal(int item, boolean smoothScroll,
			boolean always, int velocity) {
		// Nothing to select while the adapter is missing or empty
		if (n == null || n.b() <= 0) {
			setScrollingCacheEnabled(false);
			return;
		}
		if (!always && o == item && k.size() != 0) {
			setScrollingCacheEnabled(false);
			return;
		}

		if (item < 0) {
			item = 0;
		} else if (item >= n.b()) {
			item = n.b() - 1;
		}
		final int pageLimit = F;
		// A jump further than F pages from o marks every page in k, so none is dropped before the
		// scroll settles.
		if (item > (o + pageLimit) || item < (o - pageLimit)) {
			// We are doing a jump by more than one page. To avoid
			// glitches, we want to keep all current pages in the view
			// until the scroll ends.
			for (int i = 0; i < k.size(); i++) {
				k.get(i).c = true;
			}
		}
		final boolean dispatchSelected = o != item;
		a(item);
		a(item, smoothScroll, velocity, dispatchSelected);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When e is set, interception is left entirely to the superclass.
		if (e) {

			return super.onInterceptTouchEvent(ev);
		}
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP) {
			// Release the drag.
			G = false;
			H = false;
			O = -1;
			if (P != null) {
				P.recycle();
				P = null;
			}
			return false;
		}

		// Once a gesture is decided, the decision sticks: G intercepts every later event and H
		// refuses them until UP or CANCEL resets both.
		if (action != MotionEvent.ACTION_DOWN) {
			if (G)
				return true;
			if (H)
				return false;
		}

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			final int activePointerId = O;
			if (activePointerId == -1) {
				// If we don't have a valid id, the touch down wasn't on
				// a current item.
				// we should not capture the drag event
				break;
			}
			final int pointerIndex = ak.a(ev, activePointerId);
			final float x = ak.c(ev, pointerIndex);
			final float dx = x - M;
			final float xDiff = Math.abs(dx);
			final float y = ak.d(ev, pointerIndex);
			final float yDiff = Math.abs(y - N);
			if (dx != 0 && !a(M, dx)
					&& a(this, false, (int) dx, (int) x, (int) y)) {
				// Nested view has scrollable area under this point. Let it be
				// handled there.
				M = x;
				L = x;
				N = y;
				H = true;
				return false;
			}
			if (g && xDiff > K && xDiff > yDiff
					&& (!e() || (dx > 0 ? !f() : !g()))) {
				G = true;
				setScrollState(1);
				// M is moved K pixels past the down point, so b(x) scrolls only by the distance
				// beyond the touch slop. With L = 100 and K = 16, a rightward drag starts from M =
				// 116.
				M = dx > 0 ? L + K : L
						- K;
				setScrollingCacheEnabled(true);
			} else if (yDiff > K) {
				// The finger has moved enough in the vertical
				// direction to be counted as a drag... abort
				// any attempt to drag horizontally, to work correctly
				// with children that have scrolling containers.
				H = true;
			}
			if (!G) {
				return false;
			}
			// Scroll to follow the motion event
			if (b(x)) {
				bz.b(this);
			}
			break;

		case MotionEvent.ACTION_DOWN:
			/*
			 * Remember location of down touch. ACTION_DOWN always refers to
			 * pointer index 0.
			 */
			M = L = ev.getX();
			N = ev.getY();
			O = ak.b(ev, 0);
			H = false;

			// The scroller's position is refreshed before the comparison. A touch more than T
			// pixels from the scroll's final x stops it and starts a drag at once.
			s_2.computeScrollOffset();
			if (g
					&& ao == 2
					&& Math.abs(s_2.getFinalX() - s_2
							.getCurrX()) > T) {
				s_2.abortAnimation();
				E = false;
				d();
				G = true;
				setScrollState(1);
			} else {
				a(false);
				G = false;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			a(ev);
			break;
		}
		// The tracker is created lazily, fed every intercepted event and recycled on UP or CANCEL.
		if (P == null) {
			P = VelocityTracker.obtain();
		}
		P.addMovement(ev);
		return G;
	}

	/**
	 * Scrolls by the finger delta, clamped to the page bounds, and returns whether an edge effect
	 * asked for a redraw.
	 */
	@Override
	protected boolean b(float x) {
		boolean needsInvalidate = false;

		if (!g) {
			return needsInvalidate;
		}

		final float deltaX = M - x;
		M = x;
		float oldScrollX = getScrollX();
		float scrollX = oldScrollX + deltaX;
		final int width = getWidth();
		float leftBound = width * y;
		float rightBound = width * z;
		boolean leftAbsolute = true;
		boolean rightAbsolute = true;

		float overScrollLeft = 0, overScrollRight = 0;
		if (d) {
			overScrollLeft = DisplayUtil.dipToPxFloat(240.0f);
			overScrollRight = DisplayUtil.dipToPxFloat(240.0f);
		}
		// k must hold at least one item here.
		final eq firstItem = k.get(0);
		final eq lastItem = k.get(k.size() - 1);
		// Bounds taken from a laid-out page that is not the adapter's first or last are not
		// absolute, so no edge effect is pulled there.
		if (firstItem.b != 0) {
			leftAbsolute = false;
			leftBound = firstItem.e * width;
		}
		if (lastItem.b != n.b() - 1) {
			rightAbsolute = false;
			rightBound = lastItem.e * width;
		}

		if (scrollX < leftBound) {
			// Inside the 240dp overscroll zone the view moves at half speed: a 20 px finger move
			// scrolls 10 px.
			if (d && scrollX > leftBound - overScrollLeft) { // 用户手指再移动
				scrollX = oldScrollX + deltaX / 2.0f;
			} else {
				if (leftAbsolute) {
					float over = leftBound - scrollX;
					needsInvalidate = aa.a(Math.abs(over) / width);
				}
				scrollX = leftBound;
			}
		} else if (scrollX > rightBound) {
			if (d && scrollX < rightBound + overScrollRight) {
				scrollX = oldScrollX + deltaX / 2.0f;
			} else {
				if (rightAbsolute) {
					float over = scrollX - rightBound;
					needsInvalidate = ab.a(Math.abs(over) / width);
				}
				scrollX = rightBound;
			}
		}
		// Don't lose the rounded component
		M += scrollX - (int) scrollX;
		scrollTo((int) scrollX, getScrollY());
		c((int) scrollX);

		return needsInvalidate;
	}

	@Override
	protected void setScrollingCacheEnabled(boolean enabled) {
		// Only turns the drawing cache on; it is never switched off here
		if (enabled && D != enabled) {
			D = enabled;
			final int size = getChildCount();
			for (int i = 0; i < size; ++i) {
				final View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					if (child instanceof DragGridView) {
						child.setDrawingCacheEnabled(enabled);
					}
				}
			}
		}
	}
}
