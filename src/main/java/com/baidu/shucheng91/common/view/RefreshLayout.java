/*
 * A RefreshGroup subclass that adds nothing of its own: each constructor chains to the
 * three-argument form, which then calls an empty init hook.
 */
package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 刷新视图：包裹需要刷新的列表内容
 * <br>
 * 通过{@link RefreshLayout#setOnHeaderViewRefreshListener(HeaderRefreshListener)
 * setOnHeaderViewRefreshListener}设置刷新监听器
 */
public class RefreshLayout extends RefreshGroup {

	public RefreshLayout(Context context) {
		this(context, null);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initLayout();
	}

	/**
	 * 初始化视图
	 */
	private void initLayout() {

	}

}
