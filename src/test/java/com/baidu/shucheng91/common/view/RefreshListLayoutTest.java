/*
 * Builds a RefreshListLayout with one header and two list items. It then checks the wrapped
 * adapter's order, and that starting a refresh calls the listener once and marks the header as
 * refreshing until finishHeaderRefresh.
 */
package com.baidu.shucheng91.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RefreshListLayoutTest {

    @Test
    public void headerComesFirstAndAPullAsksForNewData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshListLayout layout = new RefreshListLayout(activity);
        TextView header = new TextView(activity);
        layout.addHeaderView(header);
        layout.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        int[] refreshes = new int[1];
        layout.setOnRefreshListListener(new RefreshListListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }

            @Override
            public void onRefreshProgress(int viewMode) {
            }
        });

        // The header at position 0 plus items a and b makes 3, so the footer that hasFooterView
        // reports is not part of this count.
        assertEquals(3, layout.getAdapter().getCount());
        // Position 0 hands back the header view itself, so the items shift down by one and item a
        // sits at position 1.
        assertSame(header, layout.getAdapter().getView(0, null, new FrameLayout(activity)));
        assertEquals("a", layout.getAdapter().getItem(1));
        assertTrue(layout.hasFooterView());

        // startRefresh triggers the listener directly, without a drag.
        layout.startRefresh();
        assertEquals(1, refreshes[0]);
        assertTrue(layout.isHeaderRefreshing());
        layout.finishHeaderRefresh();
        assertFalse(layout.isHeaderRefreshing());
    }
}
