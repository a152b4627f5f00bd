package com.baidu.shucheng91.common.view;

/**
 * Hears a tap on a TabGroup's tab that is already selected (in either of the callers' forms).
 */
public interface TabClickAgainListener {

    default void onClickAgain(int tabIndex, TabGroup tabGroup) {
    }

    default void onTabClick(TabItem tabItem, int index) {
    }
}
