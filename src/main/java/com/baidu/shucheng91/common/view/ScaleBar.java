/*
 * A horizontal slider with discrete stops. Each Gear is drawn as a tick image with its text, and a
 * thumb image sits over the selected stop along a stretched track. onTouchEvent either drags the
 * thumb, when the press lands on it, or treats a tap on another tick as a jump. Both paths end
 * with an animation on scroller, whose position computeScroll copies into touchPoint until it
 * reaches the end and sets selectedIndex. A second scroller, textScroller, slides the labels of
 * the current and previous stops vertically. The metrics set in onMeasure feed every hit test and
 * draw, and nothing is laid out or drawn until isReady holds.
 */
package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import com.baidu.shucheng91.common.BitmapUtil;
import com.baidu.shucheng91.util.DisplayUtil;

public class ScaleBar extends SuperView {
	
	// UI
	private static final int textPadding = DisplayUtil.dpToPx(4.0F);
	/**
	 * Grows every hit rectangle on all sides, and is also the strip kept free below the thumb.
	 */
	private static final int touchPadding = DisplayUtil.dpToPx(5.0F);

	/**
	 * Half the thumb width, set in onMeasure. Adding it to a thumb's left edge gives the x of the
	 * tick under it.
	 */
	private int gearOffset; // 刻度偏移量
	/**
	 * The width left after the thumb and both edge paddings, divided by the number of gaps.
	 * Example: width 600, thumb 40, edgePadding 16 and 5 gears give (600-40-32)/4 = 132.
	 */
	private int gearSpacing; // 刻度间距
	private int edgePadding; // 边沿间距
	private int viewWidth, viewHeight;

	/**
	 * Moves touchPoint horizontally for the thumb animations, and computeScroll reads it each
	 * frame.
	 */
	private Scroller scroller;
	/**
	 * Animates only the y of the current and previous labels.
	 */
	private Scroller textScroller;

	// 绘制
	private Paint paint;

	// 控制单元
	private GearImages gearImages; // 刻度图片
	private Gear<?>[] gears; // 刻度单元
	private Indicator indicator; // 滑块
	private float textSize; // 字体大小
	private ColorStateList textColors; // 字体色彩
	private int selectedTextColor;

	// 选择
	private int selectedIndex;
	/**
	 * currentIndex is the stop under the finger or animation now, and previousIndex is the one
	 * before it. Together they choose which labels move. selectedIndex sets where the resting
	 * thumb is drawn.
	 */
	private int currentIndex;
	private int previousIndex;

	// 传递参数
	private Point touchPoint;
	/**
	 * The last masked action. drawThumb reads it to pick the thumb's state image.
	 */
	private int action;
	/**
	 * dragging means the press began on the thumb. pressed means it began on another tick and has
	 * not yet moved past the touch slop.
	 */
	private boolean dragging;
	private boolean pressed;

	// 事件
	private GearChangeListener gearChangeListener;
	
	private boolean isDebugEnabled() {
		return false;
	}
	
	/**
	 * 设置拖动刻度
	 * 
	 * @param gears 拖动刻度
	 */
	public void setGears(Gear<?> ... gears) {
		// Null or empty arguments are ignored and the previous gears are kept. The array is stored
		// as given.
		if (gears != null && gears.length > 0) {
			this.gears = gears;
			requestLayout();
		}
	}
	
	/**
	 * 设置选中图标下标
	 * 
	 * @param index 选中下标
	 */
	public void setSelected(int index) {
		// Jumps to the stop without animation, listener calls or invalidate, so the change shows
		// on the next redraw.
		this.previousIndex = currentIndex;
		this.selectedIndex = index;
		this.currentIndex = index;
	}
	
	/**
	 * 获取指定下标的刻度
	 * 
	 * @param index 刻度下标
	 * @return 刻度信息
	 */
	public Gear<?> getGear(int index) {
		// Returns null for an index out of range or before any gears are set.
		return (gears != null && index >= 0 && index < gears.length) ? gears[index] : null;
	}
	
	private boolean isScrolling() { 
		// computeScrollOffset also advances the scroller's current position, so this check moves
		// the animation forward.
		return this.scroller != null && this.scroller.computeScrollOffset()
				&& !this.scroller.isFinished();
	}
	
	private boolean isTextScrolling() { 
		return this.textScroller != null && this.textScroller.computeScrollOffset()
				&& !this.textScroller.isFinished();
	}
	
	/**
	 * 设置缩放刻度事件
	 * 
	 * @param gearChangeListener 刻度变化监听器
	 */
	public void setOnScaleGearChangeListener(GearChangeListener gearChangeListener) {
		this.gearChangeListener = gearChangeListener;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The low byte masks out the pointer-index bits. A new press during the thumb animation is
		// refused with false, so the rest of that gesture is not delivered. Otherwise any label
		// animation is cut short.
		if ((event.getAction() & 0xff) ==  MotionEvent.ACTION_DOWN) {
			if (isScrolling())
				return false;
			stopScroll();
			stopTextScroll();
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean invalidate = false;
		action = event.getAction() & 0xff;
		
		if (action == MotionEvent.ACTION_DOWN) { 
			
			setTouchPoint((int) event.getX(), (int) event.getY());
			
			// The hit area is the thumb when the touched stop is the selected one, and that tick's
			// image otherwise. Either way it is grown by touchPadding.
			int index = getGearIndex(touchPoint.x);
			Rect team = (index == selectedIndex) 
					? getSelectedRect(touchPadding) 
					: getGearRect(index, touchPadding);
			
			if (team.contains(touchPoint.x, touchPoint.y)) {
				if (index == selectedIndex) {
					dragging = true;
					// Stops an intercepting parent from taking the horizontal moves of the drag.
					ViewParent parent = getParent();
					if (parent != null)
						parent.requestDisallowInterceptTouchEvent(true);
				} else { 
					pressed = true;
				}
				// Reports the stop that is currently selected, not the one touched.
				if (gearChangeListener != null) 
					gearChangeListener.onGearPressed(this, selectedIndex, getGear(selectedIndex));
				invalidate = true;
				invalidate();
			} 
			
		} else if (action == MotionEvent.ACTION_MOVE) { 
			
			int eventX = (int) event.getX();
			
			if(dragging) {
				setTouchPoint(eventX, (int) event.getY());
				int index = getGearIndex(touchPoint.x);
				// Only a change of stop starts the label animation and calls onGearChanging.
				// Moving within one stop just redraws the thumb under the finger.
				if (index != currentIndex) {
					previousIndex = currentIndex;
					currentIndex = index;
					animateText();
					if (gearChangeListener != null) 
						gearChangeListener.onGearChanging(this, index, getGear(index));
				}
				invalidate = true;
				invalidate();
			} else if(pressed) {
				// Once the finger slides farther than the system touch slop from the down point,
				// the tap is abandoned and ACTION_UP does nothing.
				int scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (Math.abs(touchPoint.x - eventX) > scaledTouchSlop) {
					pressed = false;
				}
				invalidate = true;
			}
			
			
		} else if (action == MotionEvent.ACTION_UP) { 
			int eventX = (int) event.getX();
			int eventY = (int) event.getY();
			
			int index = getGearIndex(eventX);
			
			if(dragging) {
				dragging = false;
				
				// Snaps the thumb to the tick nearest eventX. selectedIndex is updated only when
				// computeScroll sees that animation end, so the comparison below still uses the
				// old value.
				scrollToGear(eventX, eventY);
				
				if (selectedIndex != index && gearChangeListener != null) {
					gearChangeListener.onGearChanged(this, index, getGear(index));
				}
				
				invalidate = true;
				invalidate();
			} else if(pressed) {
				Rect gearTeam = getGearRect(index, touchPadding);
				// The tap counts only if the down point lies inside the tick under the up point,
				// so lifting over a different tick cancels it.
				if (gearTeam.contains(touchPoint.x, touchPoint.y)) {
					if (index != selectedIndex) {
						pressed = true;
						previousIndex = currentIndex;
						currentIndex = index;
						animateText();
						// Animates the thumb from previousIndex's tick to currentIndex's tick.
						// selectedIndex follows when the scroller finishes.
						animateToSelected();
						if (selectedIndex != index && gearChangeListener != null) {
							gearChangeListener.onGearChanging(this, index, getGear(index));
							gearChangeListener.onGearChanged(this, index, getGear(index));
						}
					}
					
					invalidate = true;
					invalidate();
				}
			}
			
			// Interception is always handed back to the parent, whatever the gesture was.
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			int eventX = (int) event.getX();
			int eventY = (int) event.getY();
			
			int index = getGearIndex(eventX);
			// A cancelled drag still snaps and reports, as on ACTION_UP. A cancelled tap is simply
			// dropped.
			if(dragging) {
				dragging = false;
				
				scrollToGear(eventX, eventY);
				
				if (selectedIndex != index && gearChangeListener != null) {
					gearChangeListener.onGearChanged(this, index, getGear(index));
				}
			} else if(pressed) {
				pressed = false;
				invalidate = true;
				invalidate();
			}
			
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
		
		// Returning true keeps this view receiving the gesture. Otherwise the base class decides.
		return invalidate || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawTrack(canvas);

		drawGears(canvas);
		drawThumb(canvas);
		drawDebugGrid(canvas);
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		
		// Each frame copies the scroller position into touchPoint, and the stop under its final x
		// becomes selectedIndex. Example: with edgePadding 16, gearOffset 20 and spacing 132, a
		// snap to x 168 settles on stop 1.
		if (scroller != null && scroller.computeScrollOffset()) { 
			setTouchPoint(scroller.getCurrX(), scroller.getCurrY());
			if (touchPoint.x == scroller.getFinalX()
					&& touchPoint.y == scroller.getFinalY()) { 
				selectedIndex = getGearIndex(touchPoint.x);
				scroller.abortAnimation();
			} else if (scroller.isFinished()) {
				selectedIndex = getGearIndex(touchPoint.x);
			}
			invalidate();
		}
		
		if (textScroller != null && textScroller.computeScrollOffset()) {
			// The label animation only needs frames requested while it runs, because drawGear
			// reads its y directly.
			if (textScroller.getCurrY() == textScroller.getFinalY()
					&& textScroller.getCurrX() == textScroller.getFinalX()) {
				textScroller.abortAnimation();
			}
			invalidate();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewWidth = measureWidth(widthMeasureSpec);
		viewHeight = measureHeight(heightMeasureSpec); 
		setMeasuredDimension(viewWidth, viewHeight);
		
		// Everything draws bottom-aligned to this reduced height, which leaves touchPadding below
		// it for the enlarged hit rectangles.
		viewHeight -= touchPadding;
		
		if (isReady()) {
			// Shifting edgePadding left by one doubles it. Needs at least two gears, since
			// gears.length - 1 is the divisor.
			gearSpacing = (viewWidth - indicator.width - (edgePadding << 1))
					/ (gears.length - 1);
			gearOffset = indicator.width >> 1; 
		}
	}
	
	private int measureHeight(int measureSpec) {
		int height = getPaddingTop() + getPaddingBottom();
		
		if (gears != null && indicator != null && indicator.isValid()) {
			// The height stacks the paddings, the thumb, the label text with its gap, and the
			// touch strip. The compound assignment truncates the float sum to int.
			height += indicator.height + (textPadding + textSize + touchPadding);
		}
		
		return height;
	}
	
	private int measureWidth(int measureSpec) {
		int specWidth = View.MeasureSpec.getSize(measureSpec);
		int width = getPaddingLeft() + getPaddingRight();
		if (gears != null && indicator != null && indicator.isValid()) {
			width = (indicator.width << 1) * Math.max(gears.length, 2) - indicator.width;
		}
		return (width > specWidth || width <= specWidth) ? specWidth : width;
	}
	
	public ScaleBar(Context context) {
		super(context);
		initView(context);
	}

	public ScaleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ScaleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	// --------------------------------------------
	// Init
	// --------------------------------------------

	private void initView(Context context) {
		// isReady requires both the thumb and the tick images to report valid before any layout or
		// drawing.
		this.indicator = new Indicator(R.drawable.ic_scale_thumb);
		this.gearImages = new GearImages(
				R.drawable.scale_gear_normal,
				R.drawable.scale_gear_hl, 
				2130838222, 
				R.drawable.scale_track_hl);
		this.textSize = DisplayUtil.spToPx(12.0F);
		// Half the text size. For example, a 24px text size gives 12px.
		this.edgePadding = ((int) this.textSize) >> 1;
		// 0 selects the default selector colour list.
		this.textColors = getTextColors(0);
		this.selectedTextColor = getResources().getColor(R.color.read_mode_font_color_bright_deep);
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setStyle(Style.FILL);
		this.paint.setTextSize(this.textSize);
		this.scroller = new Scroller(context);
		this.textScroller = new Scroller(context);
		this.touchPoint = new Point();
		
		if (isDebugEnabled())
			setBackgroundColor(0x8000ffff);
	}

	// --------------------------------------------
	// Functions
	// --------------------------------------------
	
	private void setTouchPoint(int x, int y) {
		touchPoint.x = x;
		touchPoint.y = y;
	}

	private Rect getSelectedRect(int padding) {
		// Uses the thumb's resting left edge for selectedIndex, ignoring any drag in progress.
		int left = edgePadding + gearSpacing * selectedIndex;
		int top = viewHeight - indicator.height;
		int right = left + indicator.width;
		int bottom = viewHeight;
		return new Rect(left - padding, top - padding, right + padding, bottom
				+ padding);
	}

	private Rect getGearRect(int position, int padding) {
		int gearType = getGearType(position);
		int x = getGearX(position);
		// LEFT, NORMAL and RIGHT index the three tick images, so the end ticks can look different
		// from the inner ones.
		Indicator gearImage = gearImages.gears[gearType];
		int left = x - (gearImage.width >> 1);
		int top = getGearY(gearType);
		int right = left + gearImage.width;
		int bottom = top + gearImage.height;
		return new Rect(left - padding, top - padding, right + padding, bottom
				+ padding);
	}


	private int getGearIndex(int x) {
		int index = 0;
		if (isReady()) {
			// Stop boundaries lie halfway between ticks, at offsetX + k*gearSpacing. Example:
			// edgePadding 16, gearOffset 20 and spacing 132 give offsetX 102, so x 300 maps to
			// (300-102)/132+1 = 2, and x up to 102 maps to 0. Returns 0 when not ready.
			int offsetX = edgePadding + gearOffset + (gearSpacing >> 1);
			
			// Clamping keeps touches outside the view on the end stops. Anything past the last
			// boundary becomes the last stop.
			if (x < 0)
				x = 0;
			else if (x > viewWidth)
				x = viewWidth;
			
			if (x > viewWidth - offsetX) {
				index = gears.length - 1;
			} else if (x > offsetX) { 
				index = (x - offsetX) / gearSpacing + 1;
			}
		}
		return index;
	}

	private ColorStateList getTextColors(int attrs) {
		return getResources().getColorStateList(
				attrs == 0 ? R.color.selector_font_scale : attrs);
	}
	
	private void stopTextScroll() {
		if (textScroller != null
				&& textScroller.computeScrollOffset() 
				&& !textScroller.isFinished()) {
			// Besides aborting the animation, this clears the drag and tap flags and releases the
			// parent before the new press is handled.
			textScroller.abortAnimation();
			dragging = false;
			pressed = false;
			ViewParent parent = getParent();
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(false);
		}
	}
	
	private void stopScroll() { 
		if (isScrolling()) { 
			scroller.abortAnimation();
			dragging = false;
			pressed = false;
			ViewParent parent = getParent();
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(false);
		}
	}
	
	private void animateToSelected() { 
		if (scroller != null) { 
			// Starts at previousIndex's tick and moves by whole spacings. Example: from stop 1 to
			// stop 3 with spacing 132, it moves 264px over 500 ms.
			int deltaX = gearSpacing * (currentIndex - previousIndex);
			int startX = getGearX(previousIndex);
			int startY = getGearY(getGearType(previousIndex));
			scroller.startScroll(startX, startY, deltaX, 0, 500);
		}
	}
	
	private void scrollToGear(int eventX, int eventY) { 
		// A fresh Scroller replaces the old one. The distance is measured from eventX to the tick
		// nearest it, and the motion starts from touchPoint.
		scroller = new Scroller(getContext());
		if (scroller != null) { 
			int gearIndex = getGearIndex(eventX);
			int alignX = edgePadding + gearOffset + gearSpacing * gearIndex;
			int deltaX = alignX - eventX;
			scroller.startScroll(touchPoint.x, touchPoint.y, deltaX, 0, 500);
		}
	}
	
	private void animateText() { 
		if (textScroller != null) { 
			int startX = touchPoint.x;
			// The current label starts on its normal baseline and slides by half the difference
			// between the tick image height and the thumb width, over 500 ms.
			int startY = getGearY(getGearType(currentIndex)) - textPadding;
			int deltaY = (gearImages.gears[getGearType(currentIndex)].height 
				- indicator.width) >> 1;
			textScroller.startScroll(startX, startY, 0, deltaY, 500);
		}
	}
	
	// --------------------------------------------
	// Drawing
	// --------------------------------------------

	private void drawTrack(Canvas canvas) {
		if (canvas != null && isReady()) {
			canvas.save();
			
			// The track runs from the first tick's x to about the last tick's x, vertically
			// centred on the thumb's band. The bitmap is stretched to fit.
			int left = edgePadding + gearOffset;
			int top = viewHeight - ((indicator.height + gearImages.track.height) >> 1);
			int right = viewWidth - gearOffset - edgePadding;
			int bottom = top + gearImages.track.height;
			
			Rect src = new Rect(0, 0, gearImages.track.width, gearImages.track.height);
			Rect dest = new Rect(left, top, right, bottom);
			
			canvas.drawBitmap(gearImages.track.getBitmap(), src, dest, paint);
			
			canvas.restore();
		}
	}

	private void drawGears(Canvas canvas) {
		if (canvas != null && isReady()) {
			for (int i = 0; i < gears.length; i++) {
				drawGear(canvas, i);
			}
		}
	}
	
	private int getGearType(int index) {
		// The first stop is LEFT and the last is RIGHT. With a single gear, index 0 is LEFT.
		return (index == 0) 
				? ScaleBar.LEFT 
				: (index == gears.length - 1) 
					? ScaleBar.RIGHT 
					: ScaleBar.NORMAL;
	}
	
	private int getGearY(int gearType) { 
		// Centres each tick image vertically on the thumb's band. Returns 0 when not ready.
		return (isReady()) 
				? (viewHeight - ((indicator.height + gearImages.gears[gearType].height) >> 1))
				: 0;
	}
	
	private int getGearX(int index) { 
		return edgePadding + gearOffset + gearSpacing * index;
	}

	private void drawGear(Canvas canvas, int gearIndex) {

		if (canvas != null && gearIndex >= 0 && gearIndex < gears.length) {

			canvas.save();
			
			int gearType = getGearType(gearIndex);

			int x = getGearX(gearIndex);
			
			int y = getGearY(gearType);
			
			Indicator gear = gearImages.gears[gearType];
			canvas.drawBitmap(gear.getBitmap(), x - (gear.width >> 1), y, paint);

			int textY = y - textPadding;
			int textColor = textColors.getDefaultColor();
			boolean bold = false;
			
			// While textScroller runs, the current label rides its y, bold in the selected colour.
			// The previous label moves the same distance the other way from the raised baseline,
			// in the selected colour but not bold. At rest only the current label is raised and
			// bold.
			if (isTextScrolling()) { 
				int scrollY = textY - textScroller.getCurrY();
				if (gearIndex == currentIndex) { 
					textY = textScroller.getCurrY();
					textColor = textColors.getColorForState(SELECTED_STATE_SET, 
							selectedTextColor);
					bold = true;
				} else if (gearIndex == previousIndex) { 
					textY = viewHeight - indicator.width - textPadding + scrollY;
					textColor = textColors.getColorForState(SELECTED_STATE_SET, 
							selectedTextColor);
					bold = false;
				}
			} else { 
				if (gearIndex == currentIndex) { 
					textY = viewHeight - indicator.width  - textPadding;
					textColor = textColors.getColorForState(SELECTED_STATE_SET, 
							selectedTextColor);
					bold = true;
				}
			}
			paint.setColor(textColor);
			paint.setFakeBoldText(bold);
			
			int halfTextWidth = (int) paint.measureText(gears[gearIndex].text) >> 1;
			int textX = x - halfTextWidth;
			// End labels stay inside the view: the first is not drawn left of 0, and the last is
			// shifted left to end at viewWidth.
			if (gearIndex == 0) { 
				textX = (textX >= 0) ? textX : 0;
			} else if (gearIndex == gears.length - 1
					&& (x + halfTextWidth) > viewWidth) { 
				textX = viewWidth - (halfTextWidth << 1);
			}
			canvas.drawText(gears[gearIndex].text, textX, textY, paint);

			canvas.restore();
		}
	}

	private void drawThumb(Canvas canvas) {
		if (canvas != null && isReady()) {
			canvas.save();
			
			// At rest, or when the thumb drawable is not a StateListDrawable, the plain bitmap is
			// used. Otherwise the last action picks a focused, pressed or empty state image.
			Bitmap thumbmap = (!dragging && !isScrolling()  
					|| !(indicator.drawable instanceof StateListDrawable))
					? indicator.getBitmap()
					: (action == MotionEvent.ACTION_DOWN
							? BitmapUtil.getStateBitmap(
									(StateListDrawable) indicator.drawable, 
									FOCUSED_STATE_SET, SELECTED_STATE_SET)
									: (action == MotionEvent.ACTION_MOVE
											? BitmapUtil.getStateBitmap(
													(StateListDrawable) indicator.drawable, 
													new int[] { android.R.attr.state_pressed }, SELECTED_STATE_SET)
													: BitmapUtil.getStateBitmap(
															(StateListDrawable) indicator.drawable,
															EMPTY_STATE_SET, EMPTY_STATE_SET)));
			int topY = viewHeight - indicator.height; 
			// While dragging or animating, the thumb is centred on touchPoint.x. Otherwise it
			// rests over selectedIndex. Either way it is clamped between the edge paddings.
			int x = (dragging && action == MotionEvent.ACTION_MOVE || isScrolling())
					? (touchPoint.x - gearOffset)
					: (edgePadding + gearSpacing * selectedIndex);
			
			int rightX = viewWidth - edgePadding - indicator.width;
			if (x < edgePadding)
				x = edgePadding;
			else if (x > rightX)
				x = rightX;
			canvas.drawBitmap(thumbmap, x, topY, paint);
			canvas.restore();
			
			// Debug
			drawDebugThumb(canvas, x, topY);
		}
	}
	
	private void drawDebugGrid(Canvas canvas) {
		// Debug overlay showing the edge lines, blue tick lines and dashed magenta lines at the
		// halfway boundaries that getGearIndex uses.
		if (canvas != null && isDebugEnabled()) { 
			canvas.save();
			
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(2);
			paint.setColor(Color.BLACK);
			
			canvas.drawLine(edgePadding, 0, edgePadding, viewHeight, paint);
			canvas.drawLine(viewWidth - edgePadding, 0, viewWidth - edgePadding, viewHeight, paint);
			
			for (int i = 0; i < gears.length; i++) {
				int x = edgePadding + gearOffset + gearSpacing * i;
				
				paint.setColor(Color.BLUE);
				paint.setPathEffect(null);
				canvas.drawLine(x, 0, x, viewHeight, paint);
				
				if (i < gears.length - 1) { 
					paint.setColor(Color.MAGENTA);
					
					paint.setStyle(Style.STROKE);
					paint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1));
					
					int x1 = edgePadding + (gearSpacing >> 1) + gearOffset + gearSpacing * i;
					canvas.drawLine(x1, 0, x1, viewHeight, paint);
				}
			}
			
			canvas.restore();
		}
	}
	
	private void drawDebugThumb(Canvas canvas, int x, int y) {
		// Debug overlay showing the thumb's centre line, its touch rectangle and the current
		// touchPoint.
		if (canvas != null && isDebugEnabled()) {
			canvas.save();
			
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(2);
			paint.setColor(Color.RED);
			canvas.drawLine(gearOffset + x, 0, gearOffset + x, viewHeight, paint);
			
			paint.setStrokeWidth(2);
			paint.setStyle(Style.STROKE);
			paint.setColor(Color.LTGRAY);
			canvas.drawRect(
					x - touchPadding,
					y - touchPadding, 
					x + indicator.width + touchPadding, 
					viewHeight + touchPadding,
					paint);
			
			paint.setStrokeWidth(4);
			paint.setColor(Color.GREEN);
			canvas.drawPoint(touchPoint.x, touchPoint.y, paint);
			canvas.restore();
		}
	}

	private boolean isReady() {
		// Gates the spacing computation in onMeasure, hit mapping and all drawing except the debug
		// overlays.
		return gears != null && gears.length > 0 
				&& indicator != null && indicator.isValid() 
				&& gearImages != null && gearImages.isValid();
	}
	
	// --------------------------------------------
	// Constants
	// --------------------------------------------
	
	private static final int LEFT = 0; // 左
	/**
	 * LEFT, NORMAL and RIGHT are indices into gearImages.gears, chosen by getGearType.
	 */
	private static final int NORMAL = 1; // 中
	private static final int RIGHT = 2; // 右
}
