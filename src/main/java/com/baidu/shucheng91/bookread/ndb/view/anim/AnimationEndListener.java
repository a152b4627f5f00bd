package com.baidu.shucheng91.bookread.ndb.view.anim;

import android.view.animation.Animation;

/**
 * An animation listener whose callbacks do nothing; callers override the ones they need.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
