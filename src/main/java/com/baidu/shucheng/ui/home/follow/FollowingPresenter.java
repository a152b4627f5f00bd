/*
 * Loads the list from getFollowsUrl for uid in pages of 20 and applies follow-state broadcasts to
 * it.
 */
package com.baidu.shucheng.ui.home.follow;

import android.text.TextUtils;

import com.baidu.netprotocol.FollowBean;
import com.baidu.netprotocol.FollowsBean;
import com.baidu.shucheng91.common.UrlBuilder;

public class FollowingPresenter extends FollowPresenter {

	public FollowingPresenter(FollowListView view, String uid) {
		super(view, uid);
	}

	@Override
	void updateFollowStatus(String memberUid, int followStatus) {
		if (items == null) {
			return;
		}
		//	no uid given: reload the whole list
		if (TextUtils.isEmpty(uid)) {
			// Clearing resets paging so the reload starts from page 1. noMoreData must be cleared
			// too, or loadMoreIfNeeded would skip the request.
			items.clear();
			page = 1;
			noMoreData = false;
			view.refreshList();
			view.showLoading();
			loadMoreIfNeeded();
			return;
		}
		//	update the status of the matching member
		for (FollowBean followBean : items) {
			if (TextUtils.equals(followBean.getMemberUid(), memberUid)) {
				followBean.setFollowStatus(followStatus);
				view.refreshList();
				break;
			}
		}
	}

	@Override
	public void loadNextPage() {
		if (loading) {
			return;
		}
		loading = true;
		requestPage(UrlBuilder.getFollowsUrl(uid, page, 20),
				10215,
				10216);
	}

	@Override
	void parseResponse(String result) {
		FollowsBean follows = FollowsBean.getIns(result);
		if (follows == null) {
			return;
		}
		// With a count of 20, page 1 gives 20 >= 20, so noMoreData is set after the first page and
		// no second request is made.
		noMoreData = page * 20 >= follows.getCount();
		page += 1;
		if (follows != null && follows.getFollowList() != null) {
			getItems().addAll(follows.getFollowList());
		}
	}

}
