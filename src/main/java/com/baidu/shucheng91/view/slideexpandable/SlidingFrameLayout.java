/*
 * Holds one content view that a ViewDragHelper moves sideways. A drag can only begin from the edge
 * tracked for the slide direction, because tryCaptureView refuses every direct capture and
 * onEdgeDragStarted does the capturing. The fraction slid, range, is written by the drag callback,
 * setOpened and settled. onLayout reads it to restore the offset, and drawChild reads it to scale
 * the dim strip and place the shadow. When the helper goes idle at either end position, settled
 * records opened and calls the listener.
 */
package com.baidu.shucheng91.view.slideexpandable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layer that the user drags aside to close: dragging its content to the right (or to the left)
 * moves it along and dims what lies beneath; let go past a third of the width, or flung, it
 * slides out and tells its listener onSlidingOut, else it slides back in (onSlidingIn).
 */
public class SlidingFrameLayout extends FrameLayout {

    public interface SlidingListener {
        /** How far the content has slid: 0 in place, 1 out. */
        void onSliding(float range);

        /**
         * Called only by settled, once a drag has come to rest at left 0. setOpened does not call
         * it.
         */
        void onSlidingIn();

        /**
         * Called only by settled, once the content rests a full width to the side.
         */
        void onSlidingOut();
    }

    private final ViewDragHelper dragHelper;
    private View content;
    private SlidingListener listener;
    private boolean sliding2Right = true;
    private boolean slidingEnable = true;
    /**
     * Checked by canDrag only while opened is true.
     */
    private boolean nextSlidingActionEnable = true;
    private boolean opened;
    private float fadeDegree;
    /**
     * Fraction of the width the content is displaced, 0..1, the same in both directions.
     */
    private float range;
    private Drawable shadow;
    private int shadowWidth;

    public SlidingFrameLayout(Context context) {
        this(context, null);
    }

    public SlidingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        updateEdges();
    }

    public void setContentView(View view) {
        // Only the latest view is tracked as content. The earlier one is removed so it is no
        // longer laid out or drawn.
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return content;
    }

    /** True: the content slides out to the right, false: to the left. */
    public void setSliding2Right(boolean sliding2Right) {
        this.sliding2Right = sliding2Right;
        updateEdges();
    }

    private void updateEdges() {
        // The tracked edge is the side the content leaves from. Sliding right starts from the left
        // edge.
        dragHelper.setEdgeTrackingEnabled(sliding2Right ? ViewDragHelper.EDGE_LEFT : ViewDragHelper.EDGE_RIGHT);
    }

    public void setShadowDrawable(int resId) {
        shadow = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setSlidingListener(SlidingListener listener) {
        this.listener = listener;
    }

    /** How dark the layer beneath is while the content lies in place (0..1). */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        invalidate();
    }

    public void setSlidingEnable(boolean slidingEnable) {
        this.slidingEnable = slidingEnable;
    }

    public boolean isSlidingEnable() {
        return slidingEnable;
    }

    /** Whether a new drag may start after the content has slid out once. */
    public void setNextSlidingActionEnable(boolean enable) {
        this.nextSlidingActionEnable = enable;
    }

    /** Opened: the content lies slid out; closed: in place. */
    public void setOpened(boolean opened) {
        this.opened = opened;
        range = opened ? 1f : 0f;
        if (content != null) {
            // Moves the content at once, with no animation and no listener call. Before the first
            // layout the width is 0, so the move is 0, and onLayout applies range later.
            content.offsetLeftAndRight(targetLeft(opened) - content.getLeft());
        }
        invalidate();
    }

    public boolean isOpened() {
        return opened;
    }

    private int targetLeft(boolean out) {
        // Example: at width 1080 the out position is 1080 when sliding right and -1080 when
        // sliding left.
        return out ? (sliding2Right ? getWidth() : -getWidth()) : 0;
    }

    private boolean canDrag() {
        // Once the content has slid out, another drag is allowed only when nextSlidingActionEnable
        // is set.
        return slidingEnable && content != null && (!opened || nextSlidingActionEnable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With dragging off, touches go through normal FrameLayout handling, so the content's
        // children still receive them.
        if (!canDrag()) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDrag()) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to the helper.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (content != null && range > 0) {
            // FrameLayout layout puts the content back at left 0, so a nonzero range is applied
            // again. Example: range 0.5 at width 1000 sliding left gives left -500.
            content.offsetLeftAndRight(Math.round(targetLeft(true) * range) - content.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            // Repeats once per frame until the settle animation ends.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == content && fadeDegree > 0 && range < 1f) {
            // The dim strip fades as the content leaves. Example: fadeDegree 0.6 at range 0.5
            // gives (int)(255 × 0.3) = 76.
            int alpha = (int) (0xff * fadeDegree * (1f - range));
            if (sliding2Right) {
                canvas.drawRect(0, 0, child.getLeft(), getHeight(), dimPaint(alpha));
            } else {
                canvas.drawRect(child.getRight(), 0, getWidth(), getHeight(), dimPaint(alpha));
            }
        }
        boolean result = super.drawChild(canvas, child, drawingTime);
        // Drawn after the content so the shadow lies over the uncovered strip, and only while the
        // content is partway out.
        if (child == content && shadow != null && shadowWidth > 0 && range > 0f && range < 1f) {
            if (sliding2Right) {
                shadow.setBounds(child.getLeft() - shadowWidth, 0, child.getLeft(), getHeight());
            } else {
                shadow.setBounds(child.getRight(), 0, child.getRight() + shadowWidth, getHeight());
            }
            shadow.draw(canvas);
        }
        return result;
    }

    private android.graphics.Paint dimPaint(int alpha) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(Color.argb(alpha, 0, 0, 0));
        return paint;
    }

    private void settled(boolean out) {
        // Called only from onViewDragStateChanged, so opened follows the finished drags.
        opened = out;
        range = out ? 1f : 0f;
        if (listener != null) {
            if (out) {
                listener.onSlidingOut();
            } else {
                listener.onSlidingIn();
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Refusing every direct capture leaves onEdgeDragStarted as the only way a drag
            // begins.
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (canDrag()) {
                dragHelper.captureChildView(content, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper scale the settle duration to the full width.
            return child == content ? getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content within [0, width] when sliding right, or [-width, 0] when sliding
            // left, so it never crosses to the other side.
            return sliding2Right ? Math.max(0, Math.min(left, getWidth())) : Math.min(0, Math.max(left, -getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            range = getWidth() == 0 ? 0f : Math.abs(left) / (float) getWidth();
            invalidate();
            if (listener != null) {
                listener.onSliding(range);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float velocity = sliding2Right ? xvel : -xvel;
            // The content goes out on a fling in the slide direction faster than four times the
            // helper's minimum velocity, or when it is not moving back and lies past a third.
            // Example: at width 900, left 400 gives range 0.44 and goes out at rest, while left
            // 250 gives 0.28 and returns. Any backward velocity makes it return.
            boolean out = velocity > dragHelper.getMinVelocity() * 4 || (velocity >= 0 && range > 1f / 3);
            dragHelper.settleCapturedViewAt(targetLeft(out), 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Only the two end positions count. An idle state at any other left leaves opened and
            // the listener untouched.
            if (state == ViewDragHelper.STATE_IDLE && content != null) {
                int left = content.getLeft();
                if (left == 0) {
                    settled(false);
                } else if (left == targetLeft(true)) {
                    settled(true);
                }
            }
        }
    }
}
