/*
 * A small bar shown while stepping through search hits. Its previous, next, back and list buttons
 * are forwarded to a NavigationListener. dispatchTouchEvent decides on ACTION_DOWN whether a
 * gesture began inside the bar. Gestures that began inside go straight to the window's views, and
 * the rest go through the base class dispatch. The decision holds until ACTION_UP or
 * ACTION_CANCEL.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.content.Context;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.menu.AbsPopupMenu;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.ReaderSettings;

class NavigationPopupMenu extends AbsPopupMenu implements View.OnClickListener {

    // 0: no gesture yet, 1: gesture started outside the content, 2: gesture started inside the content
    private int touchState = 0;

    /**
     * onShow asks to reopen the result list, onBack reports closing, and onPrevious and onNext ask
     * to step one hit.
     */
    interface NavigationListener {
        void onShow();
        void onBack();

        void onPrevious();

        void onNext();
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

    }

    @Override
    public void onMenuEvent(PageNavigator event) {

    }

    private final NavigationListener listener;
    private View contentView;

    NavigationPopupMenu(Context context, NavigationListener listener) {
        // Passes the negated screen-control setting on to the base menu.
        super(context, !ReaderSettings.isScreenControl());

        this.listener = listener;

        setContentLayout(R.layout.search_navigation);

        // The four buttons are looked up inside the bar's content view and share this instance as
        // click handler.
        contentView = findView(R.id.search_navigation_content);
        contentView.findViewById(R.id.prev).setOnClickListener(this);
        contentView.findViewById(R.id.search_list).setOnClickListener(this);
        contentView.findViewById(R.id.next).setOnClickListener(this);
        contentView.findViewById(R.id.back).setOnClickListener(this);

    }

    /**
     * Compares raw screen coordinates with the view's on-screen rectangle, edges included. For a
     * view at x 100 with width 200, rawX from 100 through 300 is inside and 300.5 is outside.
     */
    private boolean isTouchInside(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        if (event.getRawX() < x || event.getRawX() > (x + view.getWidth())) {
            return false;
        }
        if (event.getRawY() < y || event.getRawY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    @Override
    protected void animateHide() {
        contentView.setVisibility(View.GONE);
        Animation animation = getHideAnimation();
        contentView.startAnimation(animation);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        // State is set only on a DOWN while idle, so every later event of the gesture follows the
        // choice made at its DOWN.
        if (this.touchState == 0 && action == MotionEvent.ACTION_DOWN) {
            if (isTouchInside(contentView, event)) {
                this.touchState = 2;
            } else {
                this.touchState = 1;
            }
        }

        try {
            if (this.touchState == 2) {
                // Hands the event straight to the window's view hierarchy, skipping the base class
                // dispatch.
                return getWindow().superDispatchTouchEvent(event);
            } else {
                return super.dispatchTouchEvent(event);
            }
        } finally {
            // Runs in finally so the state returns to 0 after ACTION_UP or ACTION_CANCEL even if
            // dispatch throws. No other action resets it.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                this.touchState = 0;
            }
        }
    }

    @Override
    protected void handleBack() {
        // The listener is told before the base back handling runs.
        listener.onBack();
        super.handleBack();
    }

    @Override
    protected void showMenuAnimated() {
        contentView.setVisibility(View.VISIBLE);
        Animation animation = getShowAnimation();
        contentView.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // search_list dismisses before calling onShow, while back calls onBack before dismissing.
        switch (v.getId()) {
            case R.id.prev: {
                listener.onPrevious();
            } break;

            case R.id.search_list: {
                dismiss();
                listener.onShow();
            } break;

            case R.id.next: {
                listener.onNext();
            } break;

            case R.id.back: {
                listener.onBack();
                dismiss();
            } break;


        }
    }
}
