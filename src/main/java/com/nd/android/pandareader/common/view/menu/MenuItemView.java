/*
 * A frame view for one menu entry that shows its MenuItemData as a label with an optional icon.
 * Clicks go to a single stored listener instead of the standard click handling. Both a D-pad
 * center release and a touch release near the view call that listener. refresh redraws the icon
 * and text from the data.
 */
package com.nd.android.pandareader.common.view.menu;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuItemView extends FrameLayout {
	private TextView 		labelView;
	private MenuItemData 	itemData;
	// 按键侦听事件
	private OnClickListener clickListener;
	// 图标排列方向（竖直时图标位于文字上方）
	private int 			iconSide;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean retValue = false;
		// Handle special keys
		switch(event.getKeyCode()) {
		// The center key is consumed on both down and up, but the listener runs only on up, so one
		// press gives one click. This path expects a listener to have been set.
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (event.getAction() == KeyEvent.ACTION_UP) {
				clickListener.onClick(this);
			}
			retValue = true;
			break;
		default:
			retValue = super.dispatchKeyEvent(event);
			break;
		}
		return retValue;
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean retValue = super.dispatchTouchEvent(ev);
		
		if (clickListener != null) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// The touch is first dispatched normally, and a release within 5 pixels outside
				// the edges still counts. For a 100-wide view, x from -4 to 104 counts.
				if (ev.getX() > -5 && ev.getX() < this.getWidth() + 5 
				 && ev.getY() > -5 && ev.getY() < this.getHeight() + 5) {
					clickListener.onClick(this);
				}
			}
		}
		return retValue;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = super.onKeyDown(keyCode, event);
		
		return retValue;
	}


	public final void refresh() {
		// Resource ids of 0 or less mean no icon or text, which leaves the label's current icon or
		// text unchanged.
		if (itemData.getIconResId() > 0) {
			Resources res = this.getContext().getResources();
			Drawable item = res.getDrawable(itemData.getIconResId());
			
			// In vertical mode the icon sits above the text at 50x40. Otherwise it sits to the
			// left at 75x40, with 3 pixels of padding between icon and text.
			if (iconSide == LinearLayout.VERTICAL) {
				item.setBounds(0, 0, 50, 40);
				labelView.setCompoundDrawables(null, item, null, null);
			} else {
				
				item.setBounds(0, 0, 75, 40);
				labelView.setCompoundDrawables(item, null, null, null);
			}
			
			labelView.setCompoundDrawablePadding(3);
		}
		
		if (itemData.getTextResId() > 0) {
			labelView.setText(itemData.getTextResId());
		}
	}
	
	public final MenuItemData getItemData() {
		return this.itemData;
	}

	/**
	 * The listener is stored without calling super, so View's own click handling is never
	 * registered. Clicks arrive only through the two dispatch methods above.
	 */
	@Override
	public void setOnClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	protected MenuItemView() {
		super(null);
	}
}
