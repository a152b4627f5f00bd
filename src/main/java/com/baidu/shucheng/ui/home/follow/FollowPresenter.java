/*
 * Base presenter that loads one user list page by page and keeps its items in step with
 * follow-state broadcasts. Subclasses supply the request URL in loadNextPage and the parsing in
 * parseResponse. The result comes back through PresenterHandler as message 10215 or 10216 and ends
 * in onLoadSuccess or onLoadFailed. The loading flag allows one request at a time and noMoreData
 * stops paging. In the shown subclasses, page advances only in parseResponse.
 */
package com.baidu.shucheng.ui.home.follow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.netprotocol.FollowBean;
import com.baidu.shucheng.ui.common.ResultCallback;
import com.baidu.shucheng.ui.home.HomeActivity;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng.net.model.ApiResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

abstract public class FollowPresenter implements FollowLifecycle{

	protected List<FollowBean> items = new ArrayList<>();

	protected FollowListView view;
	protected String uid;
	protected boolean loading;
	protected boolean noMoreData;
	protected int page = 1;
	private NetRequest requestHelper;
	private PresenterHandler handler;

	/**
	 * Registered in start and removed in stop. Broadcasts without a member uid are ignored, and a
	 * missing status reads as 0.
	 */
	BroadcastReceiver followReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String memberUid = intent.getStringExtra("follow_uid");
			int followStatus = intent.getIntExtra("follow_status", 0);
			if (TextUtils.isEmpty(memberUid)) {
				return;
			}
			updateFollowStatus(memberUid, followStatus);
		}
	};

	FollowPresenter(FollowListView view, String uid) {
		this.view = view;
		this.uid = uid;
		// Handing itself to the view here is how the fragment's presenter field gets set, since
		// the fragment discards the object it constructs.
		view.setPresenter(this);
		requestHelper = new NetRequest();
		handler = new PresenterHandler(this);
	}

	private void onLoadFailed() {
		loading = false;
		view.showError();
		view.hideWaiting();
	}

	private boolean canLoadMore() {
		return !noMoreData && !loading;
	}

	public List<FollowBean> getItems() {
		return items;
	}

	public void loadMoreIfNeeded() {
		if (!canLoadMore()) {
			return;
		}
		loadNextPage();
	}

	/**
	 * With no network, the error view is shown and no request is made. The retry button later goes
	 * through refresh.
	 */
	public void init() {
		if (!NetworkUtils.isNetworkAvailable()) {
			view.showError();
			return;
		}
		view.showLoading();
		loadNextPage();
	}

	public void refresh() {
		view.showLoading();
		loadNextPage();
	}

	@Override
	public void start() {
		LocalBroadcastManager.getInstance(view.getHostActivity()).registerReceiver(followReceiver,
				new IntentFilter("follow_state_change"));
	}

	@Override
	public void stop() {
		LocalBroadcastManager.getInstance(view.getHostActivity()).unregisterReceiver(followReceiver);
	}

	abstract void updateFollowStatus(String memberUid, int followStatus);

	/**
	 * Parsing appends to items before onDataLoaded refreshes the adapter. An unparsable response
	 * still clears loading and shows the list.
	 */
	private void onLoadSuccess(String result) {
		parseResponse(result);
		view.onDataLoaded();
		loading = false;
	}

	abstract void parseResponse(String result);

	protected void requestPage(String url, int successCode, int failCode) {
		requestHelper.request(NetRequest.RequestType.ACT, 7001,
				url, ApiResponse.class, null, null,
				new ResultCallback(handler, successCode, failCode), true);
	}

	static class PresenterHandler extends Handler {

		/**
		 * Held weakly so a pending response does not keep a discarded presenter alive. Once the
		 * presenter is collected, replies are dropped.
		 */
		private WeakReference<FollowPresenter> presenterRef;

		PresenterHandler(FollowPresenter presenter) {
			this.presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void handleMessage(Message msg) {
			FollowPresenter presenter = presenterRef.get();
			if (presenter == null) {
				return;
			}
			switch (msg.what) {
				case 10215:
					presenter.onLoadSuccess((String)msg.obj);
					break;
				case 10216:
					presenter.onLoadFailed();
					break;
				default:
					break;
			}
		}
	}

	public void openProfile(FollowBean followBean) {
		if (followBean == null) {
			return;
		}
		HomeActivity.launchWithUid(view.getHostActivity(), followBean.getMemberUid());
	}
}
