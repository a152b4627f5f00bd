package com.baidu.shucheng.ui.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.download.DownloadStatusUtils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.wx.pagerlib.viewpager.ViewPagerCompat;
import com.zongheng.media.state.PlayState;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenDetailActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void close() {
        ChapterMenu.getInstance().setState(PlayState.CLOSE);
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    /** openBookDetail for an audio book (type 3) opens the listen detail; it waits for its answer. */
    private ListenDetailActivity open(String bookId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BaseBookDetailActivity.openBookDetail(caller, bookId, null, 3);
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();
        assertEquals(ListenDetailActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ListenDetailActivity> controller = Robolectric.buildActivity(ListenDetailActivity.class,
                started).setup();
        controllers.add(controller);
        ListenDetailActivity activity = controller.get();
        BookServiceRule.await(() -> !activity.isWaiting());
        return activity;
    }

    @Test
    public void anAudioBookShowsItsDetailAndATappedEpisodePlays() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.url("/files/episode.wav")),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        ListenDetailActivity activity = open("3001");
        assertEquals("The Night Ferry", ((TextView) activity.findViewById(R.id.book_name)).getText().toString());
        assertEquals("Oren Vale", ((TextView) activity.findViewById(R.id.book_detail_author_view)).getText().toString());

        ViewPagerCompat pager = activity.findViewById(R.id.content_pager);
        pager.setCurrentItem(1);
        BookServiceRule.await(() -> activity.findViewById(R.id.chapter_list) != null
                && ((RecyclerView) activity.findViewById(R.id.chapter_list)).getAdapter() != null);
        RecyclerView list = activity.findViewById(R.id.chapter_list);
        assertEquals(1 + 3, list.getAdapter().getItemCount());
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);

        ClickThrottle.reset();
        list.getChildAt(1).performClick();
        BookServiceRule.await(ChapterMenu::isPlaying);
        assertEquals("Departure", ChapterMenu.getInstance().getCurrentItem().title);
    }

    @Test
    public void aBookOffTheShelfShowsItsMessage() {
        ListenDetailActivity activity = open("3999");
        TextView message = activity.findViewById(R.id.text);
        BookServiceRule.await(message::isShown);
        assertEquals(activity.getString(R.string.detail_book_off_shelf), message.getText().toString());
    }

    @Test
    public void pickedEpisodesDownloadIntoThePlayersFolder() {
        AccountManager.setLoggedIn(false);
        ListenDetailActivity activity = open("3001");
        View download = activity.findViewById(R.id.activity_book_detail_op_other_download);
        assertEquals(View.VISIBLE, download.getVisibility());

        ClickThrottle.reset();
        download.performClick();
        Intent login = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        SignIn.bySmsCode(service, "13900003001", true);
        ClickThrottle.reset();
        download.performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ListenDownloadActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ListenDownloadActivity> controller = Robolectric.buildActivity(ListenDownloadActivity.class,
                started).setup();
        controllers.add(controller);
        ListenDownloadActivity screen = controller.get();
        ExpandableListView groups = screen.findViewById(R.id.listen_download_groups);
        BookServiceRule.await(() -> !screen.isWaiting() && groups.getExpandableListAdapter().getGroupCount() == 1);

        groups.performItemClick(groups.getExpandableListAdapter().getGroupView(0, false, null, groups), 0, 0);
        TextView start = screen.findViewById(R.id.listen_download_start);
        assertEquals(screen.getString(R.string.listen_download_selected, 3), start.getText().toString());
        start.performClick();

        BookServiceRule.await(() -> ListenDownloadActivity.getEpisodeFile("3001", "303").isFile()
                && !DownloadStatusUtils.isDownloading("3001"));
        assertTrue(ListenDownloadActivity.getEpisodeFile("3001", "301").isFile());
    }
}
