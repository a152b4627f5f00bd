/*
 * Extends a progress bar so that every progress change is reported to an optional listener, and
 * lets a new value be reached either at once or by a one-second accelerating animation. Each
 * animation frame calls setProgress, so the listener also sees every in-between value. When the
 * animation ends, the shared listener sets the exact target, because the per-frame values are
 * truncated.
 */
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
  /**
   * One listener instance serves every animation this bar starts.
   */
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
  
  public synchronized void setProgress(int progress)
  {
    super.setProgress(progress);
    // Fires for direct changes and for each animation frame alike.
    if (this.progressChangeListener != null) {
      this.progressChangeListener.onProgressChanged(this, progress);
    }
  }
  
  public synchronized void setAnimateProgress(int progress, boolean animate)
  {
    if (animate)
    {
      int current = getProgress();
      // The target is clamped before the comparison. With max 100 and current 100, a request for
      // 150 becomes 100 and starts no animation.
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
      setProgress(progress);
    }
  }

  public interface ProgressChangeListener
  {
    void onProgressChanged(AnimateProgressBar bar, int progress);
  }

  /**
   * Moves the bar from one value to another as the animation runs.
   */
  static class ProgressAnimation
    extends Animation
  {
    private final AnimateProgressBar bar;
    private final int from;
    private final int to;

    ProgressAnimation(AnimateProgressBar bar, int from, int to)
    {
      this.bar = bar;
      this.from = from;
      this.to = to;
    }

    protected void applyTransformation(float interpolatedTime, android.view.animation.Transformation t)
    {
      // Example: from 20 to 80 at interpolatedTime 0.5 gives 20 + (int)(60 * 0.5) = 50. The cast
      // truncates toward zero, so a frame can fall short of the exact value.
      this.bar.setProgress(this.from + (int)((this.to - this.from) * interpolatedTime));
    }
  }

  /**
   * Leaves the bar exactly on the target value when the animation ends.
   */
  static class ProgressAnimationListener
    implements Animation.AnimationListener
  {
    private final AnimateProgressBar bar;

    ProgressAnimationListener(AnimateProgressBar bar)
    {
      this.bar = bar;
    }

    public void onAnimationStart(Animation animation) {}

    public void onAnimationEnd(Animation animation)
    {
      if (animation instanceof ProgressAnimation) {
        // Sets the stored target, which covers any shortfall left by truncation in the last frame.
        this.bar.setProgress(((ProgressAnimation)animation).to);
      }
    }

    public void onAnimationRepeat(Animation animation) {}
  }
}
