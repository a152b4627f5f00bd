/*
 * Stacks up to three full-size children in one frame (an error page with a retry control, a
 * progress page and an optional content view) and lets callers toggle each one by its visibility.
 * The constructor inflates the retry and progress pages, and both start invisible. setContentView
 * adds the content once and then raises the two pages above it, so either covers the content when
 * shown. A tap on the retry control goes through RefreshClickListener to the registered
 * DispatcherListener's onRefresh, and is dropped if none is set. Showing one page never hides
 * another, so callers choose the combination.
 */
package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.shucheng91.R;

/**
 * 内容的刷新分发视图
 * 
 * 根据该视图的状态来分发自身内容的显示状况
 * <ul>
 * <li>1. 分发错误页</li>
 * <li>进度页</li>
 * <li>2. 显示目标内容</li>
 * </ul>
 */
public class RefreshDispatcher extends FrameLayout {

	/* 事件监听器 */
	private OnClickListener clickListener = new RefreshClickListener(this); // 点击监听器
	/**
	 * RefreshClickListener reads this field at tap time, so a listener set after construction
	 * still gets taps. While it is null, retry taps are ignored.
	 */
	DispatcherListener dispatcherListener; // 分发监听器

	/* 界面控制器 */
	private View topView; // 重试界面
	private View progressView; // 进度界面
	private View contentView; // 目标内容

	private ImageView progressImage; // 进度提示

	public RefreshDispatcher(Context context) {
		this(context, null);
	}

	public RefreshDispatcher(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Every constructor ends here. The retry page is added before the progress page, so with no
	 * content set the progress page draws above the retry page.
	 */
	public RefreshDispatcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes();
		initViews();
	}

	private void initAttributes() {
	}

	private void initViews() {
		initTopView();
		initProgressView();
	}

	/**
	 * 初始化重试视图
	 */
	private void initTopView() {
		topView = View.inflate(getContext(), R.layout.load_error_layout, null);
		// Making the whole error page clickable lets it consume taps that miss the retry control,
		// so they do not reach the views beneath it.
		topView.setClickable(true);
		topView.setVisibility(View.INVISIBLE);
		topView.findViewById(R.id.tap_retry).setOnClickListener(clickListener);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(topView, lp);
	}

	/**
	 * 初始化进度视图
	 */
	private void initProgressView() {
		progressView = View.inflate(getContext(), R.layout.book_list_loader_bar,
				null);
		progressView.setVisibility(View.INVISIBLE);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(progressView, lp);

		progressImage = (ImageView) progressView
				.findViewById(R.id.read_loader_png);
	}

	/**
	 * 设置事件分发监听器
	 * 
	 * @param dispatcherListener
	 */
	public void setOnDispatcherListener(DispatcherListener dispatcherListener) {
		this.dispatcherListener = dispatcherListener;
	}

	/**
	 * 显示进度视图
	 * 
	 * @param animation
	 *            未使用
	 */
	public void showProgress(boolean animation) {
		progressView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏进度视图
	 */
	public void hideProgress() {
		progressView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示重试视图
	 */
	public void showTopView() {
		topView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏重试视图
	 */
	public void hideTopView() {
		topView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置目标隐藏内容
	 * 
	 * @param contentView
	 *            隐藏的目标内容
	 */
	public void setContentView(View contentView) {
		// Only the first non-null view is taken. Later calls, including calls with null, are
		// ignored, so the content cannot be replaced or removed here.
		if (null == this.contentView && null != contentView) {
			this.contentView = contentView;
			this.contentView.setVisibility(View.INVISIBLE);
			addView(this.contentView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			// Adding the content put it on top of the z-order. These two calls restore the order
			// content, then retry page, then progress page on top.
			bringChildToFront(topView);
			bringChildToFront(progressView);
		}
	}

	/**
	 * 目标内容是否处于显示状态
	 * 
	 * @return
	 */
	public boolean isContentShowing() {
		// Returns false before any content has been set.
		return null != contentView
				&& View.VISIBLE == contentView.getVisibility();
	}

	/**
	 * 显示目标内容
	 */
	public void showContent() {
		if (null != contentView) {
			contentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏目标内容
	 */
	public void hideContent() {
		if (null != contentView) {
			contentView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Passes a retry tap to the dispatcher's listener.
	 */
	static class RefreshClickListener implements OnClickListener {
		private final RefreshDispatcher dispatcher;

		RefreshClickListener(RefreshDispatcher dispatcher) {
			this.dispatcher = dispatcher;
		}

		@Override
		public void onClick(View v) {
			// With no DispatcherListener registered, the tap does nothing.
			if (dispatcher.dispatcherListener != null) {
				dispatcher.dispatcherListener.onRefresh();
			}
		}
	}
}
