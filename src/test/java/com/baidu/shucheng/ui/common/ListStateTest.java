/*
 * Robolectric tests for two shared list helpers. ViewStateController switches a root layout
 * between its main view and the loading and empty views of the no-data layout, and a retry tap
 * brings the main view back and calls the listener. LoadMoreController works with a
 * LoadMoreAdapter, which adds a footer row while hasMore is true. The controller's scroll listener
 * calls onLoadMore when the end of the list is reached, and it stops once the controller is marked
 * finished. Counters and flags are one-element arrays so that lambdas and anonymous subclasses can
 * change them.
 */
package com.baidu.shucheng.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shucheng91.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shared list helpers: the no-data states and loading more at the end of a list. */
@RunWith(RobolectricTestRunner.class)
public class ListStateTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own freshly
     * set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void retryOnTheNoDataLayoutShowsTheListAgainAndAsksForData() {
        // The no-data layout is inflated into the root before the controller is built, because the
        // next test shows that a root without those views is refused when the controller is
        // constructed.
        FrameLayout root = new FrameLayout(activity);
        View list = new View(activity);
        root.addView(list);
        LayoutInflater.from(activity).inflate(R.layout.layout_no_data, root, true);
        int[] retries = new int[1];
        ViewStateController states = new ViewStateController(root, list, () -> retries[0]++);

        // showLoading hides the main view and shows loading_view; both are checked before retry is
        // tapped.
        states.showLoading();
        assertFalse(states.isMainViewVisible());
        assertEquals(View.VISIBLE, root.findViewById(R.id.loading_view).getVisibility());

        // One retry tap shows the main view again, hides empty_view and calls the listener once,
        // which the checks below confirm.
        root.findViewById(R.id.retry).performClick();

        assertTrue(states.isMainViewVisible());
        assertEquals(View.GONE, root.findViewById(R.id.empty_view).getVisibility());
        assertEquals(1, retries[0]);
    }

    @Test(expected = IllegalStateException.class)
    public void layoutWithoutTheNoDataViewsIsRefused() {
        // A bare FrameLayout holds none of the no-data views, so the constructor throws
        // IllegalStateException.
        new ViewStateController(new FrameLayout(activity), null, null);
    }

    @Test
    public void scrollingToTheEndLoadsMoreOnceUntilFinished() {
        List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
        // The flag is held in an array so that hasMore can be switched off later in the test.
        boolean[] more = {true};
        LoadMoreAdapter<String> adapter = new LoadMoreAdapter<String>(activity, items) {
            @Override
            public boolean hasMore() {
                return more[0];
            }

            @Override
            protected View getItemView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(parent.getContext());
                view.setText(getItem(position));
                return view;
            }

            @Override
            protected View createLoadMoreView(ViewGroup parent) {
                return new TextView(parent.getContext());
            }
        };
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        // The footer's children carry the ids footer_progress and footer_message, which are the
        // views the test later checks for the finished state.
        LinearLayout footer = new LinearLayout(activity);
        ProgressBar progress = new ProgressBar(activity);
        progress.setId(R.id.footer_progress);
        TextView message = new TextView(activity);
        message.setId(R.id.footer_message);
        footer.addView(progress);
        footer.addView(message);
        int[] loads = new int[1];
        LoadMoreController controller = new LoadMoreController(listView, adapter, footer) {
            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        };

        // Three items plus one load-more row give 4 while hasMore is true, and position 3 is that
        // row, with view type 1.
        assertEquals(4, adapter.getCount());
        assertEquals(1, adapter.getItemViewType(3));
        // onScroll(first 0, visible 4, total 4) reaches the end and loads once; the same call
        // again adds no load, because the first one has not been ended with setLoading(false).
        controller.scrollListener.onScroll(listView, 0, 4, 4);
        controller.scrollListener.onScroll(listView, 0, 4, 4);
        assertEquals(1, loads[0]);

        // Once hasMore is false, finished is true and loading has ended, a scroll to the end (3 of
        // 3) loads nothing more, hides the progress and shows the load-complete message.
        more[0] = false;
        controller.setFinished(true);
        controller.setLoading(false);
        controller.scrollListener.onScroll(listView, 0, 3, 3);

        assertEquals(1, loads[0]);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(activity.getString(R.string.msg_load_complete), message.getText().toString());
    }
}
