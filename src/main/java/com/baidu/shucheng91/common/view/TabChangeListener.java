package com.baidu.shucheng91.common.view;

/**
 * Hears a TabGroup's selection change. Callers know it in two forms; the group calls both and a
 * listener overrides the one it uses.
 */
public interface TabChangeListener {

    default void onTabChanged(int newIndex, int previousIndex, TabGroup sender) {
    }

    default void onTabChange(TabItem tabItem, int index) {
    }
}
