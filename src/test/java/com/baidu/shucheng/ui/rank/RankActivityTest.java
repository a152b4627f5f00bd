package com.baidu.shucheng.ui.rank;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.shucheng.ui.rank.adapter.RankListAdapter;
import com.baidu.shucheng91.R;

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

    private ActivityController<RankActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private RankActivity open(String rankKey, String conditionKey) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RankActivity.start(caller, rankKey, conditionKey);
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        controller = Robolectric.buildActivity(RankActivity.class, intent).setup();
        return controller.get();
    }

    private static RankListAdapter ranked(RankActivity activity) {
        RecyclerView content = activity.findViewById(R.id.content_rv);
        return content == null ? null : (RankListAdapter) content.getAdapter();
    }

    @Test
    public void theMonthlyTicketRankingListsBooksAndATapOpensTheDetail() {
        RankActivity activity = open("book", "ticket");
        BookServiceRule.await(() -> ranked(activity) != null && ranked(activity).getDataCount() > 0);
        assertEquals("Quiet Orbit", ranked(activity).getData().get(0).book_name);

        RecyclerView content = activity.findViewById(R.id.content_rv);
        RankListAdapter adapter = ranked(activity);
        RecyclerView.ViewHolder row = adapter.createItemViewHolder(content, 0);
        adapter.bindItem(row, 0);
        row.itemView.findViewById(R.id.itemContainer).performClick();
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.shucheng.ui.bookdetail.BookDetailActivity", detail.getComponent().getClassName());
        assertEquals("1003", detail.getStringExtra("bookId"));
    }

    @Test
    public void aRankingTheServiceDoesNotKnowShowsTheEmptyState() {
        RankActivity activity = open("book", null);
        BookServiceRule.await(() -> ranked(activity) != null && ranked(activity).getDataCount() > 0);
        RankCommonFragment page = (RankCommonFragment) activity.getSupportFragmentManager().getFragments().get(0);
        page.loadRankPage("book", "unknown", false, false);
        FrameLayout empty = activity.findViewById(R.id.layout_no_data);
        BookServiceRule.await(() -> empty.getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ranked(activity).getDataCount());
    }
}
