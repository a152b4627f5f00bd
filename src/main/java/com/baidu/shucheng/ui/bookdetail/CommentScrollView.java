/*
 * Shows adapter items in a vertical carousel built from two stacked FrameLayouts, a visible front
 * page and a hidden back page, each holding itemsPerPage item views. setDataAdapter fills both
 * pages. Each flip slides both pages up by the measured height while cross-fading them, then swaps
 * their roles, refills the new back page and schedules the next flip with handler message 2 after
 * periodTime. Nothing flips until resume() posts the first message; pause() only sets a flag, so
 * the next scheduled flip returns early and the chain stops until resume() is called again.
 * currentIndex is one shared cursor over the adapter that wraps to 0.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nd.android.pandareader.R;

public class CommentScrollView extends LinearLayout {

    /**
     * Number of item views per page; it is read from attributes only, so a view built without
     * attributes keeps 0 here and in the duration and period, and fillPages adds nothing.
     */
    private int itemsPerPage;
    private int animDuration;

    private FrameLayout frontLayout;
    private FrameLayout backLayout;
    /**
     * Next adapter position to render; it advances across both pages and wraps to 0 at the adapter
     * count.
     */
    private int currentIndex;

    private ObjectAnimator frontMoveAnimator;
    private ObjectAnimator backMoveAnimator;
    private ObjectAnimator frontFadeAnimator;
    private ObjectAnimator backFadeAnimator;

    private AnimatorSet animatorSet;
    /**
     * Distance of each slide, cached from the latest measure; it is 0 before the first measure, so
     * a flip then moves nothing.
     */
    private int measuredHeight;
    private int periodTime;
    private boolean paused;

    private DataAdapter dataAdapter;

    private FrameLayout layoutOne;
    private FrameLayout layoutTwo;

    /**
     * Message 2 drives the flip loop; message 1 is received but does nothing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    break;
                }
                case 2: {
                    flipToNext();
                    break;
                }
            }
        }
    };

    public CommentScrollView(Context context) {
        this(context, null);
    }

    public CommentScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        measuredHeight = getMeasuredHeight();
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_comment_scroll, this, true);
        layoutOne = (FrameLayout) findViewById(R.id.layout_one);
        layoutTwo = (FrameLayout) findViewById(R.id.layout_two);
        frontLayout = layoutOne;
        backLayout = layoutTwo;
        if (attrs != null) {

            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.CommentScrollView);

            // Styleable indices 1, 0 and 2 give items per page, animation duration and period,
            // with defaults of 1 item, 1000 ms and 3000 ms.
            itemsPerPage = a.getInt(1, 1);

            animDuration = a.getInt(0, 1000);

            periodTime = a.getInt(2, 3000);

            a.recycle();
        }
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
    }

    public void setPeriodTime(int periodTime) {
        this.periodTime = periodTime;
    }

    public void setDataAdapter(DataAdapter data) {
        this.dataAdapter = data;
        fillPages(true);
    }

    public void pause() {
        paused = true;
    }

    /**
     * Pending flips are removed before scheduling, so repeated resume calls keep a single flip
     * chain running.
     */
    public void resume() {
        paused = false;
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, periodTime);
    }

    /**
     * 填充数据到front和back Layout
     * @param addFront 是否填充front Layout
     */
    private void fillPages(boolean addFront) {
        // With no adapter or no items, both pages keep their old views.
        if (dataAdapter != null && dataAdapter.getCount() > 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            View convertView;
            if (addFront) {
                // Only the first item of a page reuses the page's old first child as convertView;
                // the rest get null. With 5 items and 2 per page, the first fill puts 0,1 in front
                // and 2,3 in back, and after one flip the new back page gets 4,0.
                convertView= frontLayout.getChildAt(0);
                frontLayout.removeAllViews();
                for (int i=0; i<itemsPerPage; i++) {
                    if (currentIndex >= dataAdapter.getCount()) {
                        currentIndex = 0;
                    }
                    View itemView = dataAdapter.getView(currentIndex, convertView, CommentScrollView.this);
                    frontLayout.addView(itemView, params);
                    convertView = null;
                    currentIndex++;
                }
            }
            // The back page is refilled on every call, continuing from where the front left
            // currentIndex.
            convertView = backLayout.getChildAt(0);
            backLayout.removeAllViews();
            for (int i=0; i<itemsPerPage; i++) {
                if (currentIndex >= dataAdapter.getCount()) {
                    currentIndex = 0;
                }
                View itemView = dataAdapter.getView(currentIndex, convertView, CommentScrollView.this);
                backLayout.addView(itemView, params);
                convertView = null;
                currentIndex++;
            }
        }
    }

    private void flipToNext() {
        if (paused) {
            return;
        }
        // The back page is parked one height below, so it slides up into place while the front
        // slides out the top.
        backLayout.setY(measuredHeight);
        backLayout.setVisibility(VISIBLE);

        frontMoveAnimator = ObjectAnimator.ofFloat(frontLayout, "Y", frontLayout.getY(), frontLayout.getY()-measuredHeight);
        backMoveAnimator = ObjectAnimator.ofFloat(backLayout, "Y", backLayout.getY(), backLayout.getY()-measuredHeight);
        frontFadeAnimator = ObjectAnimator.ofFloat(frontLayout, "alpha", 1f, 0f);
        backFadeAnimator = ObjectAnimator.ofFloat(backLayout, "alpha", 0f, 1f);
        // Listeners are removed before cancelling, because cancel also ends the set, and the old
        // end callback would otherwise swap the pages and schedule an extra flip.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(animDuration);
        animatorSet.playTogether(frontMoveAnimator, backMoveAnimator, frontFadeAnimator, backFadeAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // The finished front is moved below so it can come back as the next back page.
                frontLayout.setY(measuredHeight);
                // 交换front和back Layout
                FrameLayout temp = frontLayout;
                frontLayout = backLayout;
                backLayout = temp;
                // 添加back Layout的数据
                fillPages(false);

                // Removing pending messages first keeps only one flip scheduled.
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, periodTime);
            }
            @Override
            public void onAnimationCancel(Animator animation) {

            }
            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }



    public interface OnItemClickListener {

    }



    /**
     * Supplies the carousel's items: getView follows the ListAdapter pattern, and convertView may
     * be a view recycled from the page being refilled, or null.
     */
    public interface DataAdapter {

        int getCount();

        View getView(int position, View convertView, ViewGroup parent);

    }

}
