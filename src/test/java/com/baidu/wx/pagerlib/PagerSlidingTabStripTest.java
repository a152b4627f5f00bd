/*
 * Puts a tab strip and a pager in one layout and gives the pager a three-page adapter whose titles
 * become the tab labels. It binds the strip to the pager and registers a selection listener.
 * Tapping the third tab must move the pager to page 2, report position 2 to the listener, and mark
 * that tab selected.
 */
package com.baidu.wx.pagerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.wx.pagerlib.viewpager.ViewPagerCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagerSlidingTabStripTest {

    @Test
    public void tappingATabTurnsThePagerAndReportsTheSelection() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity);
        ViewPagerCompat pager = new ViewPagerCompat(activity);
        pager.setId(View.generateViewId());
        root.addView(strip);
        root.addView(pager);
        activity.setContentView(root);
        // Each page is a blank view that also serves as its own page key, so isViewFromObject is a
        // reference check; getPageTitle labels the pages Tab 0 to Tab 2.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "Tab " + position;
            }
        });
        // The adapter is already set when the strip binds, so the strip sees three pages and the
        // count assertion below holds.
        strip.setViewPager(pager);
        final List<Integer> selected = new ArrayList<>();
        strip.setOnTabSelectedListener(new PagerSlidingTabStrip.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                selected.add(position);
            }
        });

        assertEquals(3, strip.getTabCount());
        // Tab positions are zero-based, so index 2 is the last of the three tabs.
        strip.getTabAt(2).performClick();

        assertEquals(2, pager.getCurrentItem());
        // Only the first reported selection is checked, and it must be the tapped position.
        assertEquals(2, (int) selected.get(0));
        assertTrue(strip.getTabAt(2).isSelected());
    }
}
