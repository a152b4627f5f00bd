package com.baidu.shucheng.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng.ui.view.linearlayout.TabContainer;
import com.baidu.shucheng91.R;
import com.baidu.wx.pagerlib.viewpager.ViewPagerCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's content: a pager of the app's tabs with the tab bar under it.
 */
public class HomeFragment extends BaseFragment {

    private final List<Fragment> tabs = new ArrayList<>();
    private final List<Integer> tabLabels = new ArrayList<>();
    private ViewPagerCompat viewPager;
    private TabContainer tabContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        viewPager = (ViewPagerCompat) root.findViewById(R.id.home_pager);
        tabContainer = (TabContainer) root.findViewById(R.id.home_tabs);
        createTabs();
        for (int label : tabLabels) {
            TextView tab = (TextView) inflater.inflate(R.layout.home_tab, tabContainer, false);
            tab.setText(label);
            tabContainer.addView(tab);
        }
        viewPager.setOffscreenPageLimit(Math.max(1, tabs.size()));
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position);
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPagerCompat.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabContainer.selectTab(position);
            }
        });
        tabContainer.setOnTabSelectedListener(new TabContainer.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                viewPager.setCurrentItem(index, false);
            }
        });
        tabContainer.selectTab(0);
        return root;
    }

    /** Each part's tab joins here, in the order of the tab bar. */
    private void createTabs() {
    }

    private void addTab(int label, Fragment fragment) {
        tabLabels.add(label);
        tabs.add(fragment);
    }

    public ViewPagerCompat getViewPager() {
        return viewPager;
    }

    public TabContainer getTabContainer() {
        return tabContainer;
    }

    /** Shows the tab at this index. */
    public void showTab(int index) {
        if (viewPager != null && index < tabs.size()) {
            viewPager.setCurrentItem(index, false);
            tabContainer.selectTab(index);
        }
    }

    private Fragment currentTab() {
        return viewPager == null || tabs.isEmpty() ? null : tabs.get(viewPager.getCurrentItem());
    }

    /** Hands a key to the tab on show. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment current = currentTab();
        return current instanceof BaseFragment && ((BaseFragment) current).onKeyDown(keyCode, event);
    }
}
