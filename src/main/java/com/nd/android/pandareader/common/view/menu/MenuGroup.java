/*
 * A linear layout that is always horizontal and also records that orientation in its own field.
 */
package com.nd.android.pandareader.common.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MenuGroup extends LinearLayout {
	private int orientation;
	
	
	/**
	 * This is the constructor used for XML inflation. Setting the orientation after super replaces
	 * any orientation given in the attributes.
	 */
	public MenuGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(LinearLayout.HORIZONTAL);
		this.orientation = LinearLayout.HORIZONTAL;
	}
}
