/*
 * Wraps a PagerView with a page indicator and an optional title bar. The indicator is a numbered
 * PagerIndicator, or a CircleFlowIndicator when the type is ADVANCED. The layout has two
 * arrangements: FLOAT overlays the indicator on the bottom of the pager inside this frame, and
 * LINEARITY stacks the pager and the indicator in a vertical LinearLayout. Page changes reach
 * InnerPageChangeListener, which updates currentIndex, the indicator and the outside listener. The
 * indicator is shown only when there is more than one page, and pages can also turn on a timer.
 */
package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng91.common.widget.CircleFlowIndicator;
import com.baidu.shucheng91.common.widget.ViewFlowAdapter;
import com.baidu.shucheng91.util.DisplayUtil;

public class PagerLayout
  extends FrameLayout
{
  protected PagerAdapter adapter;
  private PagerView pagerView;
  private DisplayMetrics displayMetrics;
  private int titlePadding;
  private int sidePadding;
  View indicator;
  private IndicatorStyle indicatorStyle;
  private int floatBottomMargin;
  int currentIndex;
  private boolean showTitle;
  private TextView titleView;
  private LinearLayout indicatorContainer;
  /**
   * Created at field initialization, before the constructor body, so createPagerView can register
   * it.
   */
  private ViewPager.OnPageChangeListener pageChangeListener = new InnerPageChangeListener(this);
  private ViewFlowAdapter indicatorFlowAdapter = new IndicatorFlowAdapter(this);
  IndicatorType indicatorType;
  PagerChangedListener pagerChangedListener;
  
  public PagerLayout(Context context)
  {
    this(context, null);
  }
  
  public PagerLayout(Context context, AttributeSet attrs)
  {
    // Layouts built through this constructor never have a title bar.
    this(context, attrs, 0, false);
  }
  
  public PagerLayout(Context context, AttributeSet attrs, int defStyle, boolean showTitle)
  {
    super(context, attrs, defStyle);
    this.showTitle = showTitle;
    initDimensions();
    initViews();
    // indicatorStyle is still null here, so setIndicatorStyle does the full build and adds the
    // pager, the title and the indicator.
    setIndicatorStyle(IndicatorStyle.FLOAT);
  }
  
  public void setDampingSupport(boolean support)
  {
    if (this.pagerView != null) {
      this.pagerView.setDampingSupport(support);
    }
  }
  
  public void setOnSingleTouchListener(SingleTouchListener listener)
  {
    if (this.pagerView != null) {
      this.pagerView.setOnSingleTouchListener(listener);
    }
  }
  
  private void initDimensions()
  {
    this.currentIndex = 0;
    this.displayMetrics = getResources().getDisplayMetrics();
    this.titlePadding = ((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, this.displayMetrics));
    this.sidePadding = ((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0F, this.displayMetrics));
    this.floatBottomMargin = 0;
  }
  
  /**
   * With a title the indicator gets a 26dp bottom offset, the same as the title bar's height.
   */
  private void initViews()
  {
    createPagerView();
    if (this.showTitle)
    {
      createIndicator(DisplayUtil.dipToPx(26.0F));
      return;
    }
    createIndicator(0);
  }
  
  private void createPagerView()
  {
    this.pagerView = new PagerView(getContext());
    this.pagerView.setId(16908290);
    this.pagerView.setOnPageChangeListener(this.pageChangeListener);
  }
  
  private void createTitleView(int height)
  {
    this.titleView = new TextView(getContext());
    this.titleView.setTextSize(15.0F);
    this.titleView.setSingleLine(true);
    this.titleView.setEllipsize(TextUtils.TruncateAt.END);
    this.titleView.setTextColor(getResources().getColor(2131492984));
    this.titleView.setBackgroundColor(getResources().getColor(2131492864));
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.BOTTOM;
    layoutParams.height = height;
    addView(this.titleView, layoutParams);
  }
  
  /**
   * The old indicator is removed from whichever parent the current style put it in. The new one is
   * not added here: setIndicatorStyle adds it.
   */
  private void createIndicator(int bottomOffset)
  {
    if (this.indicator != null) {
      if (this.indicatorStyle == IndicatorStyle.LINEARITY)
      {
        if ((this.indicatorContainer != null) && (this.indicatorContainer.indexOfChild(this.indicator) != -1)) {
          this.indicatorContainer.removeViewInLayout(this.indicator);
        }
      }
      else {
        removeViewInLayout(this.indicator);
      }
    }
    // indicatorType is null until setStyleType, which gives a PagerIndicator.
    if (this.indicatorType == IndicatorType.ADVANCED) {
      this.indicator = new CircleFlowIndicator(getContext());
    } else {
      this.indicator = new PagerIndicator(getContext(), bottomOffset);
    }
    TabTextHelper.apply(this.indicator);
  }
  
  public void setStyleType(IndicatorType type)
  {
    this.indicatorType = type;
    createIndicator(0);
    // Resetting the style to null forces a rebuild even when the style is already FLOAT, so the
    // new indicator gets attached. After this call the style is always FLOAT.
    this.indicatorStyle = null;
    setIndicatorStyle(IndicatorStyle.FLOAT);
  }
  
  public IndicatorStyle getIndicatorStyle()
  {
    return this.indicatorStyle;
  }
  
  public void setIndicatorStyle(IndicatorStyle style)
  {
    // Rebuilds only when the style changes, or when it is still null; the layout is requested
    // either way.
    if ((this.indicatorStyle != style) || (this.indicatorStyle == null))
    {
      if (style == IndicatorStyle.LINEARITY)
      {
        if ((this.indicatorStyle == null) || (this.indicatorStyle == IndicatorStyle.FLOAT)) {
          // Leaving FLOAT clears every child of the frame, including the title; the pager and the
          // indicator are added again to the container below.
          removeAllViewsInLayout();
        }
        if (this.indicatorContainer == null)
        {
          this.indicatorContainer = new LinearLayout(getContext());
          this.indicatorContainer.setOrientation(LinearLayout.VERTICAL);
        }
        if (indexOfChild(this.indicatorContainer) == -1)
        {
          FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
          addView(this.indicatorContainer, containerParams);
        }
        if ((this.pagerView != null) && (this.indicatorContainer.indexOfChild(this.pagerView) == -1))
        {
          LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
          // Weight 1 makes the pager take the height left over after the indicator's wrapped
          // height.
          pagerParams.weight = 1.0F;
          this.indicatorContainer.addView(this.pagerView, pagerParams);
        }
        if ((this.indicator != null) && (this.indicatorContainer.indexOfChild(this.indicator) == -1))
        {
          LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          indicatorParams.gravity = Gravity.CENTER;
          indicatorParams.bottomMargin = this.floatBottomMargin;
          this.indicatorContainer.addView(this.indicator, indicatorParams);
        }
      }
      else
      {
        // Leaving LINEARITY empties and detaches the container, so the pager and the indicator can
        // rejoin the frame directly.
        if (((this.indicatorStyle == null) || (this.indicatorStyle == IndicatorStyle.LINEARITY)) && (this.indicatorContainer != null))
        {
          this.indicatorContainer.removeAllViewsInLayout();
          removeViewInLayout(this.indicatorContainer);
        }
        if ((this.pagerView != null) && (indexOfChild(this.pagerView) == -1)) {
          // Both -1 mean match parent.
          addView(this.pagerView, -1, -1);
        }
        if (this.showTitle) {
          if (this.titleView == null) {
            // The views are added in the order pager, title, indicator, so the title and the
            // indicator draw over the pager.
            createTitleView(DisplayUtil.dipToPx(26.0F));
          } else if (indexOfChild(this.titleView) == -1) {
            addView(this.titleView);
          }
        }
        if ((this.indicator != null) && (indexOfChild(this.indicator) == -1))
        {
          FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          indicatorParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
          indicatorParams.bottomMargin = this.floatBottomMargin;
          addView(this.indicator, indicatorParams);
        }
      }
      this.indicatorStyle = style;
    }
    requestLayout();
  }
  
  public void requestLayout()
  {
    super.requestLayout();
    if (this.indicator != null) {
      // Every layout request checks again: with 0 or 1 pages the indicator is GONE.
      this.indicator.setVisibility(getCount() > 1 ? View.VISIBLE : View.GONE);
    }
  }
  
  public void setFloatBottomMargin(int margin)
  {
    // Outside FLOAT the margin is ignored and not even stored.
    if (this.indicatorStyle == IndicatorStyle.FLOAT)
    {
      this.floatBottomMargin = margin;
      if ((this.indicator != null) && (indexOfChild(this.indicator) != -1))
      {
        ViewGroup.LayoutParams layoutParams = this.indicator.getLayoutParams();
        if ((layoutParams != null) && ((layoutParams instanceof FrameLayout.LayoutParams)))
        {
          FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams)layoutParams;
          frameParams.bottomMargin = this.floatBottomMargin;
          this.indicator.setLayoutParams(frameParams);
        }
      }
    }
  }
  
  public void showPreviousPage()
  {
    // Any positive duration gives a smooth scroll, because PagerView only tests whether it is
    // greater than zero.
    this.pagerView.setCurrentItem(this.pagerView.getCurrentItem() - 1, 300);
  }
  
  public void showNextPage()
  {
    this.pagerView.setCurrentItem(this.pagerView.getCurrentItem() + 1, 300);
  }
  
  private static final long AUTO_SCROLL_INTERVAL = 5000L;
  private boolean autoScrolling;
  private final Runnable autoScrollTask = new Runnable()
  {
    public void run()
    {
      // The task posts itself again only while both conditions hold. Once either fails the chain
      // stops, and only startAutoScroll starts it again.
      if (PagerLayout.this.autoScrolling && (PagerLayout.this.getCount() > 1))
      {
        PagerLayout.this.showNextPage();
        PagerLayout.this.postDelayed(this, AUTO_SCROLL_INTERVAL);
      }
    }
  };

  /** Turns to the next page every few seconds until stopAutoScroll. */
  public void startAutoScroll()
  {
    // Stopping first keeps repeated starts from queuing two chains at once.
    stopAutoScroll();
    this.autoScrolling = true;
    postDelayed(this.autoScrollTask, AUTO_SCROLL_INTERVAL);
  }

  public void stopAutoScroll()
  {
    this.autoScrolling = false;
    removeCallbacks(this.autoScrollTask);
  }

  public void setOnPagerChangedListener(PagerChangedListener listener)
  {
    this.pagerChangedListener = listener;
  }
  
  public void setAdapter(PagerAdapter pagerAdapter)
  {
    this.adapter = pagerAdapter;
    this.currentIndex = 0;
    // The casts depend on the indicator that createIndicator made for the current indicatorType,
    // so setStyleType must come before this call.
    if (this.indicatorType == IndicatorType.ADVANCED)
    {
      ((CircleFlowIndicator)this.indicator).setViewFlowAdapter(this.indicatorFlowAdapter);
    }
    else
    {
      PagerIndicator pagerIndicator = (PagerIndicator)this.indicator;
      pagerIndicator.setCount(getCount());
      pagerIndicator.setIndex(this.currentIndex);
    }
    this.indicator.setVisibility(getCount() > 1 ? View.VISIBLE : View.GONE);
    this.pagerView.setAdapter(pagerAdapter);
    if ((this.titleView != null) && ((this.indicator instanceof PagerIndicator)))
    {
      PagerIndicator pagerIndicator = (PagerIndicator)this.indicator;
      int count = getCount();
      // reserve room on the right of the title for the indicator
      int rightPadding = this.titlePadding * 2 * count + this.sidePadding * (count + 1);
      // Past the indicator's maximum count, the padding is sized to the text "n/n", e.g. "12/12",
      // plus 7dp on each side.
      if (count > pagerIndicator.getMaxCount())
      {
        String text = count + "/" + count;
        rightPadding = (int)(new Paint().measureText(text) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0F, this.displayMetrics) * 2.0F);
      }
      this.titleView.setPadding(this.sidePadding, this.titlePadding, rightPadding, this.titlePadding);
      pagerIndicator.setIndicatorLocation(PagerIndicator.IndicatorLocation.right);
    }
  }
  
  public void setCurrentItem(int index)
  {
    // Set at once; onPageSelected sets it again when the page change arrives.
    this.currentIndex = index;
    this.pagerView.setCurrentItem(index, 300);
  }
  
  public PagerView getPagerView()
  {
    return this.pagerView;
  }
  
  public View getIndicator()
  {
    return this.indicator;
  }
  
  public int getCount()
  {
    // With no adapter the count is 0, which hides the indicator.
    if (this.adapter != null) {
      return this.adapter.getCount();
    }
    return 0;
  }
  
  public void setTitle(String title)
  {
    // Without a title view, as in layouts built without showTitle, the title is ignored.
    if (this.titleView != null)
    {
      this.titleView.setText(title);
      this.titleView.invalidate();
    }
  }

  /** A page turn: the indicator and the outside listener follow it. */
  static class InnerPageChangeListener implements ViewPager.OnPageChangeListener
  {
    private final PagerLayout layout;

    InnerPageChangeListener(PagerLayout layout)
    {
      this.layout = layout;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    public void onPageSelected(int position)
    {
      // PagerView's internal listener has already mapped this position to the adapter's real
      // position.
      this.layout.currentIndex = position;
      if ((this.layout.indicator instanceof PagerIndicator)) {
        ((PagerIndicator)this.layout.indicator).setIndex(position);
      } else if ((this.layout.indicator instanceof CircleFlowIndicator)) {
        ((CircleFlowIndicator)this.layout.indicator).setPosition(position);
      }
      if (this.layout.pagerChangedListener != null) {
        this.layout.pagerChangedListener.onPagerChanged(position);
      }
    }

    public void onPageScrollStateChanged(int state) {}
  }

  /** The numbered indicator's view of the pages. */
  static class IndicatorFlowAdapter implements ViewFlowAdapter
  {
    private final PagerLayout layout;

    IndicatorFlowAdapter(PagerLayout layout)
    {
      this.layout = layout;
    }

    public int getCount()
    {
      return this.layout.getCount();
    }

    public boolean hasLeadingPage()
    {
      // Always false: the indicator is told there is no leading page.
      return false;
    }
  }
}
