/*
 * Shows a one-row ticker: a left icon followed by StyleForm13 text items that scroll either
 * horizontally (TO_LEFT or TO_RIGHT) or vertically, driven by a Scroller and a Handler loop.
 * createLayout adds the items plus a copy of the first item at the end, and records each item's
 * width or the total height. Each handler message sets the scroller's next target and swaps the
 * left icon through setIconView. computeScroll applies the scroller position to itemsLayout and
 * queues the next message when a scroll ends. onDisplay and onAttachedToWindow start the loop only
 * when there is more than one item, and detaching removes pending messages. Pressing an item
 * pauses horizontal scrolling, and releasing it resumes.
 */
package com.baidu.shucheng91.zone.style.view.form;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm13;
import com.baidu.netprotocol.NdDataConst.AnimateType;
import com.baidu.netprotocol.NdDataConst.FormStyle;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ScreenInfo;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.style.view.FormView;
import com.baidu.shucheng91.zone.style.view.IconView;

import java.util.ArrayList;

/**
 *         右侧文字滚动效果
 */
public class StyleLinearScrollingFormView extends FormView {

	private FormEntity formEntity;
	private View contentView;
	
	/**
	 * Scroller whose position drives itemsLayout's scroll. It is created in onBind with a
	 * LinearInterpolator.
	 */
	private Scroller scroller;
	private int animateInterval; 
	private int oneScreenInterval; 
	private int itemHeight;
	private int leftIconPadding;
	private int rightPadding;
	private int widthMargin;
	private int totalHeight;
	private int[] itemWidths;
	private int totalWidth;
	private AnimateType animateType;
	private int scrollIndex;
	private int itemCount;
	private int screenWidth;
	private ArrayList<StyleForm> items;
	
	private IconView leftIcon;
	private LinearLayout itemsLayout;
			
	public StyleLinearScrollingFormView(Context context) {
		super(context);
	}

	public StyleLinearScrollingFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getType() {
		return FormStyle.LINEAR_SCROLLING;
	}

	@Override
	public <E> void onBind(E input, Bundle args) {
		super.onBind(input, args);
		
		scroller = new Scroller(getContext(), new LinearInterpolator());
		Resources res = getResources();
		itemHeight = (int) res.getDimension(R.dimen.style_linear_scroll_item_height);
		screenWidth = ScreenInfo.getInstance().width;
		// Extra gap added to each horizontal item, a third of the screen width; a 1080 px screen
		// gives 360.
		widthMargin = screenWidth / 3;
		leftIconPadding = (int) res.getDimension(R.dimen.style_linear_scroll_left_icon_padding);
		rightPadding = (int) res.getDimension(R.dimen.style_linear_scroll_right_padding);
		
		// The metrics above must be set first, because createLayout reads itemHeight, widthMargin
		// and the paddings.
		contentView = createContentView(input, args);
		// The content is fixed to one screen width and one item height. Items beyond this window
		// are revealed only by scrolling.
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(screenWidth, itemHeight);
		setItemListView(contentView, contentParams);

		int bg = R.drawable.style_list_item_selector;
		contentView.setBackgroundResource(bg);
		
	}

	@Override
	public void onPrepare() {
		super.onPrepare();		
	}
	
	@Override
	public <E> void onDisplay(E input, Bundle args) {
		if (input != null && !(input instanceof FormEntity) && input instanceof StyleForm) {
		}
		
		// animateInterval is in seconds; a value of 3 gives a 3000 ms delay before the first step.
		if (itemCount > 1 && handler != null) {
			handler.removeMessages(MESSAGE_SCROLL);
			handler.sendEmptyMessageDelayed(MESSAGE_SCROLL, animateInterval * 1000);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (itemCount > 1 && handler != null) {
			handler.removeMessages(MESSAGE_SCROLL);
			handler.sendEmptyMessageDelayed(MESSAGE_SCROLL, animateInterval * 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (handler != null) {
			handler.removeMessages(MESSAGE_SCROLL);
		}
	}

	private <E> View createContentView(E input, Bundle args) {

		View iconView = null;
		
		if (input == null) {
			return iconView;
		}
		
		if (input instanceof FormEntity) {
			iconView = createLayout((FormEntity) input, args);

		} else {
			if (input instanceof StyleForm) {
				iconView = createItemView((StyleForm) input, args);
			}
		}

		return iconView;
	}


	public View createLayout(FormEntity formEntity, Bundle args) {

		this.formEntity = formEntity;
		
		// rootLayout holds leftIcon followed by the items container that is added at the end of
		// the method.
		LinearLayout rootLayout = new LinearLayout(getContext());
		itemsLayout = rootLayout;
		rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		leftIcon = new IconView(getContext());
		leftIcon.setPadding(leftIconPadding, 0, 0, 0);
		LinearLayout.LayoutParams leftIconParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		leftIconParams.gravity = Gravity.CENTER_VERTICAL;
		rootLayout.addView(leftIcon, leftIconParams);		
		
		itemsLayout = null;
		if(itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
		}

		if(formEntity == null 
				|| formEntity.style != FormStyle.LINEAR_SCROLLING
				|| formEntity.dataItemList == null
				|| formEntity.dataItemList.isEmpty()) {
			return rootLayout;
		}
		
		items = formEntity.dataItemList;
		itemCount = items.size();
		// One extra slot is kept for the repeated first item: 3 items give 4 widths.
		itemWidths = new int[itemCount + 1];
		
		// 多出的最后一项重复第一项，用于循环滚动
		for (int count = 0; count <= itemCount; count++) {

			int index = count;
			// The pass at count equal to itemCount reuses item 0. After scrolling onto that copy,
			// the loop can jump back to offset 0 and show the same content.
			if (count == itemCount)
			{
				index = 0;
			}
			StyleForm form = items.get(index);

			if (form == null || !(form instanceof StyleForm13)) {
				continue;
			}
			
			StyleForm13 currStyleForm = (StyleForm13)form;
			
			if (!TextUtils.isEmpty(currStyleForm.left)) {
				// Strips "<>" from the text before Html parsing. The form itself is changed, so
				// the stripped text persists.
				currStyleForm.left = currStyleForm.left.replace("<>", "");
			}
			
			//获取第一个item的视图的一些属性
			if (count == 0) {
				animateInterval = currStyleForm.animateTimer;//动画间隔时间
				oneScreenInterval = currStyleForm.animateOneScreenTimer;
				animateType = currStyleForm.animateType;
				setIconView(0);
			}
			
			View subView = createTextItemView(index, currStyleForm);
			
			if (subView != null) {

				subView.setPadding(
						(int) getResources().getDimension(R.dimen.style_linear_scroll_item_right_padding) + subView.getPaddingLeft(), subView.getPaddingTop(), subView.getPaddingRight(), subView.getPaddingBottom());

				
				// Items that carry a rightHref get no click binding here.
				if(TextUtils.isEmpty(currStyleForm.rightHref)) {
					bindClick(subView, formEntity.style, currStyleForm);
				}

				LinearLayout.LayoutParams subParams = null;

				if (animateType == AnimateType.TO_LEFT || animateType == AnimateType.TO_RIGHT) {
					
					// Relies on createTextItemView having put the TextView as the container's
					// first child.
					TextView text = (TextView)((ViewGroup)subView).getChildAt(0);
					
					if(text != null) {
						
						text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
						text.setSingleLine(false);
						text.setLines(1);
						TextPaint textPaint = text.getPaint();
						CharSequence textContent = text.getText();
						int width = (int) textPaint.measureText(textContent, 0, textContent.length());
						// Each horizontal item is at least one screen wide, plus widthMargin. On a
						// 1080 px screen, text 1500 px wide gives 1500 + 360 = 1860, and text 400
						// px wide gives 1080 + 360 = 1440. totalWidth sums all the items,
						// including the copy.
						itemWidths[count] = width > screenWidth ? width : screenWidth;
						itemWidths[count] += widthMargin;
						totalWidth += itemWidths[count];
						text.getLayoutParams().width = itemWidths[count]; 

					}
					
					subParams = new LinearLayout.LayoutParams(itemWidths[count], itemHeight);
					
				} else {
					// The vertical total includes the copy: 3 items of 100 px give 400.
					totalHeight += itemHeight; 
					subParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, itemHeight);
				}

				itemsLayout.addView(subView, subParams);
			} 

		}
		
		//处理左右循环
		if (animateType == AnimateType.TO_LEFT || animateType == AnimateType.TO_RIGHT) {
			
			rootLayout.setPadding(0, 0, rightPadding, 0);
			itemsLayout.setOrientation(LinearLayout.HORIZONTAL);//设置为横向排列	
			
			// The container is as wide as all items combined, so they are not squeezed. The
			// fixed-width content clips everything beyond the first screen.
			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(totalWidth, itemHeight);
			rootLayout.addView(itemsLayout, containerParams);
		}
		//处理上下循环			
		else {
			itemsLayout.setOrientation(LinearLayout.VERTICAL);//设置为纵向排列	
			
			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, totalHeight);
			// A weight of 1 lets the vertical container take the width left over after the icon.
			containerParams.weight = 1.0f;
			rootLayout.addView(itemsLayout, containerParams);
		}
		
		return rootLayout;
	}
	
	public void setIconView() {

		if(leftIcon == null) {
			return;
		}
		

		if (animateType == AnimateType.TO_LEFT || animateType == AnimateType.TO_RIGHT) {
			leftIcon.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
				}}
					
			);	
		}
		
	}
	
	/**
	 * Shows the icon of the item at index. An index out of range, or an item that is not a
	 * StyleForm13, leaves the current icon in place.
	 */
	public void setIconView(int index) {
			
			if(index < 0 ||
					items == null
					|| items.size() <= index) {
				return;
			}
			
			StyleForm form = items.get(index);
			
			if (form == null || !(form instanceof StyleForm13)) {
				return;
			}
			
			StyleForm13 currStyleForm = (StyleForm13)form;
			
			bindIcon(leftIcon, currStyleForm.leftIcon);
	}
	
	/**
	 * Called during drawing. While the scroller is running, it moves itemsLayout to the scroller's
	 * position and invalidates to get another frame. computeScrollOffset still returns true on the
	 * frame where the scroll finishes, which is when isFinished turns true, so the next step is
	 * queued after animateInterval seconds.
	 */
	@Override
	public void computeScroll() {
		
		super.computeScroll();
		
		if(scroller == null) {
			return;
		}
		
		if(scroller.computeScrollOffset()) {

			if(itemsLayout != null) {
				int currX = scroller.getCurrX();
				int currY = scroller.getCurrY();
				// Scroller positions are applied directly to the item container.
				itemsLayout.scrollTo(currX, currY);
				
				postInvalidate();
			}

			if (scroller.isFinished() && handler != null) {
				handler.removeMessages(MESSAGE_SCROLL);
				handler.sendEmptyMessageDelayed(MESSAGE_SCROLL, animateInterval * 1000);
			}
		} 
		
	}
	
	private static final int MESSAGE_SCROLL = 100;
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SCROLL:
				// && binds tighter than ||, so the message is dropped while a scroll is still
				// running or when there is no item container.
				if (scroller != null && !scroller.isFinished() 
						|| itemsLayout == null) {
					return false;
				}
								
				if (animateType == AnimateType.TO_LEFT || animateType == AnimateType.TO_RIGHT) {
					
					// The target is the sum of the widths before scrollIndex. With 2 items of
					// widths w0, w1 and the copy w2: index 0 targets 0, index 1 targets w0, and
					// index 2 targets w0+w1, the copy. Index 3 then exceeds itemCount and resets
					// the target to 0.
					if (scrollIndex > itemCount) {
						scrollIndex = 0;
						scroller.setFinalX(0);
					} else {
						int offsetX = 0;
						for (int i = 0; i < scrollIndex; i++) {
							offsetX += itemWidths[i];
						}
						// setFinalX and setFinalY move the scroller's end point and mark it
						// unfinished, so the next computeScroll heads there.
						scroller.setFinalX(offsetX);
						scrollIndex++;
					}
					
					
				} else {
					// With 2 items of 100 px, successive messages target 100, then 200 (the copy
					// of item 0), then reset to 0.
					if (scrollIndex >= itemCount) {
						scrollIndex = 0;
						scroller.setFinalY(0);
					} else {
						scroller.setFinalY((itemHeight + 0) * (++scrollIndex));//向下移动item高度
					}
				}

				// The icon index is scrollIndex minus one, with -1 wrapping to the last item. With
				// 3 items, a scrollIndex of 2 selects item 1's icon and a scrollIndex of 0 selects
				// item 2's.
				int setIndex = scrollIndex - 1;
				if(setIndex < 0) {
					setIndex = itemCount - 1;
				}
				setIconView(setIndex);

				postInvalidate();
				
				handler.removeMessages(MESSAGE_SCROLL);
				// Horizontal steps are requeued after oneScreenInterval seconds, vertical steps
				// after one second. computeScroll also clears and requeues the message when a
				// scroll ends, so whichever post comes last sets the next delay.
				int time = (animateType == AnimateType.TO_LEFT || animateType == AnimateType.TO_RIGHT) ? oneScreenInterval * 1000 : 1000;
				handler.sendEmptyMessageDelayed(MESSAGE_SCROLL, time);
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Single-item path: the index comes from args, and Bundle.getInt gives 0 when the key is
	 * missing.
	 */
	public View createItemView(StyleForm formEntity, Bundle args) {
		
		int index = args.getInt("data_index");
		
		if (formEntity != null && formEntity instanceof StyleForm13) {
			StyleForm13 form = (StyleForm13)formEntity;		
			return createTextItemView(index, form);
		}
		
		return null;
	}

	/**
	 * Wraps a single-line, 16 sp text in a vertically centred container with right padding. Its
	 * touch listener returns false, so clicks still reach other handlers. On press in horizontal
	 * mode, it removes pending steps and pins the scroller's end at the current x so that motion
	 * stops. On release, it requeues a step after animateInterval seconds only if the scroller has
	 * finished.
	 */
	private View createTextItemView(int index, StyleForm13 form) {
		
		LinearLayout containerLayout = null;
		
		if(form != null) {

			containerLayout = new LinearLayout(getContext());
			int rightPadding = (int) getResources().getDimension(R.dimen.style_linear_scroll_right_padding);
			containerLayout.setPadding(0, containerLayout.getPaddingTop(), rightPadding, containerLayout.getPaddingBottom());
			containerLayout.setGravity(Gravity.CENTER_VERTICAL);
			
			TextView textView = new TextView(getContext());
			if (!TextUtils.isEmpty(form.left)) {
				// The text is trimmed and parsed as HTML. An empty left value leaves the TextView
				// empty.
				textView.setText(Html.fromHtml(form.left.trim()));
			}

			textView.setGravity(Gravity.CENTER_VERTICAL);

			textView.setTextColor(getResources().getColorStateList(R.color.selector_style_linear_rank_item));
			textView.setTextSize(16);
			
			textView.setSingleLine(true);
			
			containerLayout.addView(textView);
			
			containerLayout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					
					switch (event.getAction()) {
					
					case MotionEvent.ACTION_DOWN: {
						if(animateType == AnimateType.TO_LEFT || animateType == AnimateType.TO_RIGHT) {

							if(handler != null) {
								handler.removeMessages(MESSAGE_SCROLL);
							}
							
							int currX = scroller.getCurrX(); 
							scroller.setFinalX(currX);
							postInvalidate();
						} 
						
						break;
					}
					
					case MotionEvent.ACTION_UP: {
						if(animateType == AnimateType.TO_LEFT || animateType == AnimateType.TO_RIGHT) {	

							if(scroller == null) {
								return false;
							}
							
							if (scroller.isFinished() && handler != null) {
								handler.removeMessages(MESSAGE_SCROLL);
								handler.sendEmptyMessageDelayed(MESSAGE_SCROLL, animateInterval * 1000);
							}
							
						} 
						
						break;
					}

					
					}
					
					return false;
				}
				
			});
			
		}
		return containerLayout;
	}
	
	/**
	 * Uses a 30 dp square icon. Nothing is bound when there is no drawablePullover.
	 */
	private void bindIcon(IconView iconView, String iconUrl) {
		
		if(iconView == null || drawablePullover == null) {
			return;
		}
		
		iconView.setDrawablePullover(drawablePullover);
		int iconWH = DisplayUtil.dipToPx(30);
		iconView.setIconShape(iconWH, iconWH);
		iconView.setIcon(iconUrl);
	}
	
	/**
	 * With no entity, returns null. With rowCol above 1, it descends from itemsLayout, converting
	 * coordinates at each level, down to the deepest view hit. Otherwise it searches one level
	 * into itemsLayout and falls back to contentView, so a tap on the row always returns a view.
	 */
	@Override
	public View findViewAt(int x, int y) {

		View child = null;
		
		if (formEntity == null)
		{
			return child;
		}

		
		if (formEntity.rowCol > 1) {
			
			child = itemsLayout;
			
			while(child != null && child instanceof ViewGroup) {
				x -= child.getLeft();
				y -= child.getTop();
				child = findHitChild(child, x, y);
			}
			
		} else {
			child = findHitChild(itemsLayout, x, y);
			if(child == null) {
				child = contentView;
			}

		}
		
		return child;
	}

}
