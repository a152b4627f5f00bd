/*
 * A linear layout that acts as the click listener for menu item views. A click on a MenuItemView,
 * when a model is set, asks the model to handle it.
 */
package com.nd.android.pandareader.common.view.menu;

import android.view.View;
import android.widget.LinearLayout;

import com.nd.android.pandareader.util.AppUtils;

public class AgileMenu extends LinearLayout implements View.OnClickListener{
	private static final String TAG = AppUtils.getTag(AgileMenu.class);
	private MenuModel menuController;
	
	
	@Override
	public void onClick(View v) {
		if (menuController != null && v instanceof MenuItemView) {
			MenuItemView itemView = (MenuItemView)v;
			itemView.getId();
			itemView.getItemData();
			// A non-zero result redraws the item's icon and text. Clicks on other views, or clicks
			// with no model, are ignored.
			if (menuController.handleClick() != 0) {
				itemView.refresh();
			}
		}
	}

	protected AgileMenu() {
		super(null);
	}
}
