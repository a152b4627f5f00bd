/*
 * Extends ViewPager by wrapping the given adapter in a PagerAdapterWrapper and mapping the
 * wrapper's positions back to the adapter's real positions, both for page listeners and for single
 * taps. Only the internal listener is registered with ViewPager itself. Any other listener is
 * stored, and InternalPageListener forwards events to it. While a single-touch listener is set,
 * this view takes every touch stream from its children and reports taps.
 */
package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PagerView
  extends ViewPager
{
  PagerAdapterWrapper pagerAdapter;
  ViewPager.OnPageChangeListener pageChangeListener;
  private PointF downPoint = new PointF();
  private PointF upPoint = new PointF();
  /**
   * Created at field initialization so it already exists when init runs from the constructors.
   */
  private ViewPager.OnPageChangeListener internalPageListener = new InternalPageListener(this);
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
    if (this.singleTouchListener != null) {
      // With a tap listener set, every gesture is taken from the children and handled in
      // onTouchEvent.
      return true;
    }
    return super.onInterceptTouchEvent(event);
  }
  
  public boolean onTouchEvent(MotionEvent event)
  {
    if (this.singleTouchListener != null)
    {
      // Updated on every event, so on ACTION_UP it holds the release point.
      this.upPoint.x = event.getX();
      this.upPoint.y = event.getY();
      if (event.getAction() == MotionEvent.ACTION_DOWN)
      {
        this.downPoint.x = event.getX();
        this.downPoint.y = event.getY();
      }
      // a release close to the press point counts as a single tap
      if ((event.getAction() == MotionEvent.ACTION_UP) && (Math.abs(this.downPoint.x - this.upPoint.x) < 15.0F) && (Math.abs(this.downPoint.y - this.upPoint.y) < 15.0F))
      {
        // Example: press at (100, 50) and release at (110, 60) differ by 10 on each axis, so it is
        // a tap; a release at (120, 50) differs by 20 and is passed on to ViewPager as a swipe.
        int position = this.pagerAdapter != null ? this.pagerAdapter.getRealPosition(getCurrentItem()) : getCurrentItem();
        this.singleTouchListener.onSingleTouch(position);
        // The UP event is consumed here and never reaches ViewPager's own handling.
        return true;
      }
    }
    return super.onTouchEvent(event);
  }
  
  public void setOnSingleTouchListener(SingleTouchListener listener)
  {
    this.singleTouchListener = listener;
  }
  
  public void setAdapter(PagerAdapter adapter)
  {
    // A null adapter clears the wrapper, and positions then pass through unmapped.
    this.pagerAdapter = adapter == null ? null : new PagerAdapterWrapper(adapter, true);
    // The pager opens at the wrapper's start position. A null adapter gives 0.
    super.setAdapter(this.pagerAdapter);
    super.setCurrentItem(this.pagerAdapter != null ? this.pagerAdapter.getStartPosition() : 0, false);
  }
  
  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
  {
    // init passes the internal listener, and it is recognized by identity. Any other listener,
    // including null, replaces the stored outside listener.
    if (listener == this.internalPageListener)
    {
      super.setOnPageChangeListener(listener);
      return;
    }
    this.pageChangeListener = listener;
  }

  private boolean dampingSupport;

  /** Whether a swipe past the first or last page springs back (the host's setting). */
  public void setDampingSupport(boolean support)
  {
    // Only stored here and read back through isDampingSupport.
    this.dampingSupport = support;
  }

  public boolean isDampingSupport()
  {
    return this.dampingSupport;
  }

  /** Turns to the page with a smooth scroll; the duration is the host's wish. */
  public void setCurrentItem(int item, int duration)
  {
    // Only the sign of the duration matters: a positive value scrolls smoothly, and zero or a
    // negative value jumps.
    setCurrentItem(item, duration > 0);
  }

  /** Tells the outside listener of page changes, with the adapter's real positions. */
  static class InternalPageListener implements ViewPager.OnPageChangeListener
  {
    private final PagerView pagerView;

    InternalPageListener(PagerView pagerView)
    {
      this.pagerView = pagerView;
    }

    private int real(int position)
    {
      // Without a wrapper, positions pass through unchanged.
      return this.pagerView.pagerAdapter != null ? this.pagerView.pagerAdapter.getRealPosition(position) : position;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
      if (this.pagerView.pageChangeListener != null) {
        this.pagerView.pageChangeListener.onPageScrolled(real(position), positionOffset, positionOffsetPixels);
      }
    }

    public void onPageSelected(int position)
    {
      if (this.pagerView.pageChangeListener != null) {
        this.pagerView.pageChangeListener.onPageSelected(real(position));
      }
    }

    public void onPageScrollStateChanged(int state)
    {
      if (this.pagerView.pageChangeListener != null) {
        // Scroll states are not positions, so they are passed on unmapped.
        this.pagerView.pageChangeListener.onPageScrollStateChanged(state);
      }
    }
  }
}
