package com.baidu.shucheng91.menu;

/** What an older reader menu tells its owner; the menus that take one call nothing on it. */
public interface MenuListener {
}
