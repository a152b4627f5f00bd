/*
 * Extends a vertical or horizontal linear layout with two hooks: an outside listener may take a
 * touch stream away from the children, and another is told whenever the pressed state is passed
 * down to the children. Color filters are accepted and ignored.
 */
package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ILinearLayout
  extends LinearLayout
{
  private InterceptTouchListener touchInterceptor;
  private PressedStateListener dispatchPressedListener;
  
  public ILinearLayout(Context context)
  {
    super(context);
  }
  
  public ILinearLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public void setColorFilter(ColorFilter filter) {}
  
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    // A true result from the listener takes the whole gesture from the children; otherwise the
    // default decision applies.
    if ((this.touchInterceptor != null) && (this.touchInterceptor.onInterceptTouch(event))) {
      return true;
    }
    return super.onInterceptTouchEvent(event);
  }
  
  public void setOnInterceptTouchListener(InterceptTouchListener listener)
  {
    this.touchInterceptor = listener;
  }
  
  public void setOnDispatchSetPressedListener(PressedStateListener listener)
  {
    this.dispatchPressedListener = listener;
  }
  
  protected void dispatchSetPressed(boolean pressed)
  {
    super.dispatchSetPressed(pressed);
    if (this.dispatchPressedListener != null) {
      // Called after the children have received the new pressed state.
      this.dispatchPressedListener.onPressedChanged(this, pressed);
    }
  }
}
