package com.nd.android.pandareader.common.view.menu;

/**
 * What an {@link AgileMenu} asks when one of its items is clicked: nonzero when the item changed
 * and must be drawn again.
 */
public interface MenuModel {

	int handleClick();
}
