/*
 * Wraps one content view in a pull-to-refresh gesture. onInterceptTouchEvent watches each gesture
 * and takes it over once the finger has moved down past the touch slop while the content cannot
 * scroll further up. onTouchEvent then moves the header, divider and content together through
 * applyOffset, and drives the states idle, pull, release and refreshing through setState, which
 * also redraws the header and tells the listener. When the finger lifts in release state the group
 * starts refreshing with the header held open; any other lift springs the views back. One of the
 * complete methods must be called to leave the refreshing state, because canPull refuses new pulls
 * until then.
 */
package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shucheng91.R;

/**
 * Pull-to-refresh around one content view: pulled down while its content is at the top, the
 * content follows the finger (at half speed) and a header appears above it; let go past the
 * header's height, the group holds the header and refreshes until one of the complete methods
 * is called. Mode bit 1 allows the pull (setMode(0) or setRefreshEnable(false) turn it off).
 */
public class RefreshGroup extends FrameLayout {

    public static final int MODE_NONE = 0;
    public static final int MODE_HEADER = 1;

    public static final int STATE_IDLE = 0;
    public static final int STATE_PULL = 1;
    public static final int STATE_RELEASE = 2;
    public static final int STATE_REFRESHING = 3;

    /**
     * Distance in pixels a finger must move down before a pull starts, so taps and small jitters
     * still reach the content.
     */
    private final int touchSlop;
    /**
     * 56dp in pixels: the pull distance at which letting go refreshes, and the offset the header
     * is held at while refreshing.
     */
    private final int headerHeight;
    private final LinearLayout header;
    private final ImageView headerImage;
    private final ProgressBar headerProgress;
    private final TextView headerText;
    private final View divider;
    private int mode = MODE_HEADER;
    private boolean refreshEnable = true;
    private boolean pandaStyle;
    /**
     * One of the STATE_ values; changed only through setState, so the header's look and the
     * listener stay in step.
     */
    private int state = STATE_IDLE;
    /**
     * Y of the pull's origin. It is set on each down and moved to the finger's position when a
     * drag starts, so the pulled distance counts from there and not from where the slop was
     * crossed.
     */
    private float downY;
    /**
     * True from the start of a drag until the finger lifts; while true, onInterceptTouchEvent
     * keeps the gesture from the children.
     */
    private boolean dragging;
    /**
     * The last offset applied or animated to; read by getRefreshOffset.
     */
    private int offset;
    private HeaderRefreshListener headerListener;
    private HeaderRefreshListener footerListener;

    public RefreshGroup(Context context) {
        this(context, null);
    }

    public RefreshGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp(56);
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        headerImage = new ImageView(context);
        headerImage.setImageResource(android.R.drawable.arrow_down_float);
        header.addView(headerImage, new LinearLayout.LayoutParams(dp(24), dp(24)));
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(GONE);
        header.addView(headerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        headerText = new TextView(context);
        headerText.setTextColor(Color.GRAY);
        headerText.setPadding(dp(8), 0, 0, 0);
        header.addView(headerText);
        divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        divider.setVisibility(GONE);
        // The header is laid out at the top at its own height and then shifted up by that height
        // through applyOffset, so at offset 0 it sits just above the group's visible area.
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        headerParams.gravity = Gravity.TOP;
        addView(header, headerParams);
        FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // The 1-pixel divider is translated by the offset, so it lies on the line between header
        // and content.
        addView(divider, dividerParams);
        // No child besides the header and divider has been added yet, so content() is null here
        // and only those two are placed.
        applyOffset(0);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** MODE_NONE, or MODE_HEADER (any value with bit 1, e.g. 3). */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setRefreshEnable(boolean enable) {
        this.refreshEnable = enable;
    }

    public void setOnHeaderViewRefreshListener(HeaderRefreshListener l) {
        this.headerListener = l;
    }

    public void setOnFooterViewRefreshListener(HeaderRefreshListener l) {
        this.footerListener = l;
    }

    /** The header shows its picture only, no words. */
    public void setRefreshStylePandaHeader() {
        pandaStyle = true;
        headerText.setVisibility(GONE);
    }

    /** A line under the header while it shows. */
    public void setHeaderViewPadding(int left, int top, int right, int bottom) {
        header.setPadding(left, top, right, bottom);
    }

    public void setShowDivider(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
    }

    public void setHeaderImageView(int resId) {
        headerImage.setImageResource(resId);
    }

    public void setHeaderTextViewColor(int color) {
        headerText.setTextColor(color);
    }

    public void hideErrorView() {
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    public boolean isHeaderViewRefresh() {
        return isRefreshing();
    }

    /** Shows the header in its refreshing state and tells the listener, as a pull would. */
    public void startRefresh() {
        // Ignored while a refresh runs, so the listener is not told twice.
        if (!isRefreshing()) {
            setState(STATE_REFRESHING);
            // Jumps straight to the open header without animating, unlike a release after a pull.
            applyOffset(headerHeight);
            notifyRefresh();
        }
    }

    /** The refresh is done: the header goes away. */
    public void doHeaderViewRefreshComplete() {
        complete();
    }

    public void refreshComplete() {
        complete();
    }

    public void onRefreshComplete() {
        complete();
    }

    public void finishRefresh() {
        complete();
    }

    public void stopRefresh() {
        complete();
    }

    private void complete() {
        // When already idle, setState does nothing and the views animate to 0, where they already
        // are.
        setState(STATE_IDLE);
        animateOffset(0);
    }

    private boolean canPull() {
        // A pull needs the mode's header bit, refresh enabled and no refresh running; mode 3
        // passes the bit test, mode 2 does not.
        return (mode & MODE_HEADER) != 0 && refreshEnable && !isRefreshing();
    }

    private View content() {
        // Searches from the last child down and skips the header and divider that the constructor
        // added first, so the content is the most recently added other child; null when there is
        // none.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != header && child != divider) {
                return child;
            }
        }
        return null;
    }

    private boolean contentAtTop() {
        View content = content();
        // Without content the group counts as at the top; with content, a pull may start only when
        // the content cannot scroll further up.
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture: its start point is recorded and any earlier drag is forgotten.
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only on a downward move of more than touchSlop; upward moves stay
                // with the children.
                if (!dragging && canPull() && ev.getY() - downY > touchSlop && contentAtTop()) {
                    startDrag(ev.getY());
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the children and sends it to
        // onTouchEvent.
        return dragging;
    }

    private void startDrag(float y) {
        dragging = true;
        // Resetting the origin here makes the offset grow from 0 instead of jumping by the slop
        // distance already travelled.
        downY = y;
        setState(STATE_PULL);
        if (headerListener != null) {
            headerListener.onPullStart();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // A down that no child consumed lands here; claiming it while a pull is possible
                // makes the following moves arrive at this method.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Same test as in onInterceptTouchEvent, for gestures that no child took.
                    if (canPull() && event.getY() - downY > touchSlop && contentAtTop()) {
                        startDrag(event.getY());
                    }
                    return dragging;
                }
                // The content follows at half the finger's distance and never goes above its rest
                // position. Example: with headerHeight 168 px, a finger 150 px below downY gives
                // 75 (pull state); 340 px gives 170, which reaches 168 and switches to release.
                int pulled = Math.max(0, (int) ((event.getY() - downY) / 2));
                applyOffset(pulled);
                setState(pulled >= headerHeight ? STATE_RELEASE : STATE_PULL);
                if (headerListener != null) {
                    headerListener.onPullProgress(pulled);
                    headerListener.onScrollChanged(pulled);
                    headerListener.onHeaderPull(pulled);
                    // Percent of the header height, integer-divided and capped at 100: 75 * 100 /
                    // 168 gives 44.
                    headerListener.onPull(Math.min(100, pulled * 100 / headerHeight));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag like a lift, and a pull past the threshold starts the
                // refresh in either case.
                if (dragging) {
                    dragging = false;
                    if (state == STATE_RELEASE) {
                        setState(STATE_REFRESHING);
                        // The header animates to its full height and stays there until complete()
                        // runs.
                        animateOffset(headerHeight);
                        notifyRefresh();
                    } else {
                        setState(STATE_IDLE);
                        animateOffset(0);
                    }
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    private void notifyRefresh() {
        if (headerListener != null) {
            headerListener.onStart();
            headerListener.onRefresh();
            headerListener.onHeaderRefresh();
            headerListener.onHeaderViewRefresh();
        }
    }

    private void setState(int newState) {
        // Repeated states are ignored, so the header's views are not reset on every move and the
        // listener hears only real changes.
        if (state == newState) {
            return;
        }
        state = newState;
        headerProgress.setVisibility(newState == STATE_REFRESHING ? VISIBLE : GONE);
        // While refreshing, the progress bar replaces the arrow, except in panda style, where the
        // picture stays beside it.
        headerImage.setVisibility(newState == STATE_REFRESHING && !pandaStyle ? GONE : VISIBLE);
        // The arrow turns upside down only in release state.
        headerImage.setRotation(newState == STATE_RELEASE ? 180 : 0);
        int text = newState == STATE_REFRESHING ? R.string.refresh_loading
                : newState == STATE_RELEASE ? R.string.refresh_release : R.string.refresh_pull;
        headerText.setText(text);
        if (headerListener != null) {
            headerListener.onHeaderViewRefreshProgress(newState);
        }
    }

    private void applyOffset(int value) {
        offset = value;
        // Translations only, so layout does not run again. The header's translation is the offset
        // minus its height, so at offset headerHeight the header sits fully in view at the top.
        header.setTranslationY(value - headerHeight);
        divider.setTranslationY(value);
        View content = content();
        if (content != null) {
            content.setTranslationY(value);
        }
    }

    /**
     * Works like applyOffset but animated. offset takes the target at once, before the animation
     * ends, so getRefreshOffset reports the destination.
     */
    private void animateOffset(final int target) {
        View content = content();
        header.animate().translationY(target - headerHeight).start();
        divider.animate().translationY(target).start();
        if (content != null) {
            content.animate().translationY(target).start();
        }
        offset = target;
    }

    public int getRefreshOffset() {
        return offset;
    }
}
