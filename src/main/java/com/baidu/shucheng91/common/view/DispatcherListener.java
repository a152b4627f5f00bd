package com.baidu.shucheng91.common.view;

/**
 * Told when the user taps retry on a {@link RefreshDispatcher}'s error page.
 */
public interface DispatcherListener {

	void onRefresh();
}
