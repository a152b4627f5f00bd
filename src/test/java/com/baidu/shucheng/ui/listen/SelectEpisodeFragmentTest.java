/*
 * Hosts the episode list fragment in a bare activity, fed with book data from the book service.
 * The test lays the list out by hand to read its rows, flip the order and tap an episode. Rows
 * exist only after measure and layout, so every check that reads children comes after a layout.
 * The tapped episode plays through the ChapterMenu singleton, which closeScreen() closes before
 * the host is torn down.
 */
package com.baidu.shucheng.ui.listen;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;
import com.zongheng.media.state.PlayState;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The older episode list (a test hosts it; ListenDetailActivity hosts ChapterListFragment): the
 * episodes under their count, the order switch, and a tapped episode plays.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectEpisodeFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Built inside the test and destroyed in closeScreen().
     */
    private ActivityController<BaseActivity> host;

    @After
    public void closeScreen() {
        ChapterMenu.getInstance().setState(PlayState.CLOSE);
        host.pause().stop().destroy();
    }

    private static String text(RecyclerView list, int row, int id) {
        // Rows are child positions after layout; child 0 is the header row that holds the count
        // and the order switch.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void theEpisodesAreListedReversedAndPlayed() {
        // Gives the episode URL a 2 s duration so the tapped episode can prepare and play under
        // the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.url("/files/episode.wav")),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        host = Robolectric.buildActivity(BaseActivity.class).setup();
        SelectEpisodeFragment fragment = SelectEpisodeFragment.newInstance("3001", "The Night Ferry", 3);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.select_episode_recycler_view);
        // The adapter is set only once the episode list arrives, so the test waits for it.
        BookServiceRule.await(() -> list.getAdapter() != null);
        // One header row plus the book's 3 episodes.
        assertEquals(1 + 3, list.getAdapter().getItemCount());
        // A plain int used as a measure spec has the unspecified mode with that size; the layout
        // creates the rows as children.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals("3 episodes", text(list, 0, R.id.episode_count));
        assertEquals("Departure", text(list, 1, R.id.episode_name));

        ClickThrottle.reset();
        list.getChildAt(0).findViewById(R.id.episode_order_by).performClick();
        // Laid out again so the children show the new order; reversed, the last episode comes
        // first.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals("The Far Bank", text(list, 1, R.id.episode_name));

        // After the switch, child 2 is the second row of the reversed list, which is the middle of
        // the three episodes, so that one plays.
        list.getChildAt(2).performClick();
        BookServiceRule.await(() -> ChapterMenu.isPlaying());
        assertEquals("Fog on the River", ChapterMenu.getInstance().getCurrentItem().title);
    }
}
