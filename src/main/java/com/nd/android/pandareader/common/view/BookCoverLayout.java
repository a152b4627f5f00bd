/*
 * Builds a book tile in code from three children: a padded background image, a cover image inset
 * by coverPadding from the top and left, and a two-line name view below the background. The
 * constructor sizes all three from the intrinsic size of the default style's cover drawable.
 * setCoverStyle recomputes that size and reapplies it to every child, while setBookCover only
 * swaps the drawable and keeps the stored size. Touch dispatch copies the press state onto the
 * cover image so its selector reacts to presses anywhere in the tile. The setters that return this
 * can be chained.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nd.android.pandareader.R;
import com.nd.android.pandareader.bookread.text.AutoTextView;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareaderlib.util.ErrorLogger;

/*
 * 标准书本组件：
 * 1、开放margin属性的设置接口。
 * 2、提供设置书籍封面、书籍名称属性的接口。
 * 3、提供Gravity与Size属性以供其外部容器进行约束。
 */
public class BookCoverLayout extends RelativeLayout {
	/**
	 * Converted once when the class loads. The background is the cover plus this padding on each
	 * side: a 100x140 px cover with 8 px padding (4dip at density 2) gives a 116x156 px
	 * background.
	 */
	public static final int coverPadding = DensityUtil.dipToPx(4.0F);
	private CoverStyle coverStyle;
	private ImageView coverImage;
	private ImageView coverBackground;
	private AutoTextView bookNameView;
	
	private DisplayMetrics displayMetrics;
	
	/**
	 * 封面宽高默认值
	 */
	private int coverHeight ;
	private int coverWidth ;
	
	public BookCoverLayout(Context context) {
		this(context, null);
	}
	
	public BookCoverLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setGravity(Gravity.CENTER_HORIZONTAL);
		displayMetrics = getResources().getDisplayMetrics();
		coverStyle = CoverStyle.DEFAULT;
		coverImage = new ImageView(getContext());
		coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
		coverImage.setImageResource(R.drawable.bookcover_selector);
		// The cover's pixel size comes from the drawable's intrinsic size, so the layout params
		// below match its natural size.
		int defCoverRsId = CoverStyle.getCoverResId(coverStyle);
		Drawable coverD = getResources().getDrawable(defCoverRsId);
		coverWidth = coverD.getIntrinsicWidth();
		coverHeight = coverD.getIntrinsicHeight();
		coverImage.setBackgroundDrawable(coverD);
		
		coverBackground = new ImageView(getContext());
		coverBackground.setBackgroundResource(R.drawable.bookcover_bg);
		// <<1 doubles the padding, one share for each side.
		LayoutParams params = new LayoutParams(coverWidth + (coverPadding<<1), coverHeight + (coverPadding<<1));		
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(coverBackground, params);
		// The name view's BELOW rule looks up this id, so it must be set before that rule is
		// added.
		coverBackground.setId(268433809);
		
		params = new LayoutParams(coverWidth, coverHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.leftMargin = coverPadding;
		params.topMargin = coverPadding;
		addView(coverImage, params);

		bookNameView = new AutoTextView(getContext());
		bookNameView.setGravity(Gravity.CENTER_HORIZONTAL);
		bookNameView.setLines(2);
		bookNameView.setMaxLines(2);
		bookNameView.setTextSize(14f);
		bookNameView.setEllipsize(TextUtils.TruncateAt.END);
		bookNameView.setTextColor(getResources().getColor(R.color.uniform_black));
		// Stays hidden until setBookName receives a non-empty name.
		bookNameView.setVisibility(GONE);
		params = new LayoutParams(
	              ViewGroup.LayoutParams.WRAP_CONTENT, 
	              ViewGroup.LayoutParams.WRAP_CONTENT);	
		// Adding 0.5 before the int cast rounds to the nearest pixel: 5dip at density 1.5 is 7.5,
		// which becomes 8 rather than 7.
		params.topMargin = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F,displayMetrics) + 0.5);
		// The name area is 8dip wider than the cover, so it reaches 4dip past each side of a 4dip
		// padded background.
		params.width = coverWidth + (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F,displayMetrics) + 0.5);
		params.addRule(RelativeLayout.BELOW, coverBackground.getId());
		addView(bookNameView, params);
	}
	
	/**
	 * 清除书籍名称上方的Margin，一般在不展示书籍名称的时候可以调用该方法使得组件布局更加紧凑。
	 * @return
	 */
	public final BookCoverLayout clearNameTopMargin(){
		if (bookNameView != null){
			ViewGroup.LayoutParams params = bookNameView.getLayoutParams();
			if (params != null && params instanceof RelativeLayout.LayoutParams){
				((RelativeLayout.LayoutParams)params).topMargin = 0;
				// The margin is changed in place without setLayoutParams, so a layout pass is
				// requested by hand.
				requestLayout();
			}
		}
		return this;
	}
	
	/**
	 * 设置书籍名称下方的Padding，传入负数时保持原值。
	 * @param paddingBottom
	 * @return
	 */
	public final BookCoverLayout setNamePaddingBottom(int paddingBottom){
		if (bookNameView != null){
			int left = bookNameView.getPaddingLeft();
			int top = bookNameView.getPaddingTop();
			int right = bookNameView.getPaddingRight();
			// Passing 0 clears the bottom padding; any negative value keeps the current one.
			int bottom = paddingBottom < 0 ? bookNameView.getPaddingBottom() : paddingBottom;
			bookNameView.setPadding(left, top, right, bottom);
		}
		return this;
	}
	
	/**
	 * 封面区域点击动效
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Masking drops the pointer-index bits, so only the action code is compared.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN){
			if (coverImage != null){
				coverImage.setPressed(true);
			}
		}else if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL){
			if (coverImage != null){
				coverImage.setPressed(false);
			}
		}
		// The event is still dispatched normally; the press state changes whether or not a child
		// consumes it.
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 设置封面图片(背景资源图片)。
	 * @param d
	 */
	public void setBookCover(Drawable d){
		// The stored coverWidth and coverHeight are kept, so a drawable of a different size is
		// stretched to the current style's size.
		coverImage.setBackgroundDrawable(d);
		LayoutParams params = (LayoutParams)coverBackground.getLayoutParams();
		params.width = coverWidth + (coverPadding<<1);
		params.height = coverHeight + (coverPadding<<1);
		removeView(coverBackground);
		// Re-adding at index 0 reapplies the params and keeps the background drawn beneath the
		// cover image.
		addView(coverBackground, 0, params);
	}
	
	/**
	 * 设置书籍名称
	 * @param name
	 */
	public void setBookName(String name){
		setBookName(name, true);
	}
	
	/**
	 * 设置书籍名称
	 * @param name
	 * @param isVisibale
	 */
	public void setBookName(String name, boolean isVisibale){
		// For a null or empty name, passing true gives GONE, which frees the space, and false
		// gives INVISIBLE, which keeps the space.
		if (!TextUtils.isEmpty(name)){
			bookNameView.setText(name);
			bookNameView.setVisibility(VISIBLE);
		}else{
			bookNameView.setVisibility(isVisibale ? GONE : INVISIBLE);
		}
		
	}
	public void setBookNameSingleLine(boolean single){
		if (bookNameView != null){
			bookNameView.setSingleLine(single);
		}
	}
	
	/**
	 * 设置书籍名称颜色
	 * @param color
	 */
	public void setBookNameTextColor(int color){
		if (bookNameView != null){
			bookNameView.setTextColor(color);
		}
	}
	
	/**
	 * 设置当前封面Style。
	 * @param style
	 */
	public void setCoverStyle(CoverStyle style){
		// Any failure, such as a missing resource, is logged rather than thrown; fields assigned
		// before the failure keep their new values.
		try {
			this.coverStyle = style;
			int resId = CoverStyle.getCoverResId(style);
			Drawable d = getResources().getDrawable(resId);
			coverWidth = d.getIntrinsicWidth();
			coverHeight = d.getIntrinsicHeight();
			coverImage.setBackgroundDrawable(d);
			
			ViewGroup.LayoutParams params = coverImage.getLayoutParams();
			if (params != null){
				params.width = coverWidth;
				params.height = coverHeight;
				// Calling setLayoutParams triggers a relayout with the new size.
				coverImage.setLayoutParams(params);
			}
			params = coverBackground.getLayoutParams();
			if (params != null){
				params.width = coverWidth + (coverPadding<<1);
				params.height = coverHeight + (coverPadding<<1);
				coverBackground.setLayoutParams(params);
			}
			params = bookNameView.getLayoutParams();
			if (params != null){
				// Keeps the name view 8dip wider than the new cover, the same as in the
				// constructor.
				params.width = coverWidth + (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F,displayMetrics) + 0.5);
				bookNameView.setLayoutParams(params);
			}
		} catch (Throwable e) {
			ErrorLogger.e(e);
		}
	}
	
	@Override
	public void setGravity(int gravity) {
		super.setGravity(gravity);
	}
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
	}
	@Override
		protected void onFinishInflate() {
			super.onFinishInflate();
			// The constructor already adds three children, so any child declared in XML pushes the
			// count past 3 and is rejected.
			if (getChildCount() > 3){
				throw new IllegalArgumentException(new StringBuilder(getClass().getSimpleName()).append(" Usage Error!").toString());
			}
		}
	
	/**
	 * 自定义当前封面是否需要选中-释放的图层效果(selector)。
	 * @param isSelect
	 */
	public void setIsNeedImageSelector(boolean isSelect){
		if(coverImage != null){
			if(isSelect){
				// Restores the selector foreground that reacts to press; null leaves only the
				// background cover drawable.
				coverImage.setImageResource(R.drawable.bookcover_selector);
			}else{
				coverImage.setImageDrawable(null);
			}
		}
	}

}
