/*
 * Hosts a two-page pager under a title bar: page 0 shows MyFavoriteFragment and page 1 shows
 * CloudFragment. Tab labels come from the same titles array that sets the page count. The adapter
 * records whichever fragment the pager makes primary, and the activity forwards key presses and
 * activity results to that fragment, so only the visible page sees them. Page selections and the
 * search button report to CloudStatistics. The left title button finishes the activity and the
 * right one opens CloudSearchActivity.
 */
package com.baidu.shucheng.ui.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.shucheng.ui.cloud.home.CloudFragment;
import com.baidu.shucheng.ui.cloud.search.CloudSearchActivity;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng91.favorite.MyFavoriteFragment;
import com.baidu.shucheng91.util.UrlUtil;
import com.baidu.wx.pagerlib.PagerSlidingTabStrip;
import com.baidu.wx.pagerlib.adapter.BaseFragmentPagerAdapter;
import com.baidu.wx.pagerlib.viewpager.ViewPagerCompat;
import com.nd.android.pandareader.R;

public class CloudActivity extends CloudBaseActivity implements View.OnClickListener {

    private CloudPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud);

        // initViews must run after setContentView, since every view it touches is looked up by id
        // in that layout.
        initViews();
    }

    private void initViews() {
        // 顶部
        initTitleBar();
        // 下部
        initTabs();
    }

    private void initTitleBar() {
        findViewById(R.id.left_view).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(android.support.compat.R.id.title);
        titleTv.setText(R.string.cloud_title);
        ((ImageButton) findViewById(R.id.right_view)).setOnClickListener(this);
    }

    /**
     * 初始化 tabs
     */
    private void initTabs() {

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.cloud_tab);
        ViewPagerCompat pager = (ViewPagerCompat) findViewById(R.id.cloud_pager);
        // With only two pages, a limit of 2 keeps both fragments attached while switching, so
        // neither page is rebuilt on a tab change.
        pager.setOffscreenPageLimit(2);
        pagerAdapter = new CloudPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The tab strip is bound only after the adapter is set, because it reads its tabs from the
        // pager's adapter.
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Indices match getItem: 0 is the favorites page and 1 the cloud page, and no
                // other index can occur while getCount returns 2.
                if (position == 0) {
                    CloudStatistics.onStoreTabSelected();
                } else if (position == 1) {
                    CloudStatistics.onCloudTabSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, CloudActivity.class));
    }

    @Override
    public void onClick(View v) {
        if (UrlUtil.isClickAllowed(200)) {
            switch (v.getId()) {
                case R.id.left_view:
                    finish();
                    break;
                case R.id.right_view:
                    CloudStatistics.onSearchClick();
                    CloudSearchActivity.start(this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The visible fragment gets the key first; only when it returns false does the event fall
        // through to the default activity handling.
        if (pagerAdapter.currentFragment != null) {
            if (pagerAdapter.currentFragment.onKeyDown(event.getKeyCode(), event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment that is currently primary receives the result; the other page never
        // sees it, even if that page started the request.
        if (pagerAdapter != null && pagerAdapter.currentFragment != null) {
            pagerAdapter.currentFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Pages and custom tab views are both indexed by position into titles, so adding a page means
     * extending titles and getItem together.
     */
    private class CloudPagerAdapter extends BaseFragmentPagerAdapter
            implements PagerSlidingTabStrip.CustomTabProvider {
        private String[] titles = new String[]{getString(R.string.panda_store), getString(R.string.baidu_cloud)};
        /**
         * Set by setPrimaryItem each time the pager settles on a page; it stays null until that
         * first happens, which is why callers check it.
         */
        private BaseFragment currentFragment;

        CloudPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call returns a new fragment instance; positions above 1 get null, which cannot
            // happen while titles has two entries.
            if (position == 0) {
                return MyFavoriteFragment.newInstance();
            } else if (position == 1) {
                return CloudFragment.newInstance();
            }
            return null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The cast requires every page fragment to extend BaseFragment; recording the fragment
            // before the super call keeps currentFragment in step with the pager's primary item.
            currentFragment = (BaseFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public View getCustomTabView(ViewGroup container, int position) {
            // Inflated without a parent; the returned view is attached by the caller, and its
            // label is the title at the same index as the page.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.psts_tab, null, false);
            TextView text = (TextView) view.findViewById(R.id.psts_tab_title);
            text.setText(titles[position]);
            return view;
        }
    }
}
