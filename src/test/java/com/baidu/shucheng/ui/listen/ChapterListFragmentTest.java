package com.baidu.shucheng.ui.listen;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.shucheng91.R;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChapterListFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ChapterListFragment show(String bookId) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(View.generateViewId());
        activity.setContentView(root);
        ChapterListFragment fragment = ChapterListFragment.newInstance(bookId, "The Night Ferry", 3);
        activity.getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        return fragment;
    }

    @Test
    public void aBookWithoutEpisodesShowsTheRetry() {
        ChapterListFragment fragment = show("9999");
        View retry = fragment.getView().findViewById(R.id.btn_common_retry);
        BookServiceRule.await(() -> retry.getVisibility() == View.VISIBLE);
    }
}
