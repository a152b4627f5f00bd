/*
 * Fans tab: creates a FansPresenter for the uid passed in the arguments and supplies the fans
 * empty-list text.
 */
package com.baidu.shucheng.ui.home.follow;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.shucheng91.R;

public class FansFragment extends BaseFollowFragment {

	public static BaseFollowFragment newInstance(String uid) {
		BaseFollowFragment fragment = new FansFragment();
		// An empty or null uid leaves the arguments unset, so initPresenter passes a null uid.
		if (!TextUtils.isEmpty(uid)) {
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	void initPresenter() {
		new FansPresenter(this, getArguments() == null ? null :getArguments().getString("uid"));
	}

	@Override
	int getEmptyTextResId() {
		return R.string.kc;
	}
}
