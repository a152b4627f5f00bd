/*
 * Shows one paged list of FollowBean entries and switches between a loading view, the list or its
 * empty view, and an error view that is inflated on first use. onViewCreated builds the presenter
 * through the subclass's initPresenter, whose constructor hands itself back through setPresenter.
 * It then binds the list to the presenter's item list and starts loading. The presenter drives the
 * screen through showLoading, onDataLoaded, showError and hideWaiting, while follow-button work
 * goes to the FollowItemController supplied through setItemController.
 */
package com.baidu.shucheng.ui.home.follow;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netprotocol.FollowBean;
import com.baidu.shucheng.ui.home.FollowItemController;
import com.baidu.shucheng.ui.home.FollowItemListener;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.nd.android.pandareaderlib.util.Logger;

abstract public class BaseFollowFragment extends BaseFragment implements FollowListView<FollowPresenter>,
		View.OnClickListener, FollowItemListener<FollowBean> {

	private ListView listView;
	private FollowAdapter adapter;
	private ViewGroup rootView;
	private FollowPresenter presenter;
	private FollowItemController itemController;
	private View errorView;
	private Button retryButton;
	private View loadingView;
	private View emptyView;

	/**
	 * The adapter and the item controller both get the presenter's own list object, so items the
	 * presenter appends or clears appear after notifyDataSetChanged. Both presenter and
	 * itemController must already be set when this runs.
	 */
	private void initList() {
		listView = rootView.findViewById(R.id.a40);
		listView.setEmptyView(createEmptyView());
		itemController.setItems(presenter.getItems());
		adapter = new FollowAdapter(getBaseActivity(), presenter.getItems());
		listView.setAdapter(adapter);
		loadingView = rootView.findViewById(R.id.ia);
	}

	private View createEmptyView() {
		emptyView = rootView.findViewById(R.id.xo);
		TextView emptyText = emptyView.findViewById(R.id.xq);
		emptyText.setText(getEmptyTextResId());
		return emptyView;
	}

	/**
	 * Inflates the error stub once. If inflation throws, the exception is logged and errorView
	 * stays null, so showError returns without changing any visibility.
	 */
	private void initErrorView() {
		ViewStub errorStub = (ViewStub) rootView.findViewById(R.id.iq);
		try {
			errorView = errorStub.inflate();
			retryButton = errorView.findViewById(R.id.azs);
			retryButton.setOnClickListener(this);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	@Override
	public void showLoading() {
		showWaiting(0);
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFollowClick(FollowBean followBean) {
		itemController.onFollowClick(followBean);
	}

	@Override
	public void showError() {
		if (errorView == null) {
			initErrorView();
		}
		if (errorView == null) {
			return;
		}
		listView.setVisibility(View.INVISIBLE);
		errorView.setVisibility(View.VISIBLE);
		retryButton.setEnabled(true);
	}

	@Override
	public void hideWaiting() {
		super.hideWaiting();
		listView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public FragmentActivity getHostActivity() {
		return super.getHostActivity();
	}

	@Override
	public void onDataLoaded() {
		hideWaiting();
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
		listView.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemChanged(int position) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		// Clicks within 200 ms of the previous accepted one are dropped. Retry goes through
		// presenter.refresh, which asks for the same page again because page only advances after a
		// successful parse.
		if (!Utils.checkClickInterval(200)) {
			return;
		}
		if (view.getId() == R.id.azs) {
			presenter.refresh();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.g2, container, false);
	}

	@Override
	public void onDestroy() {
		presenter.stop();
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = (ViewGroup) view;
		new FollowEventBinder(this);
		// A presenter left from an earlier view creation is stopped first, so its broadcast
		// receiver does not stay registered next to the new one.
		if (presenter != null) {
			presenter.stop();
		}
		initPresenter();
		// initList must follow initPresenter because it reads presenter.getItems. init and start
		// come last, so the first request runs with the adapter already in place.
		initList();
		presenter.init();
		presenter.start();
	}

	@Override
	public void onRefresh() {
		// Called from the host activity when the adapter binds its last row. loadMoreIfNeeded
		// ignores it while a page is loading or after the last page.
		presenter.loadMoreIfNeeded();
	}

	@Override
	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setPresenter(FollowPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void openProfile(FollowBean followBean) {
		presenter.openProfile(followBean);
	}

	@Override
	public void setItemController(FollowItemController listener) {
		this.itemController = listener;
	}

	@Override
	public void updateFollowButton(Button button, int status) {
		itemController.updateFollowButton(button, status);
	}

	abstract int getEmptyTextResId();

	abstract void initPresenter();
}
