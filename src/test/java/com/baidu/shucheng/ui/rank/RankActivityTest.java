/*
 * Opens RankActivity through its own start method and checks that rankings load from
 * BookServiceRule and that a tapped row opens the right detail screen. open lets a plain caller
 * activity call RankActivity.start, takes the intent it started and builds the screen from it;
 * close tears that screen down after each test. ranked reads the adapter of the content_rv list,
 * and audioPage finds the pager fragment whose Data argument has master_key audio. Rows are made
 * by calling the adapter's createItemViewHolder and bindItem directly, not through RecyclerView
 * layout.
 */
package com.baidu.shucheng.ui.rank;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.netprotocol.RankCategoryListBean;
import com.baidu.shucheng.ui.listen.ListenDetailActivity;
import com.baidu.shucheng.ui.rank.adapter.RankListAdapter;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Kept so close can pause, stop and destroy the screen; it stays null if a test fails before
     * open builds it.
     */
    private ActivityController<RankActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private RankActivity open(String rankKey, String conditionKey) {
        // Going through RankActivity.start and the captured intent gives the screen the same
        // extras a real caller sends.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RankActivity.start(caller, rankKey, conditionKey);
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        controller = Robolectric.buildActivity(RankActivity.class, intent).setup();
        return controller.get();
    }

    private static RankListAdapter ranked(RankActivity activity) {
        RecyclerView content = activity.findViewById(R.id.content_rv);
        // Null until the layout holds the list, which lets the awaits poll safely while the screen
        // is still being built.
        return content == null ? null : (RankListAdapter) content.getAdapter();
    }

    @Test
    public void theMonthlyTicketRankingListsBooksAndATapOpensTheDetail() {
        RankActivity activity = open("book", "ticket");
        // The adapter can exist before its data arrives, so the wait also needs at least one row.
        BookServiceRule.await(() -> ranked(activity) != null && ranked(activity).getDataCount() > 0);
        assertEquals("Quiet Orbit", ranked(activity).getData().get(0).book_name);

        RecyclerView content = activity.findViewById(R.id.content_rv);
        RankListAdapter adapter = ranked(activity);
        // Row 0 is built and bound by hand, so the click runs the adapter's own listener without a
        // laid-out RecyclerView.
        RecyclerView.ViewHolder row = adapter.createItemViewHolder(content, 0);
        adapter.bindItem(row, 0);
        row.itemView.findViewById(R.id.itemContainer).performClick();
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        // The detail intent must name BookDetailActivity and carry the first ranked book's id,
        // 1003, as the bookId extra.
        assertEquals("com.baidu.shucheng.ui.bookdetail.BookDetailActivity", detail.getComponent().getClassName());
        assertEquals("1003", detail.getStringExtra("bookId"));
    }

    /**
     * From the store's ranking card (book rankings), the Audio tab lists the audio books; a tap on
     * one opens its listen detail, which shows the book.
     */
    @Test
    public void theAudioTabListsAudioBooksAndATapOpensTheListenDetail() {
        RankActivity activity = open("book", "read");
        BookServiceRule.await(() -> ranked(activity) != null && ranked(activity).getDataCount() > 0);
        // The tab strip's first child holds the tab views, and each tab is matched by its tv_title
        // text. If no tab reads Audio, audioTab stays null and the click below throws.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.rank_tabs)).getChildAt(0);
        View audioTab = null;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = tabs.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && "Audio".contentEquals(title.getText())) {
                audioTab = tabs.getChildAt(i);
            }
        }
        // Cleared before each click, because ClickThrottle state carries over from the earlier
        // taps.
        ClickThrottle.reset();
        audioTab.performClick();
        // The pager makes the audio page later and its list fills after its own load, so page,
        // view and row count are all checked in one wait.
        BookServiceRule.await(() -> audioPage(activity) != null && audioPage(activity).getView() != null
                && ((RankListAdapter) ((RecyclerView) audioPage(activity).getView().findViewById(R.id.content_rv))
                .getAdapter()).getDataCount() > 0);
        RecyclerView content = audioPage(activity).getView().findViewById(R.id.content_rv);
        RankListAdapter adapter = (RankListAdapter) content.getAdapter();
        RecyclerView.ViewHolder row = adapter.createItemViewHolder(content, 0);
        adapter.bindItem(row, 0);
        // An audio row shows listenCover, and its tap must start ListenDetailActivity for book
        // 3001.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.listenCover).getVisibility());
        ClickThrottle.reset();
        row.itemView.findViewById(R.id.itemContainer).performClick();
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ListenDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3001", detail.getStringExtra("bookId"));

        // The detail screen is built from the captured intent and is always torn down in finally,
        // even when an assertion fails.
        ActivityController<ListenDetailActivity> listen = Robolectric.buildActivity(ListenDetailActivity.class, detail)
                .setup();
        try {
            // isWaiting turns false once the detail load is done, so the book name is read only
            // after that.
            BookServiceRule.await(() -> !listen.get().isWaiting());
            assertEquals("The Night Ferry", ((TextView) listen.get().findViewById(R.id.book_name)).getText().toString());
        } finally {
            listen.pause().stop().destroy();
        }
    }

    /** The rankings page of the audio kind, once the pager has made it. */
    private static RankCommonFragment audioPage(RankActivity activity) {
        // Pages are told apart by the master_key of the Data in their arguments; pages without
        // arguments are skipped.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof RankCommonFragment && page.getArguments() != null
                    && "audio".equals(((RankCategoryListBean.Data) page.getArguments().getSerializable("data")).master_key)) {
                return (RankCommonFragment) page;
            }
        }
        return null;
    }

    @Test
    public void aRankingTheServiceDoesNotKnowShowsTheEmptyState() {
        // A null condition key still loads a ranking; the wait makes sure the page exists before a
        // second load is asked of it.
        RankActivity activity = open("book", null);
        BookServiceRule.await(() -> ranked(activity) != null && ranked(activity).getDataCount() > 0);
        // The first fragment is taken as the rank page the screen opened with.
        RankCommonFragment page = (RankCommonFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // A load for the condition unknown returns no rows, so the page is expected to switch to
        // the empty layout.
        page.loadRankPage("book", "unknown", false, false);
        FrameLayout empty = activity.findViewById(R.id.layout_no_data);
        BookServiceRule.await(() -> empty.getVisibility() == View.VISIBLE);
        // Pending main-looper work runs first, so the count is read after every posted update has
        // been applied.
        ShadowLooper.idleMainLooper();
        assertEquals(0, ranked(activity).getDataCount());
    }
}
