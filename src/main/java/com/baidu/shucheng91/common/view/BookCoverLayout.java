/*
 * Builds a book cover from three views made in code: a shadow image, a cover image inset by
 * coverPadding on top of it, and a two-line name text placed below the shadow. The cover size is
 * the intrinsic size of the current CoverStyle's drawable. The shadow is that size plus
 * coverPadding on each side, and the name is 8dp wider than the cover. setCoverStyle and
 * setBookCover recompute these sizes, and touches toggle the cover image's pressed state.
 */
package com.baidu.shucheng91.common.view;

import com.baidu.shucheng91.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.shucheng91.bookread.text.AutoTextView;
import com.baidu.shucheng91.util.DisplayUtil;
import com.nd.android.pandareaderlib.util.LogUtil;

public class BookCoverLayout
  extends RelativeLayout
{
  /**
   * 4dp in pixels. It insets the cover both from the top and from the left, so the shadow is
   * larger by twice this value.
   */
  public static final int coverPadding = DisplayUtil.dipToPx(4.0F);
  private DisplayMetrics displayMetrics;
  private int coverWidth;
  private int coverHeight;
  private AutoTextView nameView;
  private CoverStyle coverStyle;
  private ImageView coverImage;
  private ImageView shadowView;
  
  public BookCoverLayout(Context context)
  {
    this(context, null);
  }
  
  public BookCoverLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    super.setGravity(Gravity.CENTER_HORIZONTAL);
    // initDisplay must run first, because createCoverViews reads coverStyle and createNameView
    // reads displayMetrics.
    initDisplay();
    initViews();
  }
  
  private void initDisplay()
  {
    this.displayMetrics = getResources().getDisplayMetrics();
    this.coverStyle = CoverStyle.DEFAULT;
  }
  
  private void initViews()
  {
    createCoverViews();
    createNameView();
  }
  
  private void createCoverViews()
  {
    this.coverImage = new ImageView(getContext());
    this.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
    // This foreground image is the one setIsNeedImageSelector later puts back or clears.
    this.coverImage.setImageResource(R.drawable.book_cover_default);
    int resId = CoverStyle.getCoverResId(this.coverStyle);
    Drawable drawable = getResources().getDrawable(resId);
    // Example: an intrinsic size of 90x120 px with a coverPadding of 8 px gives a 106x136 shadow
    // and a 90x120 cover at offset (8, 8).
    this.coverWidth = drawable.getIntrinsicWidth();
    this.coverHeight = drawable.getIntrinsicHeight();
    this.coverImage.setBackgroundDrawable(drawable);
    this.shadowView = new ImageView(getContext());
    this.shadowView.setBackgroundResource(R.drawable.book_cover_shadow);
    RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(this.coverWidth + coverPadding * 2, this.coverHeight + coverPadding * 2);
    shadowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    addView(this.shadowView, shadowParams);
    // The name view's BELOW rule refers to this same id, so the two values must stay equal.
    this.shadowView.setId(268433809);
    RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(this.coverWidth, this.coverHeight);
    coverParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    coverParams.leftMargin = coverPadding;
    coverParams.topMargin = coverPadding;
    addView(this.coverImage, coverParams);
  }
  
  private void createNameView()
  {
    this.nameView = new AutoTextView(getContext());
    this.nameView.setGravity(Gravity.CENTER_HORIZONTAL);
    this.nameView.setLines(2);
    this.nameView.setMaxLines(2);
    this.nameView.setTextSize(14.0F);
    this.nameView.setEllipsize(TextUtils.TruncateAt.END);
    this.nameView.setTextColor(getResources().getColor(R.color.style_text_primary));
    // Stays hidden until setBookName gets non-empty text.
    this.nameView.setVisibility(View.GONE);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // A 5dp gap. The +0.5 rounds to the nearest pixel instead of truncating.
    layoutParams.topMargin = ((int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, this.displayMetrics) + 0.5D));
    // setCoverStyle recomputes this same width when the cover size changes.
    layoutParams.width = (this.coverWidth + (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, this.displayMetrics) + 0.5D));
    // place the name below the shadow view
    layoutParams.addRule(RelativeLayout.BELOW, 268433809);
    addView(this.nameView, layoutParams);
  }
  
  @Deprecated
  public void setGravity(int gravity)
  {
    super.setGravity(gravity);
  }
  
  /**
   * true restores the default foreground image; false clears it and leaves only the style
   * background showing.
   */
  public void setIsNeedImageSelector(boolean needSelector)
  {
    if (this.coverImage != null)
    {
      if (needSelector)
      {
        this.coverImage.setImageResource(R.drawable.book_cover_default);
        return;
      }
      this.coverImage.setImageDrawable(null);
    }
  }
  
  public void setPressed(boolean pressed)
  {
    super.setPressed(pressed);
  }
  
  public void setCoverStyle(CoverStyle style)
  {
    // Any failure is logged and swallowed. Fields assigned before the failure keep their new
    // values.
    try
    {
      this.coverStyle = style;
      int resId = CoverStyle.getCoverResId(style);
      Drawable drawable = getResources().getDrawable(resId);
      this.coverWidth = drawable.getIntrinsicWidth();
      this.coverHeight = drawable.getIntrinsicHeight();
      this.coverImage.setBackgroundDrawable(drawable);
      ViewGroup.LayoutParams coverParams = this.coverImage.getLayoutParams();
      // Each view's size update is skipped when that view has no layout params.
      if (coverParams != null)
      {
        coverParams.width = this.coverWidth;
        coverParams.height = this.coverHeight;
        this.coverImage.setLayoutParams(coverParams);
      }
      ViewGroup.LayoutParams shadowParams = this.shadowView.getLayoutParams();
      if (shadowParams != null)
      {
        shadowParams.width = (this.coverWidth + coverPadding * 2);
        shadowParams.height = (this.coverHeight + coverPadding * 2);
        this.shadowView.setLayoutParams(shadowParams);
      }
      ViewGroup.LayoutParams nameParams = this.nameView.getLayoutParams();
      if (nameParams != null)
      {
        nameParams.width = (this.coverWidth + (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, this.displayMetrics) + 0.5D));
        this.nameView.setLayoutParams(nameParams);
      }
      return;
    }
    catch (Throwable throwable)
    {
      LogUtil.e(throwable);
    }
  }
  
  public void setBookCover(Drawable drawable)
  {
    // The shadow below is sized from the stored cover size, which only the constructor and
    // setCoverStyle change.
    DisplayUtil.setCoverImage(this.coverImage, getResources().getDrawable(CoverStyle.getCoverResId(this.coverStyle)), drawable);
    // The cast relies on the RelativeLayout params given to the shadow in createCoverViews.
    RelativeLayout.LayoutParams shadowParams = (RelativeLayout.LayoutParams)this.shadowView.getLayoutParams();
    shadowParams.width = (this.coverWidth + coverPadding * 2);
    shadowParams.height = (this.coverHeight + coverPadding * 2);
    this.shadowView.setLayoutParams(shadowParams);
  }
  
  public void setBookName(String name, boolean goneWhenEmpty)
  {
    if (!TextUtils.isEmpty(name))
    {
      this.nameView.setText(name);
      this.nameView.setVisibility(View.VISIBLE);
      return;
    }
    // With an empty or null name, GONE frees the name's space, while INVISIBLE keeps its two lines
    // reserved.
    this.nameView.setVisibility(goneWhenEmpty ? View.GONE : View.INVISIBLE);
  }
  
  public void setBookName(String name)
  {
    setBookName(name, true);
  }
  
  public void setBookNameSingleLine(boolean singleLine)
  {
    if (this.nameView != null) {
      this.nameView.setSingleLine(singleLine);
    }
  }
  
  public void setBookNameTextColor(int color)
  {
    if (this.nameView != null) {
      this.nameView.setTextColor(color);
    }
  }
  
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // Masking removes the pointer-index bits from the action code. ACTION_POINTER_DOWN and
    // ACTION_POINTER_UP match neither branch.
    int action = event.getAction() & MotionEvent.ACTION_MASK;
    if (action == MotionEvent.ACTION_DOWN)
    {
      if (this.coverImage != null) {
        this.coverImage.setPressed(true);
      }
    }
    else if (((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) && (this.coverImage != null)) {
      this.coverImage.setPressed(false);
    }
    // The event still goes through normal dispatch, so children and click handling see it as
    // usual.
    return super.dispatchTouchEvent(event);
  }
  
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    checkChildCount();
  }
  
  private void checkChildCount()
  {
    // The shadow, cover and name views make three children. Any child added through XML makes the
    // count four or more, and this throws.
    if (getChildCount() > 3) {
      throw new IllegalArgumentException(getClass().getSimpleName() + " Usage Error!");
    }
  }
}
