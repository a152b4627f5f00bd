package com.nd.android.pandareader.zone.dragview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list whose rows the reader drags to a new place: a row pressed and moved follows the finger
 * as a floating copy (drawn with the float alpha), the list scrolls while the finger is in the
 * top or bottom drag-scroll band, and on release the remove-view listener is told where the row
 * went (its floating copy is removed).
 */
public class DragSortListView extends ListView {

    /** Told when a drag ends and its floating row is removed: from the row's place to the place it was dropped on. */
    public interface RemoveViewListener {
        void onRemoveView(int from, int to);
    }

    private RemoveViewListener removeViewListener;
    private boolean dragEnabled = true;
    private float floatAlpha = 1.0f;
    private float dragScrollStart = 0.33f;
    private final int touchSlop;
    private final Paint floatPaint = new Paint();

    private int dragFrom = INVALID_POSITION;
    private int downY;
    private int touchOffset;
    private int floatTop;
    private Bitmap floatBitmap;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRemoveViewListener(RemoveViewListener listener) {
        this.removeViewListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setFloatAlpha(float alpha) {
        this.floatAlpha = alpha;
    }

    /** The share of the list's height, at its top and at its bottom, in which a drag scrolls the list. */
    public void setDragScrollStart(float fraction) {
        this.dragScrollStart = fraction;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragEnabled && ev.getAction() == MotionEvent.ACTION_DOWN) {
            dragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
            downY = (int) ev.getY();
        }
        if (shouldStartDrag(ev)) {
            startDrag();
            return floatBitmap != null;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean shouldStartDrag(MotionEvent ev) {
        return dragEnabled && ev.getAction() == MotionEvent.ACTION_MOVE && floatBitmap == null
                && dragFrom != INVALID_POSITION && Math.abs(ev.getY() - downY) > touchSlop;
    }

    private void startDrag() {
        View row = getChildAt(dragFrom - getFirstVisiblePosition());
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
            dragFrom = INVALID_POSITION;
            return;
        }
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        touchOffset = downY - row.getTop();
        floatTop = row.getTop();
        floatPaint.setAlpha((int) (floatAlpha * 255));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragEnabled && ev.getAction() == MotionEvent.ACTION_DOWN) {
            dragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
            downY = (int) ev.getY();
        }
        if (shouldStartDrag(ev)) {
            startDrag();
        }
        if (floatBitmap == null) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                floatTop = y - touchOffset;
                int band = (int) (getHeight() * dragScrollStart);
                if (y < band) {
                    smoothScrollBy(-(band - y) / 4 - 1, 0);
                } else if (y > getHeight() - band) {
                    smoothScrollBy((y - (getHeight() - band)) / 4 + 1, 0);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endDrag(dropPosition(y));
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(dragFrom);
                break;
            default:
                break;
        }
        return true;
    }

    private int dropPosition(int y) {
        int to = pointToPosition(getWidth() / 2, Math.max(0, Math.min(y, getHeight() - 1)));
        if (to == INVALID_POSITION) {
            to = y < 0 || getCount() == 0 ? 0 : getCount() - 1;
        }
        return to;
    }

    private void endDrag(int to) {
        int from = dragFrom;
        floatBitmap.recycle();
        floatBitmap = null;
        dragFrom = INVALID_POSITION;
        invalidate();
        if (removeViewListener != null && from != INVALID_POSITION) {
            removeViewListener.onRemoveView(from, to);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatBitmap != null) {
            canvas.drawBitmap(floatBitmap, 0, floatTop, floatPaint);
        }
    }
}
