/*
 * Lets one content view be dragged horizontally with ViewDragHelper and reports progress and exits
 * through SlidingListener. Touches reach the helper, whose DragCallback clamps the position,
 * stores it in dragLeft and dragTop, and on release settles back, settles at the right limit or
 * fires the left exit; onLayout places the content at the stored offset and computeScroll drives
 * each settle frame. The released and edgeTriggered flags make the left exit wait for release and
 * allow at most one exit callback.
 */
package com.baidu.shucheng91.bookread.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;

import com.baidu.wx.pagerlib.util.compat.LayerCompat;

public class TextEndSlidingLayout extends FrameLayout {
	private View contentView;
	private ViewDragHelper dragHelper;
	private boolean edgeTriggered = false;

	private float leftMinRatio = 0.5F;
	private float leftMaxRatio = 1F;
	private float rightMinRatio = 0.5F;
	private float rightMaxRatio = 1F;
	private SlidingListener slidingListener;
	private float dragOffset;
	private int dragLeft, dragTop;
	private boolean inLayout;
	private boolean released = false;

	public TextEndSlidingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDragHelper();
	}

	public TextEndSlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDragHelper();
	}

	public TextEndSlidingLayout(Context context) {
		super(context);
		initDragHelper();
	}

	private void initDragHelper() {
		dragHelper = ViewDragHelper.create(this, new DragCallback());
		float density = getResources().getDisplayMetrics().density;
		// Fling limits in pixels per second: at density 3 the minimum is 1200 and the maximum
		// 2400.
		float minVel = 400 * density;
		dragHelper.setMinVelocity(minVel);
		setMaxVelocity(dragHelper, minVel * 2);
		setChildrenLayerType(true);
	}

	private void setChildrenLayerType(boolean layerHardware) {
		// Hardware layers are requested only where supported; switching back to no layer always
		// applies.
		if (!layerHardware || LayerCompat.isHardwareLayerSupported()) {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				int type = layerHardware ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
				ViewCompat.setLayerType(getChildAt(i), type, null);
			}
		}
	}

	/** ViewDragHelper keeps its fling limit private: set it there. */
	private static void setMaxVelocity(ViewDragHelper helper, float maxVelocity) {
		try {
			java.lang.reflect.Field field = ViewDragHelper.class.getDeclaredField("mMaxVelocity");
			field.setAccessible(true);
			field.setFloat(helper, maxVelocity);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}

	public void setSlidingListener(SlidingListener slidingListener) {
		this.slidingListener = slidingListener;
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
		removeAllViews();
		addView(contentView);
		// Children added after construction get their hardware layer here, not from
		// initDragHelper.
		setChildrenLayerType(true);
	}

	public View getContentView() {
		return contentView;
	}

	/**
	 * Set up the ratios of left dragging, relative to the content width. After release,
	 * the left exit is triggered if the drag offset is at or beyond <code>-leftMaxRatio</code>;
	 * otherwise the content settles back to 0.
	 */
	public void setDragLeftArgs(float leftMinRatio, float leftMaxRatio) {
		this.leftMinRatio = leftMinRatio;
		this.leftMaxRatio = leftMaxRatio;
	}

	/**
	 * Set up the ratios of right dragging, relative to the content width. After release,
	 * a rightward fling or an offset beyond <code>rightMinRatio</code> settles the content at
	 * <code>rightMaxRatio</code>; otherwise it settles back to 0.
	 */
	public void setDragRightArgs(float rightMinRatio, float rightMaxRatio) {
		this.rightMinRatio = rightMinRatio;
		this.rightMaxRatio = rightMaxRatio;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		inLayout = true;
		if (contentView != null) {
			try {
				// Laying out at the stored drag offset keeps the content where it was dragged
				// across layout passes instead of snapping back to 0.
				contentView.layout(dragLeft, dragTop, dragLeft + contentView.getMeasuredWidth(), dragTop + contentView.getMeasuredHeight());
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		inLayout = false;
	}

	@Override
	public void requestLayout() {
		// Requests made while onLayout runs are dropped, so laying out the content does not queue
		// another pass.
		if (!inLayout) {
			super.requestLayout();
		}
	}

	@Override
	public void computeScroll() {
		if (dragHelper != null && dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return dragHelper.shouldInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new gesture clears released, so onViewPositionChanged cannot fire the left exit
			// before the next release.
			released = false;
		}
		dragHelper.processTouchEvent(event);
		return true;
	}

	private class DragCallback extends ViewDragHelper.Callback {
		// Whether the child may be captured for dragging
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Capture happens when the content is already shifted right or the gesture began on
			// the edge with flag 1, ViewDragHelper's left edge.
			return dragOffset > 0 || dragHelper.isEdgeTouched(1);
		}

		// Horizontal drag range of the child
		@Override
		public int getViewHorizontalDragRange(View child) {
			return 1;
		}

		// Called when the dragged child's position changes
		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// dragOffset is a fraction of the content width: left -540 on a 1080 px view gives
			// -0.5.
			dragOffset = (float) left / contentView.getWidth();
			dragLeft = left;
			dragTop = top;
			if (slidingListener != null) {
				slidingListener.onDragProgress(dragOffset);
			}
			invalidate();
			if (!edgeTriggered && slidingListener != null) {
				if (dragOffset >= rightMaxRatio) {
					edgeTriggered = true;
					slidingListener.onRightExit();
				} else if (dragOffset <= -leftMaxRatio && released) {
					edgeTriggered = true;
					slidingListener.onLeftExit();
				}
			}
		}

		// Called when the dragged child is released
		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			float x = 0f;
			final int childWidth = releasedChild.getWidth();
			if (dragOffset > 0) {
				// A rightward fling, or a stop with no velocity past rightMinRatio, settles two
				// pixels beyond the right limit so dragOffset reaches rightMaxRatio and
				// onRightExit fires; a leftward fling returns to 0.
				if (xvel > 0 || xvel == 0 && dragOffset > rightMinRatio) {
					x = childWidth * rightMaxRatio + 2;
				}
			} else if (dragOffset < 0) {
				// At the left limit the exit fires at most once and the content stays put, with no
				// settle.
				if (dragOffset <= -leftMaxRatio) {
					final boolean alreadyTriggered = edgeTriggered;
					edgeTriggered = true;
					if (slidingListener != null && !alreadyTriggered) {
						slidingListener.onLeftExit();
					}
					return;
				}
			} else {
				return;
			}
			released = true;
			dragHelper.settleCapturedViewAt((int) x, 0);
			invalidate();
		}

		// Clamps the horizontal position of the dragged child
		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			if (left < 0) {
				// Left of 0 the drag meets resistance: subtracting two thirds of dx keeps about a
				// third of the movement, so dx -30 moves the child only 10 px before the left
				// clamp.
				left -= dx * 2 / 3;
				float relLeft = -leftMaxRatio * getWidth();
				if (left < relLeft) {
					left = (int) relLeft;
				}
			} else {
				if (left > rightMaxRatio * getWidth()) {
					left = (int) (rightMaxRatio * getWidth());
				}
			}
			return left;
		}
	}

	public interface SlidingListener {
		void onLeftExit();

		void onDragProgress(float progress);

		void onRightExit();
	}
}
