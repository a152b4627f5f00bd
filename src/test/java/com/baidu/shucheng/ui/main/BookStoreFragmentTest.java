/*
 * Checks that the book store page of the main screen shows the tab titles of the home
 * configuration. The test waits for that configuration, builds the main screen and finds the store
 * page in the home pager. It then shows that page and waits until its tab strip has a second tab,
 * and checks the titles of the first two tabs.
 */
package com.baidu.shucheng.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.home.HomeConfigHelper;
import com.baidu.wx.pagerlib.PagerSlidingTabStrip;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class BookStoreFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<MainActivity> controller;

    /** The start screen is closed again (its shelf keeps a shared handler while it lives). */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void storeTabShowsTheNavigationOfTheHomeConfiguration() {
        // the home configuration has come (it loads in the background on first use)
        BookServiceRule.await(() -> !HomeConfigHelper.getNavConfigs().isEmpty());
        // The screen is built only after the configuration has come, so the home pager is made
        // with its final pages.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        HomeFragment home = main.getHomeFragment();
        int store = -1;
        // The loop scans every page and keeps the last index whose fragment is a
        // BookStoreFragment; if none matches, the index stays -1 and the next assertion fails.
        for (int i = 0; i < home.getViewPager().getAdapter().getCount(); i++) {
            if (((android.support.v4.app.FragmentPagerAdapter) home.getViewPager().getAdapter()).getItem(i) instanceof BookStoreFragment) {
                store = i;
            }
        }
        assertTrue(store >= 0);
        home.getViewPager().setCurrentItem(store, false);
        Fragment fragment = (Fragment) ((android.support.v4.app.FragmentPagerAdapter) home.getViewPager().getAdapter()).getItem(store);
        // Turning the pager alone may not mark the page as visible to the user, so the hint is set
        // directly to make the page load its content.
        fragment.setUserVisibleHint(true);
        // The second tab must exist before titles are read; its presence also shows that the first
        // tab was already added.
        BookServiceRule.await(() -> fragment.getView() != null
                && ((PagerSlidingTabStrip) fragment.getView().findViewById(R.id.nv_tabs_bookstore)).getTabAt(1) != null);

        PagerSlidingTabStrip strip = fragment.getView().findViewById(R.id.nv_tabs_bookstore);
        assertEquals("Picks", ((TextView) strip.getTabAt(0).findViewById(R.id.psts_tab_title)).getText().toString());
        assertEquals("Free", ((TextView) strip.getTabAt(1).findViewById(R.id.psts_tab_title)).getText().toString());
    }
}
