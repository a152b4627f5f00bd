package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ProgressBar;

public class AnimateProgressBar
  extends ProgressBar
{
  private ProgressChangeListener progressChangeListener;
  private Animation.AnimationListener animationListener = new ProgressAnimationListener(this);
  
  public AnimateProgressBar(Context context)
  {
    super(context);
  }
  
  public AnimateProgressBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public AnimateProgressBar(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  public void setOnProgressBarChangeListener(ProgressChangeListener listener)
  {
    this.progressChangeListener = listener;
  }
  
  /**
   * The listener receives the argument as passed, after the bar has stored it.
   */
  public synchronized void setProgress(int progress)
  {
    super.setProgress(progress);
    if (this.progressChangeListener != null) {
      this.progressChangeListener.onProgressChanged(this, progress);
    }
  }
  
  public synchronized void setAnimateProgress(int progress, boolean animate)
  {
    if (animate)
    {
      int current = getProgress();
      // Only the animated path caps the target at getMax(). An equal target starts no animation.
      progress = Math.min(progress, getMax());
      if (current != progress)
      {
        ProgressAnimation animation = new ProgressAnimation(this, current, progress);
        animation.setDuration(1000L);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(this.animationListener);
        startAnimation(animation);
      }
    }
    else
    {
      // Without animation the value goes straight to setProgress and its listener.
      setProgress(progress);
    }
  }
}
