/*
 * Following tab: creates a FollowingPresenter for the uid passed in the arguments and supplies the
 * following empty-list text.
 */
package com.baidu.shucheng.ui.home.follow;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.shucheng91.R;

public class FollowingFragment extends BaseFollowFragment {

	public static BaseFollowFragment newInstance(String uid) {
		BaseFollowFragment fragment = new FollowingFragment();
		// An empty or null uid leaves the arguments unset, so the presenter receives a null uid.
		if (!TextUtils.isEmpty(uid)) {
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	void initPresenter() {
		new FollowingPresenter(this, getArguments() == null ? null : getArguments().getString("uid"));
	}

	@Override
	int getEmptyTextResId() {
		return R.string.zy;
	}
}
