package com.baidu.shucheng91.menu;

/**
 * A navigation event of the reader that its pop-up menus are told about.
 */
public class PageNavigator {
}
