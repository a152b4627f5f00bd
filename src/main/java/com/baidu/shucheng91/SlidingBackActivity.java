package com.baidu.shucheng91;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng91.view.slideexpandable.SlidingFrameLayout;

/**
 * The base of the screens that a user can close by sliding them back: the content sits in a
 * SlidingFrameLayout, and dragging it from the left edge to the right closes the screen.
 */
public class SlidingBackActivity extends BaseActivity implements SlidingFrameLayout.SlidingListener {

    private SlidingFrameLayout slidingLayout;
    private boolean slidingEnable = true;

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrap(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        super.setContentView(wrap(view));
    }

    private View wrap(View view) {
        slidingLayout = new SlidingFrameLayout(this);
        slidingLayout.setSliding2Right(true);
        slidingLayout.setFadeDegree(0.33f);
        slidingLayout.setSlidingListener(this);
        slidingLayout.setSlidingEnable(slidingEnable);
        slidingLayout.setContentView(view);
        return slidingLayout;
    }

    public SlidingFrameLayout getSlidingLayout() {
        return slidingLayout;
    }

    /** Turns the slide-back gesture on or off. */
    public void setSlidingEnable(boolean enable) {
        slidingEnable = enable;
        if (slidingLayout != null) {
            slidingLayout.setSlidingEnable(enable);
        }
    }

    @Override
    public void onSliding(float range) {
    }

    @Override
    public void onSlidingIn() {
    }

    /** The content has slid out: the screen closes without a further transition. */
    @Override
    public void onSlidingOut() {
        finish();
        overridePendingTransition(0, 0);
    }
}
