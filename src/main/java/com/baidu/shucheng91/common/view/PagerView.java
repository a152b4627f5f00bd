package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.az;
import android.support.v4.view.eu;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Wraps every adapter in PagerAdapterWrapper. Only the internal listener is ever registered with
 * the superclass.
 */
public class PagerView
  extends ViewPager
{
  PagerAdapterWrapper pagerAdapter;
  eu pageChangeListener;
  private PointF downPoint = new PointF();
  private PointF upPoint = new PointF();
  private eu internalPageListener = new InternalPageListener(this);
  private SingleTouchListener singleTouchListener;
  
  public PagerView(Context context)
  {
    super(context);
    init();
  }
  
  public PagerView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }
  
  private void init()
  {
    initPlaceholder();
    initPageListener();
  }
  
  private void initPlaceholder() {}
  
  private void initPageListener()
  {
    setOnPageChangeListener(this.internalPageListener);
  }
  
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    // With a single-touch listener set, all touches are taken from the children and handled here.
    if (this.singleTouchListener != null) {
      return true;
    }
    return super.onInterceptTouchEvent(event);
  }
  
  public boolean onTouchEvent(MotionEvent event)
  {
    if (this.singleTouchListener != null)
    {
      // upPoint tracks every event, while downPoint changes only on press. The 15 threshold is in
      // raw pixels.
      this.upPoint.x = event.getX();
      this.upPoint.y = event.getY();
      if (event.getAction() == 0)
      {
        this.downPoint.x = event.getX();
        this.downPoint.y = event.getY();
      }
      // a release close to the press point counts as a single tap
      if ((event.getAction() == 1) && (Math.abs(this.downPoint.x - this.upPoint.x) < 15.0F) && (Math.abs(this.downPoint.y - this.upPoint.y) < 15.0F))
      {
        // The tap is reported as the wrapped adapter's real position and consumed, so the
        // superclass never sees that release.
        int position = this.pagerAdapter != null ? this.pagerAdapter.getRealPosition(getCurrentItem()) : getCurrentItem();
        this.singleTouchListener.onSingleTouch(position);
        return true;
      }
    }
    return super.onTouchEvent(event);
  }
  
  public void setOnSingleTouchListener(SingleTouchListener listener)
  {
    this.singleTouchListener = listener;
  }
  
  public void setAdapter(az adapter)
  {
    this.pagerAdapter = adapter == null ? null : new PagerAdapterWrapper(adapter, true);
    // The start position is set before the adapter so the pager opens there. A null adapter gives
    // 0.
    super.setRestoredCurItem(this.pagerAdapter != null ? this.pagerAdapter.getStartPosition() : 0);
    super.setAdapter(this.pagerAdapter);
  }
  
  public void setOnPageChangeListener(eu listener)
  {
    // Any other listener is only stored in the field, so callers cannot replace the internal one.
    if (listener == this.internalPageListener)
    {
      super.setOnPageChangeListener(listener);
      return;
    }
    this.pageChangeListener = listener;
  }
}
