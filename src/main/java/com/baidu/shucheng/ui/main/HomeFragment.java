/*
 * Builds the main screen's paged tabs and keeps the pager and the tab bar on the same index in
 * both directions. The tab fragments and their labels are made once per fragment instance and kept
 * in two parallel lists, so a recreated view reuses the same fragments. An edit bar for the
 * shelf's selected books replaces the tab bar while editing, its buttons enabled from the current
 * selection count. Other screens ask which tab is showing through currentTab, and key presses are
 * passed to the tab shown.
 */
package com.baidu.shucheng.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.BookshelfHelper;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.move.MoveActivity;

import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng.ui.view.linearlayout.TabContainer;
import com.baidu.shucheng91.R;
import com.baidu.wx.pagerlib.viewpager.ViewPagerCompat;

import app.welfare.sign.WelfareSignFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's content: a pager of the app's tabs with the tab bar under it.
 */
public class HomeFragment extends BaseFragment {

    /**
     * tabs and tabLabels are filled together by addTab, so index i of one matches index i of the
     * other and the pager position.
     */
    private final List<Fragment> tabs = new ArrayList<>();
    private final List<Integer> tabLabels = new ArrayList<>();
    private ViewPagerCompat viewPager;
    private TabContainer tabContainer;
    private View editBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        viewPager = (ViewPagerCompat) root.findViewById(R.id.home_pager);
        tabContainer = (TabContainer) root.findViewById(R.id.home_tabs);
        editBar = root.findViewById(R.id.home_edit_bar);
        root.findViewById(R.id.home_edit_delete).setOnClickListener(v -> {
            if (getShelfFragment() != null) {
                getShelfFragment().deleteSelected();
            }
        });
        // Moving works on the manager's selected files; with none selected the tap does nothing.
        root.findViewById(R.id.home_edit_move).setOnClickListener(v -> {
            if (!BookshelfManager.getInstance().getSelectedFiles().isEmpty()) {
                MoveActivity.start(v.getContext(), BookshelfConfig.ROOT_PATH);
            }
        });
        root.findViewById(R.id.home_edit_cover).setOnClickListener(v -> {
            if (getShelfFragment() != null) {
                getShelfFragment().openUpdateCover();
            }
        });
        // Only the first selected file is opened; refreshEditBar enables this button only when
        // exactly one is selected.
        root.findViewById(R.id.home_edit_detail).setOnClickListener(v -> {
            List<File> selected = BookshelfManager.getInstance().getSelectedFiles();
            if (getShelfFragment() != null && !selected.isEmpty()) {
                getShelfFragment().importBookFile(selected.get(0).getAbsolutePath());
            }
        });
        // On a recreated view the existing fragments are kept instead of building new ones for the
        // same tabs.
        if (tabs.isEmpty()) {
            createTabs();
        }
        // Tab views are added in label order, so tab index i matches pager page i.
        for (int label : tabLabels) {
            TextView tab = (TextView) inflater.inflate(R.layout.home_tab, tabContainer, false);
            tab.setText(label);
            tabContainer.addView(tab);
        }
        // A limit equal to the tab count keeps every page alive when off screen; the minimum of 1
        // covers an empty list.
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
        // Swiping updates the tab bar, and the user center is told each time its page comes into
        // view.
        viewPager.addOnPageChangeListener(new ViewPagerCompat.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabContainer.selectTab(position);
                if (tabs.get(position) instanceof UserCenterFragment) {
                    ((UserCenterFragment) tabs.get(position)).onPageShow();
                }
            }
        });
        tabContainer.setOnTabSelectedListener(new TabContainer.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                // Tapping a tab jumps straight to its page without the swipe animation.
                viewPager.setCurrentItem(index, false);
            }
        });
        // The first tab starts selected to match the pager's initial page 0.
        tabContainer.selectTab(0);
        return root;
    }

    /**
     * Each part's tab joins here, in the order of the tab bar. The shelf's arguments come with the
     * screen's intent ("need_show_guide", "h5_book_id").
     */
    private void createTabs() {
        // Without an activity or intent the shelf gets no guide and no book id.
        boolean needShowGuide = false;
        String h5BookId = null;
        if (getActivity() != null && getActivity().getIntent() != null) {
            needShowGuide = getActivity().getIntent().getBooleanExtra("need_show_guide", false);
            h5BookId = getActivity().getIntent().getStringExtra("h5_book_id");
        }
        addTab(R.string.home_tab_shelf, BookShelfFragment.newInstance(needShowGuide, h5BookId));
        addTab(R.string.store_tab, BookStoreFragment.newInstance());
        addTab(R.string.home_tab_welfare, WelfareSignFragment.newInstance());
        addTab(R.string.home_tab_ucenter, UserCenterFragment.newInstance());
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
        // Does nothing before the view exists or for an index past the last tab.
        if (viewPager != null && index < tabs.size()) {
            viewPager.setCurrentItem(index, false);
            tabContainer.selectTab(index);
        }
    }

    /** The shelf tab, or null before the tabs are made. */
    public BookShelfFragment getShelfFragment() {
        // Finds the first shelf fragment among the tabs.
        for (Fragment tab : tabs) {
            if (tab instanceof BookShelfFragment) {
                return (BookShelfFragment) tab;
            }
        }
        return null;
    }

    public boolean isShelfShowing() {
        return currentTab() instanceof BookShelfFragment;
    }

    public boolean isWelfareShowing() {
        return currentTab() instanceof WelfareSignFragment;
    }

    /** After a change made elsewhere (a gift put books on the shelf): the shelf shows it. */
    public void refresh() {
        BookshelfHelper.refresh();
    }

    public boolean isUserCenterShowing() {
        return currentTab() instanceof UserCenterFragment;
    }

    /** The "me" tab is showing (the older PersonalFragment's name). */
    public boolean isPersonalTabShown() {
        return isUserCenterShowing() || currentTab() instanceof PersonalFragment;
    }

    /** The shelf's edit bar takes the tab bar's place while the shelf is edited. */
    public void showEditBar() {
        // Before the view is created there is no edit bar, so nothing changes.
        if (editBar != null) {
            editBar.setVisibility(View.VISIBLE);
            tabContainer.setVisibility(View.INVISIBLE);
            refreshEditBar();
        }
    }

    public void hideEditBar() {
        if (editBar != null) {
            editBar.setVisibility(View.GONE);
            tabContainer.setVisibility(View.VISIBLE);
        }
    }

    /** The actions work on the picked books: none picked, none works; the details show one book. */
    public void refreshEditBar() {
        if (editBar == null) {
            return;
        }
        // The count is read on each call, so this must be called again after the selection
        // changes.
        int count = BookshelfManager.getInstance().getSelectedFiles().size();
        editBar.findViewById(R.id.home_edit_delete).setEnabled(count > 0);
        editBar.findViewById(R.id.home_edit_move).setEnabled(count > 0);
        editBar.findViewById(R.id.home_edit_cover).setEnabled(count > 0);
        editBar.findViewById(R.id.home_edit_detail).setEnabled(count == 1);
    }

    /** While the shelf's side menu is open the tab bar steps aside. */
    public void onSideMenuOpen(boolean animate) {
        if (tabContainer != null) {
            tabContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void onSideMenuClose(boolean animate) {
        // The tab bar comes back only if the edit bar is not showing, so closing the menu during
        // editing keeps the edit bar in its place.
        if (tabContainer != null && (editBar == null || editBar.getVisibility() != View.VISIBLE)) {
            tabContainer.setVisibility(View.VISIBLE);
        }
    }

    private Fragment currentTab() {
        // Null when there is no view yet or no tabs; otherwise the tab at the pager's current
        // page.
        return viewPager == null || tabs.isEmpty() ? null : tabs.get(viewPager.getCurrentItem());
    }

    /** Hands a key to the tab on show. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment current = currentTab();
        // False when the shown tab is not a BaseFragment or does not consume the key, so the
        // activity handles it.
        return current instanceof BaseFragment && ((BaseFragment) current).onKeyDown(keyCode, event);
    }
}
