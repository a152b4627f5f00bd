package com.nd.android.pandareader.common.view.menu;

/**
 * The icon and text of a {@link MenuItemView}; ids of zero or below mean none.
 */
public class MenuItemData {
	private int iconResId;
	private int textResId;

	public MenuItemData(int iconResId, int textResId) {
		this.iconResId = iconResId;
		this.textResId = textResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public int getTextResId() {
		return textResId;
	}
}
