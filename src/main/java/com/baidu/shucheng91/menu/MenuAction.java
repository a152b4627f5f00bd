package com.baidu.shucheng91.menu;

/** An action the reading screen passes on to its open menu (BasePopupMenu.onMenuAction). */
public class MenuAction {
}
