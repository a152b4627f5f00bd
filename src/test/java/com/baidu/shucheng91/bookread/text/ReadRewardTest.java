package com.baidu.shucheng91.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.shucheng.net.url.ServerConfig;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import bookservice.BookService;
import bookservice.BookServiceRule;

/**
 * The read reward of an online book (5171): while the service's home configuration and the reader's switch have it
 * on, the page shows the reward mark; a tap on it fetches the book's reward and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadRewardTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();
    @Rule
    public OpenedBooks books = new OpenedBooks();

    @Before
    public void offerReadReward() {
        offer(true);
    }

    @After
    public void tearDown() {
        books.close();
        // the chapter fetches still running (they write the chapter file) end first
        BookServiceRule.await(() -> ((ThreadPoolExecutor) ThreadUtils.getExecutor()).getActiveCount() == 0);
        ChapterLoader.getChapterFile("5171", "0").delete();
        ChapterLoader.getChapterFile("5171", "1").delete();
        offer(false);
    }

    /** The service's home configuration has the read reward on (or off); waits until the app holds it. */
    private void offer(boolean on) {
        service.service().store().find("home_config", "id", "home").addProperty("read_reward", on);
        BookServiceRule.await(() -> {
            if (HomeConfig.isReadRewardOpen() == on) {
                return true;
            }
            HomeConfig.refresh();
            return false;
        });
    }

    /** The store book opened by its read link, once its chapter is on the page. */
    private TextDraw open(TextViewerActivity[] reader) {
        Activity page = books.keep(Robolectric.buildActivity(Activity.class).setup()).get();
        NdActionDispatcher.dispatch(page, "ndaction:readonline(/book/read?bookid=5171&name=Night%20Train&chapterindex=0)",
                "", null, null);
        reader[0] = books.keep(Robolectric.buildActivity(TextViewerActivity.class,
                shadowOf(page).getNextStartedActivity()).setup()).get();
        TextDraw draw = ReaderTestBooks.findTextDraw(reader[0].getWindow().getDecorView());
        BookServiceRule.await(() -> draw.getCurrentShowingPageBitmap() != null
                && draw.getCurrentShowingPageBitmap().getText().contains("Reward chapter one"));
        return draw;
    }

    /** A tap on the page's bottom right corner, where the reward mark is. */
    private static void tapMark(Activity reader, TextDraw draw) {
        ReaderTestBooks.touch(reader, draw, draw.getWidth() - 2, draw.getHeight() - 2, 0);
    }

    private static Dialog rewardDialog() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.reward_prize) != null)
                .findFirst().orElse(null);
    }

    @Test
    public void aTapOnTheRewardMarkShowsTheBooksRewardAndItsVideoOffer() {
        TextViewerActivity[] reader = new TextViewerActivity[1];
        TextDraw draw = open(reader);

        tapMark(reader[0], draw);
        BookServiceRule.await(() -> rewardDialog() != null);
        Dialog dialog = rewardDialog();
        assertEquals("10 bonus coins for 30 minutes of reading", ((TextView) dialog.findViewById(R.id.reward_prize)).getText());
        assertEquals(reader[0].getString(R.string.reward_can_open_times, 2),
                ((TextView) dialog.findViewById(R.id.reward_can_open)).getText().toString());
        TextView video = dialog.findViewById(R.id.reward_video_text);
        assertEquals("Watch a video to double it", video.getText());

        // the video offer closes the reward and opens its page
        ReaderTestBooks.click(video);
        assertFalse(dialog.isShowing());
        Intent web = null;
        for (Intent started = shadowOf(reader[0]).getNextStartedActivity(); started != null;
             started = shadowOf(reader[0]).getNextStartedActivity()) {
            web = started;
        }
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith(ServerConfig.baseUrl + "/web/tasks.html"));
    }

    @Test
    public void withoutTheServiceTheRewardMarkSaysTheRewardCouldNotLoad() throws Exception {
        TextViewerActivity[] reader = new TextViewerActivity[1];
        TextDraw draw = open(reader);

        // a second book service, stopped: its address on this machine refuses the fetch
        BookService stopped = new BookService(BookService.defaultDataDir());
        stopped.start();
        String closed = stopped.url();
        stopped.stop();
        String server = ServerConfig.baseUrl;
        ServerConfig.baseUrl = closed;
        try {
            tapMark(reader[0], draw);
            BookServiceRule.await(() -> ShadowToast.showedToast(reader[0].getString(R.string.reward_fetch_failed)));
        } finally {
            ServerConfig.baseUrl = server;
        }
        assertEquals(null, rewardDialog());
    }
}
