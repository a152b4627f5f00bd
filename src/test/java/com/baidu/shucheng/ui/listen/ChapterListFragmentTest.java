package com.baidu.shucheng.ui.listen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.shucheng91.R;
import com.zongheng.media.state.PlayState;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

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
    public void aTappedEpisodePlaysAndTheNextFollows() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.url("/files/episode.wav")),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        ChapterListFragment fragment = show("3001");
        RecyclerView list = fragment.getView().findViewById(R.id.chapter_list);
        BookServiceRule.await(() -> list.getAdapter() != null);
        assertEquals(1 + 3, list.getAdapter().getItemCount());
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);

        list.getChildAt(2).performClick();
        BookServiceRule.await(() -> ChapterMenu.isPlaying());
        assertEquals("Fog on the River", ChapterMenu.getInstance().getCurrentItem().title);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("The Far Bank", ChapterMenu.getInstance().getCurrentItem().title);
        ChapterMenu.getInstance().setState(PlayState.CLOSE);
    }

    @Test
    public void aBookWithoutEpisodesShowsTheRetry() {
        ChapterListFragment fragment = show("9999");
        View retry = fragment.getView().findViewById(R.id.btn_common_retry);
        BookServiceRule.await(() -> retry.getVisibility() == View.VISIBLE);
    }
}
