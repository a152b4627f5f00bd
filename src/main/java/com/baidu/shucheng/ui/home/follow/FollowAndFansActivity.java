/*
 * Hosts two tabs, a FollowingFragment and a FansFragment, both built for the uid from the launch
 * intent. It routes list callbacks to whichever fragment the pager shows. FollowAdapter calls into
 * this activity as FollowHost and DataListener, and each call is passed on to
 * pagerAdapter.currentFragment, which setPrimaryItem keeps current. Before the pager sets a
 * primary item, currentFragment is null and the instanceof checks drop the call.
 */
package com.baidu.shucheng.ui.home.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.netprotocol.FollowBean;
import com.baidu.shucheng.ui.home.DataListener;
import com.baidu.shucheng.ui.home.FollowItemListener;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.util.Utils;
import com.baidu.wx.pagerlib.PagerSlidingTabStrip;
import com.baidu.wx.pagerlib.viewpager.ViewPagerCompat;
import com.baidu.shucheng91.R;
import com.baidu.shucheng.ui.frame.BaseFragment;

public class FollowAndFansActivity extends SlidingBackActivity implements View.OnClickListener, FollowHost,
		DataListener<FollowBean> {

	private ViewPagerCompat viewPager;

	private FollowPagerAdapter pagerAdapter;
	private String uid;
	private int page;

	private void setupViewPager() {
		PagerSlidingTabStrip tabs = findViewById(R.id.ol);
		viewPager = findViewById(R.id.or);
		// A limit of 2 keeps both tabs' fragments alive while the user switches between them.
		viewPager.setOffscreenPageLimit(2);
		pagerAdapter = new FollowPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabs.setViewPager(viewPager);
	}

	private void initBackButton() {
		findViewById(R.id.atd).setOnClickListener(this);
	}

	/**
	 * The "page" extra picks the starting tab: 0 opens the first (following) tab, and any other
	 * value opens the second (fans) tab.
	 */
	private void selectInitialTab() {
		if (page == 0) {
			viewPager.setCurrentItem(0);
		} else {
			viewPager.setCurrentItem(1);
		}
	}

	private void initView() {
		initBackButton();
		setupViewPager();
		selectInitialTab();
	}

	@Override
	public void onFollowClick(FollowBean data) {
		if (pagerAdapter.currentFragment instanceof FollowItemListener) {
			((FollowItemListener) pagerAdapter.currentFragment).onFollowClick(data);
		}
	}

	@Override
	public void onClick(View v) {
		if (!Utils.checkClickInterval(200)) {
			return;
		}
		if (v.getId() == R.id.atd) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dp);
		// A missing uid extra leaves uid null, and the fragments are then created without a uid
		// argument.
		uid = getIntent().getStringExtra("uid");
		page = getIntent().getIntExtra("page", 0);
		initView();
		updateTopViewForFixedHeight(findViewById(R.id.top));
	}

	/**
	 * Reached when the adapter binds its last row. The visible fragment's onRefresh asks its
	 * presenter for the next page.
	 */
	@Override
	public void onLoadMore() {
		if (pagerAdapter.currentFragment instanceof FollowListView) {
			((FollowListView) pagerAdapter.currentFragment).onRefresh();
		}
	}

	/**
	 * Pass page 0 to open on the following tab, or any other value to open on the fans tab.
	 */
	public static void start(Context context, String uid, int page) {
		Intent intent = new Intent(context, FollowAndFansActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("page", page);
		context.startActivity(intent);
	}

	private class FollowPagerAdapter extends com.baidu.wx.pagerlib.adapter.BaseFragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

		private BaseFragment currentFragment;
		/**
		 * The titles array fixes the tab count at two, and each index matches the fragment getItem
		 * builds for it.
		 */
		private String[] titles = {
				getString(R.string.zx),
				getString(R.string.kb)
		};

		FollowPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public View getCustomTabView(ViewGroup viewGroup, int position) {
			View tabIndicator = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.fi, null, false);
			TextView tabTitle = tabIndicator.findViewById(R.id.c8c);
			tabTitle.setText(titles[position]);
			return tabIndicator;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return FollowingFragment.newInstance(uid);
			}
			if (position == 1) {
				return FansFragment.newInstance(uid);
			}
			return FansFragment.newInstance(uid);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Tracks the page the pager now shows, so the callback methods below reach that
			// fragment.
			currentFragment = (BaseFragment) object;
			super.setPrimaryItem(container, position, object);
		}

	}

	@Override
	public void updateFollowButton(Button button, int status) {
		if (pagerAdapter.currentFragment instanceof FollowItemListener) {
			((FollowItemListener) pagerAdapter.currentFragment).updateFollowButton(button, status);
		}
	}

	@Override
	public void openProfile(FollowBean followBean) {
		if (pagerAdapter.currentFragment instanceof FollowListView) {
			((FollowListView) pagerAdapter.currentFragment).openProfile(followBean);
		}
	}
}
