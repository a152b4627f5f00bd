/*
 * Lays out children left to right in rows, starting a new row when a child would pass the right
 * padding or when the previous child set lineBreak. onMeasure computes every child's x and y and
 * stores them in its FlowLayoutParams, and onLayout only applies those values, so layout relies on
 * the most recent measure. Spacing defaults to 15dp in both directions. The setters only store the
 * value and do not request a new layout.
 */
package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout
  extends ViewGroup
{
  private int horizontalSpacing;
  private int verticalSpacing;
  
  protected ViewGroup.LayoutParams generateDefaultLayoutParams()
  {
    return createDefaultParams();
  }
  
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams)
  {
    return createParams(layoutParams);
  }
  
  public FlowLayout(Context context)
  {
    this(context, null);
  }
  
  public FlowLayout(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public FlowLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initSpacing();
    initState();
  }
  
  private void initSpacing()
  {
    // 15dp converted to pixels and rounded to the nearest pixel.
    this.horizontalSpacing = ((int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, getResources().getDisplayMetrics()) + 0.5F));
    this.verticalSpacing = ((int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, getResources().getDisplayMetrics()) + 0.5F));
  }
  
  private void initState() {}
  
  public void setHorizontalSpacing(int spacing)
  {
    this.horizontalSpacing = spacing;
  }
  
  public void setVerticalSpacing(int spacing)
  {
    this.verticalSpacing = spacing;
  }
  
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
    // With no width bound nothing ever wraps.
    boolean widthBounded = View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED;
    int paddingLeft = getPaddingLeft();
    int paddingTop = getPaddingTop();
    int paddingRight = getPaddingRight();
    int paddingBottom = getPaddingBottom();
    int childCount = getChildCount();
    int lineHeight = 0;
    int lineTop = 0;
    int lineLeft = 0;
    boolean breakAfter = false;
    for (int index = 0; index < childCount; index++)
    {
      View child = getChildAt(index);
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
      // start a new line when the previous child asked for it or this one no longer fits
      boolean newLine = widthBounded && (breakAfter || paddingLeft + lineLeft + child.getMeasuredWidth() + paddingRight > widthSize);
      if (newLine)
      {
        lineLeft = 0;
        // Example: width 300, no padding, spacing 15, three children 120 wide and 40 high. The
        // first child goes at x 0, the second at x 135, and the third needs 270 + 120 > 300, so it
        // wraps with lineTop 0 + 40 + 15 = 55. If the first child is already too wide, lineHeight
        // is 0 here, so the first row starts verticalSpacing below the top.
        lineTop = lineTop + lineHeight + this.verticalSpacing;
      }
      // A new row starts its height from zero, so the previous row's height does not carry over.
      int previousHeight = newLine ? 0 : lineHeight;
      FlowLayoutParams childParams = (FlowLayoutParams)child.getLayoutParams();
      childParams.x = (lineLeft + paddingLeft);
      childParams.y = (lineTop + paddingTop);
      // A child's lineBreak affects only the next child, and it is ignored when the width is
      // unbounded.
      breakAfter = childParams.lineBreak;
      lineLeft += child.getMeasuredWidth() + this.horizontalSpacing;
      lineHeight = Math.max(previousHeight, child.getMeasuredHeight());
    }
    // The width is the full offered size. The height is the last row's top plus its height plus
    // the vertical padding, e.g. 55 + 40 = 95 in the example above.
    setMeasuredDimension(resolveSize(widthSize, widthMeasureSpec), resolveSize(lineHeight + (paddingTop + lineTop) + paddingBottom, heightMeasureSpec));
  }
  
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    int childCount = getChildCount();
    for (int index = 0; index < childCount; index++)
    {
      View child = getChildAt(index);
      FlowLayoutParams childParams = (FlowLayoutParams)child.getLayoutParams();
      child.layout(childParams.x, childParams.y, childParams.x + child.getMeasuredWidth(), childParams.y + child.getMeasuredHeight());
    }
  }
  
  protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams)
  {
    // Other parameter types are rejected and replaced through generateLayoutParams, which keeps
    // only width and height. Margins are dropped, and lineBreak starts false.
    return layoutParams instanceof FlowLayoutParams;
  }
  
  protected FlowLayoutParams createDefaultParams()
  {
    return new FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }
  
  protected FlowLayoutParams createParams(ViewGroup.LayoutParams layoutParams)
  {
    return new FlowLayoutParams(layoutParams.width, layoutParams.height);
  }

  /**
   * A child's place, worked out in onMeasure; lineBreak puts the next child on a new line.
   */
  public static class FlowLayoutParams
    extends ViewGroup.LayoutParams
  {
    int x;
    int y;
    /**
     * x and y are outputs written by onMeasure; lineBreak is the only input the caller sets.
     */
    public boolean lineBreak;

    public FlowLayoutParams(int width, int height)
    {
      super(width, height);
    }
  }
}
