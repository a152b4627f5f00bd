/*
 * Loads the fans list of uid in pages of 20 and applies follow-state broadcasts to the loaded
 * rows.
 */
package com.baidu.shucheng.ui.home.follow;

import android.text.TextUtils;

import com.baidu.netprotocol.FansBean;
import com.baidu.netprotocol.FollowBean;
import com.baidu.shucheng91.common.UrlBuilder;

public class FansPresenter extends FollowPresenter {

	public FansPresenter(FollowListView view, String uid) {
		super(view, uid);
	}

	@Override
	void updateFollowStatus(String memberUid, int followStatus) {
		if (items == null) {
			return;
		}
		// When the broadcast member is the viewed uid itself, the list is cleared and reloaded
		// from page 1. Otherwise only the first matching row gets the new status. Both page and
		// noMoreData are reset, or loadMoreIfNeeded would skip the request.
		if (!TextUtils.isEmpty(uid) && TextUtils.equals(memberUid, uid)) {
			//	reload data
			items.clear();
			page = 1;
			noMoreData = false;
			view.refreshList();
			view.showLoading();
			loadMoreIfNeeded();
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			FollowBean followBean = items.get(i);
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
		requestPage(UrlBuilder.getFansUrl(uid, page, 20),
				10215,
				10216);
	}

	@Override
	void parseResponse(String result) {
		FansBean fans = FansBean.getIns(result);
		if (fans == null) {
			return;
		}
		// With a count of 45, page 1 gives 20 >= 45 (false), page 2 gives 40 >= 45 (false), and
		// page 3 gives 60 >= 45 (true), so paging stops after three requests.
		noMoreData = page * 20 >= fans.getCount();
		page += 1;
		if (fans != null && fans.getFansList() != null) {
			getItems().addAll(fans.getFansList());
		}
	}

}
