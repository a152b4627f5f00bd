package com.baidu.shucheng.ui.bookshelf.helper;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfWelfareBean;
import com.baidu.shucheng91.R;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TodayFreeHelperActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void storyPageShowsItsStoryAndAPageWithoutModulesIsTakenOut() {
        BookShelfWelfareBean welfare = BookShelfWelfareBean.getIns(
                "{\"pages\":[{\"id\":\"today_story\",\"type\":3},{\"id\":\"life_cycle\",\"type\":4}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayFreeHelperActivity.class)
                .putExtra(TodayFreeHelperActivity.EXTRA_WELFARE, welfare);
        TodayFreeHelperActivity activity = Robolectric.buildActivity(TodayFreeHelperActivity.class, intent)
                .setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_today_free);

        BookServiceRule.await(() -> {
            TextView title = activity.findViewById(R.id.tv_title_story);
            return title != null && "The lantern keeper".contentEquals(title.getText())
                    && pager.getAdapter().getCount() == 1;
        });
        assertEquals("today_story", TodayFreeHelperActivity.currentPageId);
    }
}
