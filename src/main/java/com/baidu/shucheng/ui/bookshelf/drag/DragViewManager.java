/*
 * Owns the single floating book image shown during a shelf drag, held in a full-screen
 * PopupWindow. init must run before show: it inflates the layer, creates the popup and finds the
 * BookDragView, and any touch on the layer calls the given dismiss listener. show vibrates, loads
 * the icon and places the image at the start point; moveBy and moveDragView then move it. dismiss
 * tears the popup down and drops the view, so init is needed again before the next show.
 */
package com.baidu.shucheng.ui.bookshelf.drag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import app.reader.lib.common.util.Logger;
import cn.computron.analytics.Analytics;

public class DragViewManager {
    private Vibrator vibrator;
    private BookDragView dragView;
    private PopupWindow popupWindow;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    public static final DragViewManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final DragViewManager INSTANCE = new DragViewManager();
    }

    private DragViewManager() {
    }

    public void show(Context context, Bitmap icon, int startX, int startY, DragAnimationListener listener) {
        Analytics.onEvent(context, "shelf_book_drag");
        // The Vibrator is fetched once from the first context and reused afterwards.
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(50);
        dragView.reset();
        dragView.setDragAnimationListener(listener);
        dragView.setImageDrawable(new BitmapDrawable(icon));
        dragView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dragView.setImageBitmap(icon);
        // anchor view inside the activity layout
        popupWindow.showAtLocation(((Activity) context).findViewById(2131296539), Gravity.TOP | Gravity.LEFT, 0, 0);
        moveBy(startX, startY);
    }

    public View getDragView() {
        return dragView;
    }

    /**
     * Reports whether the popup object exists, not whether it is on screen; it becomes false only
     * after dismiss.
     */
    public boolean isShowing() {
        return popupWindow != null;
    }

    /**
     * Acts only when the view exists but is not shown, making it visible again and clearing any
     * leftover animation.
     */
    public void restoreView() {
        if (dragView != null &&
                !dragView.isShown()) {
            dragView.setVisibility(View.VISIBLE);
            dragView.clearAnimation();
        }
    }

    public void init(Context context, final DismissListener dismissListener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // full-screen drag layer layout
        FrameLayout view = (FrameLayout) inflater.inflate(2131427441, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every touch on the layer is consumed and ends the drag through the listener.
                dismissListener.onDismiss();
                return true;
            }
        });
        dragView = (BookDragView) view.findViewById(2131297176);
    }

    public void moveDragView(float startX, float startY, float targetX, float targetY, float startScale,
            long duration, int startIndex, int targetIndex) {
        if (dragView != null) {
            dragView.startDragAnimation(startX, startY, targetX, targetY, startScale, duration, startIndex, targetIndex);
        }
    }

    public void moveBy(int x, int y) {
        dragView.moveTo(x, y);
    }

    /**
     * popupWindow is cleared in finally even if dismissing throws; dragView is cleared only when
     * it was set.
     */
    public void dismiss() {
        try {
            if (null != dragView) {
                dragView.clearAnimation();
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                dragView = null;
            }
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            popupWindow = null;
        }
    }
}
