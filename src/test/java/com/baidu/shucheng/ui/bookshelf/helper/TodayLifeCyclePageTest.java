/*
 * Checks the life-cycle page that the welfare screen builds from the service's stored page record.
 * @Before puts two cards into that record, a privilege card and a banner card, and tearDown puts
 * back whatever the record held under "cards" before. The first test expects the page title, both
 * cards inside rl_container, one pager page and a tactics-show analytics event. The second removes
 * the record's tactics_key, restores it in finally, and expects the screen to finish once its only
 * page is taken out.
 */
package com.baidu.shucheng.ui.bookshelf.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfWelfareBean;
import com.baidu.shucheng91.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import bookservice.BookServiceRule;
import cn.computron.stat.Analytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TodayLifeCyclePageTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<TodayFreeHelperActivity> controller;
    /**
     * The "page" object of the welfare_pages row whose id is life_cycle. Both tests edit it in
     * place.
     */
    private JsonObject page;
    /**
     * Whatever "cards" held before the test, null if the key was absent.
     */
    private JsonElement keptCards;

    /** The service's life-cycle page gets cards for this test (the shipped page has none); @After puts them back. */
    @Before
    public void giveThePageCards() {
        page = service.service().store().find("welfare_pages", "id", "life_cycle").getAsJsonObject("page");
        keptCards = page.get("cards");
        // Each card has a cardid, a type string that picks its layout, and a data object: lc1 is a
        // privilege card with three entries, and lc2 is a banner.
        page.add("cards", new JsonParser().parse("[{\"cardid\": \"lc1\", \"type\": \"welfare_privilege\", \"data\":"
                + " {\"privilege_title\": \"Your welcome-back gifts\", \"privilege\": [\"A free book a day\","
                + " \"Double sign-in coins\", \"A week without ads\"]}},"
                + " {\"cardid\": \"lc2\", \"type\": \"welfare_banner\", \"data\": {\"banner_text\": \"Claim them today\"}}]"));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Done in @After so the cards are restored even when a test fails.
        page.add("cards", keptCards);
    }

    @Test
    public void lifeCyclePageShowsItsTitleAndCards() {
        BookShelfWelfareBean welfare = BookShelfWelfareBean.getIns("{\"pages\":[{\"id\":\"life_cycle\",\"type\":4}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayFreeHelperActivity.class)
                .putExtra(TodayFreeHelperActivity.EXTRA_WELFARE, welfare);
        controller = Robolectric.buildActivity(TodayFreeHelperActivity.class, intent).setup();
        TodayFreeHelperActivity activity = controller.get();
        ViewGroup container = activity.findViewById(R.id.rl_container);

        // Cards are added only after the page loads, so the test waits until both are in the
        // container.
        BookServiceRule.await(() -> container.getChildCount() == 2);
        assertEquals("Welcome back", ((TextView) activity.findViewById(R.id.tv_page_title)).getText().toString());
        // the first card fills the page, the second is pinned to its bottom
        assertEquals("Your welcome-back gifts",
                ((TextView) container.getChildAt(0).findViewById(R.id.main_title)).getText().toString());
        // privilege_second shows the second entry of the privilege array.
        assertEquals("Double sign-in coins",
                ((TextView) container.getChildAt(0).findViewById(R.id.privilege_second)).getText().toString());
        assertEquals("Claim them today",
                ((TextView) container.getChildAt(1).findViewById(R.id.banner_text)).getText().toString());
        // The page has cards and a tactics key, so it stays in the pager as its only page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_today_free)).getAdapter().getCount());
        // the page tells which life-cycle tactics it showed
        assertTrue(Analytics.getEvents().contains("onTacticsShowEvent|701|4|returning_reader"));
    }

    @Test
    public void aLifeCyclePageWithoutItsTacticsKeyIsTakenOut() {
        // remove returns the removed value, which lets the finally block put exactly that value
        // back.
        JsonElement key = page.remove("tactics_key");
        try {
            BookShelfWelfareBean welfare = BookShelfWelfareBean.getIns("{\"pages\":[{\"id\":\"life_cycle\",\"type\":4}]}");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayFreeHelperActivity.class)
                    .putExtra(TodayFreeHelperActivity.EXTRA_WELFARE, welfare);
            controller = Robolectric.buildActivity(TodayFreeHelperActivity.class, intent).setup();
            // its only page is taken out, so the screen closes instead of staying blank
            BookServiceRule.await(controller.get()::isFinishing);
        } finally {
            // Restored even when the wait times out, so the record is whole again for the next
            // test.
            page.add("tactics_key", key);
        }
    }
}
