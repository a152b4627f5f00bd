/*
 * Runs the audio-book detail screen end to end against BookServiceRule's service. Each test opens
 * a book through openBookDetail with type 3 and waits until the screen stops waiting. It then
 * drives playback, downloads, purchases, the shelf or sharing, and checks ChapterMenu's current
 * item and state, the files on disk and the service's store. Playback runs on ShadowMediaPlayer,
 * so each test first registers a MediaInfo, a duration and a preparation delay in ms, for every
 * source it expects to play. The ChapterMenu singleton, the PlayModeConfig statics, the episode
 * files and the shelf entries outlive a test, so close() resets them and then destroys every
 * tracked controller.
 */
package com.baidu.shucheng.ui.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.bookdetail.BookDetailActivity;
import com.baidu.shucheng.ui.common.ContentDialog;
import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.DragGridView;
import com.baidu.shucheng.ui.download.DownloadStatusUtils;
import com.baidu.shucheng.ui.download.db.DownloadInfo;
import com.baidu.shucheng.ui.listen.db.ListenDao;
import com.baidu.shucheng.ui.listen.db.ListenRecord;
import com.baidu.shucheng.ui.listen.view.CusPlayingFlagViewForCover;
import com.baidu.shucheng.ui.main.BookShelfFragment;
import com.baidu.shucheng.ui.main.HomeFragment;
import com.baidu.shucheng.ui.main.MainActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.share.ShareDialog2;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.wx.pagerlib.viewpager.ViewPagerCompat;
import com.zongheng.media.config.PlayModeConfig;
import com.zongheng.media.state.PlayState;

import bookservice.BookServiceRule;
import bookservice.Store;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenDetailActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Every controller built by open(), downloads(), build() and openShelf() is added here for
     * close() to tear down. A test that destroys one early removes it first, so it is not
     * destroyed twice.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void close() {
        // Left in a playing state, the next test's await on ChapterMenu::isPlaying could pass
        // before its own tap does anything.
        ChapterMenu.getInstance().setState(PlayState.CLOSE);
        PlayModeConfig.selectedMode = -1;
        PlayModeConfig.currentMode = -1;
        // downloaded episodes would be played instead of the stream by later tests
        File[] episodes = ListenDownloadActivity.getEpisodeFile("3001", "301").getParentFile().listFiles();
        // listFiles returns null when the folder does not exist, so the ternary turns that case
        // into a loop that runs no times.
        for (File episode : episodes == null ? new File[0] : episodes) {
            episode.delete();
        }
        // and shelf entries would stay on later tests' shelves
        for (String bookId : new String[] {"3001", "3103", "3104"}) {
            String entry = BookShelfDao.getBookPath(bookId);
            // The null check skips books that have no shelf path.
            if (entry != null) {
                new File(entry).delete();
            }
        }
        for (ActivityController<?> controller : controllers) {
            // Torn down in the order they were added, each through pause, stop and destroy.
            controller.pause().stop().destroy();
        }
    }

    /** openBookDetail for an audio book (type 3) opens the listen detail; it waits for its answer. */
    private ListenDetailActivity open(String bookId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Type 3 is the audio-book case; the assert below checks that the intent goes to
        // ListenDetailActivity.
        BaseBookDetailActivity.openBookDetail(caller, bookId, null, 3);
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();
        assertEquals(ListenDetailActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ListenDetailActivity> controller = Robolectric.buildActivity(ListenDetailActivity.class,
                started).setup();
        controllers.add(controller);
        ListenDetailActivity activity = controller.get();
        // Without this wait, the tests would read views before the book's detail has arrived.
        BookServiceRule.await(() -> !activity.isWaiting());
        return activity;
    }

    @Test
    public void anAudioBookShowsItsDetailAndATappedEpisodePlaysAndTheNextFollows() {
        // A 2000 ms episode with no preparation delay, so it can end inside the test's simulated
        // time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.url("/files/episode.wav")),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        ListenDetailActivity activity = open("3001");
        assertEquals("The Night Ferry", ((TextView) activity.findViewById(R.id.book_name)).getText().toString());
        assertEquals("Oren Vale", ((TextView) activity.findViewById(R.id.book_detail_author_view)).getText().toString());
        assertEquals("Free", ((TextView) activity.findViewById(R.id.collapsed_status_view)).getText().toString());
        // the intro page: the book's intro, and (no comments yet) the entry to write the first one
        BookServiceRule.await(() -> activity.findViewById(R.id.jy) != null && activity.findViewById(R.id.gq) != null);
        assertTrue(((TextView) activity.findViewById(R.id.jy)).getText().toString().startsWith("A ferryman reads"));
        assertEquals("Contact: Rivermouth Audio", ((TextView) activity.findViewById(R.id.jw)).getText().toString());

        ViewPagerCompat pager = activity.findViewById(R.id.content_pager);
        pager.setCurrentItem(1);
        BookServiceRule.await(() -> activity.findViewById(R.id.chapter_list) != null
                && ((RecyclerView) activity.findViewById(R.id.chapter_list)).getAdapter() != null);
        RecyclerView list = activity.findViewById(R.id.chapter_list);
        // The adapter counts one item more than the book's three episodes.
        assertEquals(1 + 3, list.getAdapter().getItemCount());
        // The RecyclerView creates no child views until it is measured and laid out. Plain ints
        // passed as measure specs carry the UNSPECIFIED mode.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);

        ClickThrottle.reset();
        // Child 1 is the first row after the extra item, and it plays the first episode.
        list.getChildAt(1).performClick();
        BookServiceRule.await(ChapterMenu::isPlaying);
        assertEquals("Departure", ChapterMenu.getInstance().getCurrentItem().title);

        // the two-second episode ends: the next one plays
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(PlayState.PLAY, ChapterMenu.getInstance().getState());
        assertEquals("Fog on the River", ChapterMenu.getInstance().getCurrentItem().title);
    }

    /** The episode tab of an audio book of data/audio_books.json lists its episode; Listen now plays it. */
    @Test
    public void anAudioBookListsItsEpisodeAndListenNowPlaysIt() {
        // A 60 s duration keeps the episode playing through the rest of the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.url("/files/episode.wav")),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ListenDetailActivity activity = open("3103");
        ((ViewPagerCompat) activity.findViewById(R.id.content_pager)).setCurrentItem(1);
        BookServiceRule.await(() -> activity.findViewById(R.id.chapter_list) != null
                && ((RecyclerView) activity.findViewById(R.id.chapter_list)).getAdapter() != null);
        // One episode plus the same extra item as in the first test.
        assertEquals(1 + 1, ((RecyclerView) activity.findViewById(R.id.chapter_list)).getAdapter().getItemCount());
        tap(activity.findViewById(R.id.activity_book_detail_read_btn));
        BookServiceRule.await(ChapterMenu::isPlaying);
        assertEquals("The Greenhouse", ChapterMenu.getInstance().getCurrentItem().title);
    }

    /**
     * The detail's visit and each episode played in it are kept for the listening history; when the
     * detail closes, they go up to the book service (a full batch of 20 and the rest).
     */
    @Test
    public void theEpisodesPlayedGoUpWhenTheDetailCloses() {
        // One-second episodes, so the whole book plays out in a short stretch of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.url("/files/episode.wav")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ListenDetailActivity activity = open("3105");
        tap(activity.findViewById(R.id.activity_book_detail_read_btn));
        BookServiceRule.await(ChapterMenu::isPlaying);
        // 25 s covers 20 episodes of 1 s each, and after the last one the state is STOP, not PLAY.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals("Lamp 20", ChapterMenu.getInstance().getCurrentItem().title);
        assertEquals(PlayState.STOP, ChapterMenu.getInstance().getState());
        // the detail's visit of the book and the 20 episodes
        BookServiceRule.await(() -> kept("3105") == 21);
        Store store = service.service().store();
        // Nothing has been uploaded while the detail is still open.
        assertTrue(store.where("listen_records", "bookId", "3105").isEmpty());

        // The detail was the last controller added; removing it before destroying it keeps close()
        // from destroying it again.
        controllers.remove(controllers.size() - 1).pause().stop().destroy();
        // After the close, the store holds the 20 episode records under bookId and one record
        // whose id is the book id, and nothing stays kept locally.
        BookServiceRule.await(() -> store.where("listen_records", "bookId", "3105").size() == 20
                && store.find("listen_records", "id", "3105") != null && kept("3105") == 0);
        // The first stored record is the first episode played, id 3201.
        assertEquals("3201", store.where("listen_records", "bookId", "3105").get(0).get("id").getAsString());
    }

    /** The listening records of the book kept for upload (the store is one per test run: other tests' too). */
    private static int kept(String bookId) {
        // A record matches by bookId or by its own id, so the visit record, whose id is the book
        // id, counts too.
        int count = 0;
        for (ListenRecord record : ListenDao.queryRecords(Integer.MAX_VALUE)) {
            if (bookId.equals(record.getBookId()) || bookId.equals(record.getId())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aBookOffTheShelfShowsItsMessage() {
        ListenDetailActivity activity = open("3999");
        TextView message = activity.findViewById(R.id.text);
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // the wait covers the message being laid out in the screen.
        BookServiceRule.await(message::isShown);
        assertEquals(activity.getString(R.string.detail_book_off_shelf), message.getText().toString());
    }

    @Test
    public void pickedEpisodesDownloadIntoThePlayersFolder() throws Exception {
        // Signed out, the download button must send the user to LoginActivity instead of the
        // download screen.
        AccountManager.setLoggedIn(false);
        ListenDetailActivity activity = open("3001");
        View download = activity.findViewById(R.id.activity_book_detail_op_other_download);
        assertEquals(View.VISIBLE, download.getVisibility());

        ClickThrottle.reset();
        download.performClick();
        Intent login = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Signed in, the same button now starts ListenDownloadActivity, which downloads() picks
        // up.
        SignIn.bySmsCode(service, "13900003001", true);
        ClickThrottle.reset();
        download.performClick();
        ListenDownloadActivity screen = downloads(activity);
        ExpandableListView groups = screen.findViewById(R.id.listen_download_groups);

        // A click on group 0 picks its three episodes, as the label's count shows.
        groups.performItemClick(groups.getExpandableListAdapter().getGroupView(0, false, null, groups), 0, 0);
        TextView start = screen.findViewById(R.id.listen_download_start);
        assertEquals(screen.getString(R.string.listen_download_selected, 3), start.getText().toString());
        start.performClick();

        // Episode 303 is the last of the three; the wait also needs the book's download to be over
        // before the files are checked.
        BookServiceRule.await(() -> ListenDownloadActivity.getEpisodeFile("3001", "303").isFile()
                && !DownloadStatusUtils.isDownloading("3001"));
        // The first episode's file exists too, next to 303.
        assertTrue(ListenDownloadActivity.getEpisodeFile("3001", "301").isFile());

        // the me tab's downloads: the history's row of the book lists its episodes, a tapped one plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.url("/files/episode.wav")),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Registered for the file path as well as the stream, since the episode may be opened from
        // either source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ListenDownloadActivity.getEpisodeFile("3001", "302")
                .getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        DownloadStatusUtils.openDownloadCenter(activity);
        // build() starts the activity from the recorded intent and tracks its controller for
        // close().
        Activity center = build(Shadows.shadowOf(activity).getNextStartedActivity());
        ListView history = center.findViewById(R.id.download_history_list);
        // Waits until the history's first row is the book just downloaded, keyed by its id.
        BookServiceRule.await(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0
                && "3001".equals(((DownloadInfo) history.getAdapter().getItem(0)).getKey()));
        ClickThrottle.reset();
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        Activity episodes = build(Shadows.shadowOf(center).getNextStartedActivity());
        ListView list = episodes.findViewById(R.id.download_list);
        BookServiceRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Item 1 is the second episode's title, a plain String in this adapter.
        assertEquals("Fog on the River", list.getAdapter().getItem(1));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        BookServiceRule.await(ChapterMenu::isPlaying);
        assertEquals("302", ChapterMenu.getInstance().getCurrentItem().id);
        // The episode plays where it is, without starting another screen.
        assertNull(Shadows.shadowOf(episodes).getNextStartedActivity());
    }

    @Test
    public void aGroupTappedAgainAfterItsDownloadStartsIsPickedAgain() {
        SignIn.bySmsCode(service, "13900003001", true);
        ListenDetailActivity activity = open("3001");
        ClickThrottle.reset();
        activity.findViewById(R.id.activity_book_detail_op_other_download).performClick();
        ListenDownloadActivity screen = downloads(activity);
        ExpandableListView groups = screen.findViewById(R.id.listen_download_groups);

        groups.performItemClick(groups.getExpandableListAdapter().getGroupView(0, false, null, groups), 0, 0);
        TextView start = screen.findViewById(R.id.listen_download_start);
        start.performClick();
        // Once the download starts the selection is cleared, so the label counts 0.
        assertEquals(screen.getString(R.string.listen_download_selected, 0), start.getText().toString());
        groups.performItemClick(groups.getExpandableListAdapter().getGroupView(0, false, null, groups), 0, 0);
        // Tapping the group again picks its three episodes again.
        assertEquals(screen.getString(R.string.listen_download_selected, 3), start.getText().toString());
        // Waits for the download to end before close() deletes the episode files.
        BookServiceRule.await(() -> ListenDownloadActivity.getEpisodeFile("3001", "303").isFile()
                && !DownloadStatusUtils.isDownloading("3001"));
    }

    /** The download screen that the detail's download button started, once it lists the book's group. */
    private ListenDownloadActivity downloads(Activity detail) {
        Intent started = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(ListenDownloadActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ListenDownloadActivity> controller = Robolectric.buildActivity(ListenDownloadActivity.class,
                started).setup();
        controllers.add(controller);
        ListenDownloadActivity screen = controller.get();
        ExpandableListView groups = screen.findViewById(R.id.listen_download_groups);
        // Both conditions are needed: the screen has stopped waiting and the book's single group
        // has been listed.
        BookServiceRule.await(() -> !screen.isWaiting() && groups.getExpandableListAdapter().getGroupCount() == 1);
        return screen;
    }

    /** The screen that the intent starts. */
    @SuppressWarnings("unchecked")
    private Activity build(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so any screen that the app starts can be
        // built; the cast is unchecked.
        ActivityController<Activity> screen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        // Added before setup, so close() tears the controller down even if setup fails.
        controllers.add(screen);
        return screen.setup().get();
    }

    @Test
    public void aBookHeldBackFromDownloadIsRefused() {
        SignIn.bySmsCode(service, "13900003102", true);
        ListenDetailActivity activity = open("3102");
        ClickThrottle.reset();
        activity.findViewById(R.id.activity_book_detail_op_other_download).performClick();
        // The refusal shows only as a toast, and no screen starts.
        assertEquals(activity.getString(R.string.listen_download_refused), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    private static void tap(View view) {
        // Unlike the follow test's tap, this step is a fixed 1 s, and the looper is not idled
        // after the click; callers wait with await instead.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ClickThrottle.reset();
        view.performClick();
    }

    /** The buy dialog that the tap on the whole-book entry shows, once it is up and not waiting. */
    private static View buyDialog(ListenDetailActivity activity, View entry) {
        // The earlier dialog is kept so that the wait needs a new ContentDialog, not the one left
        // from a previous tap.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(entry);
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() instanceof ContentDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && !activity.isWaiting());
        return ((ContentDialog) ShadowDialog.getLatestDialog()).getContentView();
    }

    /** The whole audio book stays unbought until its coins are paid; reopened, a bought book offers no buy and plays. */
    @Test
    public void theWholeAudioBookStaysUnboughtUntilItsCoinsArePaidAndOnceBoughtOffersNoBuy() {
        String userId = SignIn.bySmsCode(service, "13900003101", true).getUserId();
        ListenDetailActivity activity = open("3101");
        BookServiceRule.await(() -> activity.findViewById(R.id.d4) != null && activity.findViewById(R.id.d4).isShown());
        View entry = activity.findViewById(R.id.d4);
        assertEquals(activity.getString(R.string.listen_buy_whole),
                ((TextView) entry.findViewById(R.id.book_detail_batch_buy_desc)).getText().toString());
        // The entry shows the whole book's price, 4.00.
        assertEquals(activity.getString(R.string.price_amount, "4.00"),
                ((TextView) entry.findViewById(R.id.book_detail_origin_price)).getText().toString());

        // no coins: the dialog offers a recharge, and nothing is bought
        View dialog = buyDialog(activity, entry);
        Button buy = dialog.findViewById(R.id.buy_button);
        // With no coins, the dialog's button offers a recharge instead of a purchase.
        assertTrue(buy.getText().toString(), buy.getText().toString().startsWith("Recharge"));
        tap(buy);
        // Runs the main looper's pending tasks so that the recharge panel is shown before the
        // check.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(dialog.findViewById(R.id.charge_pay).isShown()); // the recharge panel
        Store store = service.service().store();
        // The recharge path records no purchase for the user.
        assertTrue(store.where("purchases", "userId", userId).isEmpty());
        ShadowDialog.getLatestDialog().cancel();

        // the test's own call pays: the user's balance becomes 4 coins
        BookServiceRule.await(() -> store.find("wallets", "userId", userId) != null);
        // 4 coins match the 4.00 price exactly, so after the purchase the balance is 4 - 4 = 0.
        store.find("wallets", "userId", userId).addProperty("coins", 4);
        View again = buyDialog(activity, entry);
        Button buyNow = again.findViewById(R.id.buy_button);
        assertEquals("Buy", buyNow.getText().toString());
        tap(buyNow);
        // The purchase counts as done when the entry hides, the screen stops waiting and the
        // dialog has closed.
        BookServiceRule.await(() -> entry.getVisibility() != View.VISIBLE && !activity.isWaiting()
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, store.where("purchases", "userId", userId).size());
        assertEquals("3101", store.where("purchases", "userId", userId).get(0).get("bookId").getAsString());
        assertEquals(0, store.find("wallets", "userId", userId).get("coins").getAsInt());

        // the detail opened again: the service names the book paid, and no buy entry shows
        controllers.remove(controllers.size() - 1).pause().stop().destroy();
        ListenDetailActivity reopened = open("3101");
        BookServiceRule.await(() -> reopened.findViewById(R.id.jy) != null);
        View none = reopened.findViewById(R.id.d4);
        // Accepts either outcome: the view is absent, or it is present but not visible.
        assertTrue(none == null || none.getVisibility() != View.VISIBLE);
        // and Listen now plays its first tape
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.url("/files/episode.wav")),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A bought book plays its first tape directly.
        tap(reopened.findViewById(R.id.activity_book_detail_read_btn));
        BookServiceRule.await(ChapterMenu::isPlaying);
        assertEquals("Tape 1: The Storm", ChapterMenu.getInstance().getCurrentItem().title);
    }

    /**
     * Off Wi-Fi the listen button plays a downloaded episode from its file; the timer dialog's
     * play mode switches the playing episode to the stream and back to the file.
     */
    @Test
    public void aDownloadedEpisodePlaysFromItsFileUntilTheStreamIsChosen() throws Exception {
        File file = ListenDownloadActivity.getEpisodeFile("3001", "301");
        file.getParentFile().mkdirs();
        // Puts the service's episode bytes where a downloaded episode 301 is looked for, so the
        // book has a local copy.
        Files.write(file.toPath(), service.service().store().bytes("files/episode.wav"));
        String stream = service.url("/files/episode.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener collects each new player's shadow, so the list's last element is the player
        // created most recently.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // A connected mobile network as the active one, so the device is not on Wi-Fi.
        Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        ListenDetailActivity activity = open("3001");
        tap(activity.findViewById(R.id.activity_book_detail_read_btn));
        BookServiceRule.await(() -> ChapterMenu.isPlaying() && !players.isEmpty());
        assertEquals("Departure", ChapterMenu.getInstance().getCurrentItem().title);
        // The first episode plays from the file path, not the stream URL.
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), players.get(players.size() - 1).getDataSource());

        ListenTimerDialog dialog = new ListenTimerDialog(activity, 0, false);
        dialog.show();
        // This tap makes a new player whose source is the stream URL.
        tap(dialog.findViewById(R.id.rl_play_zidong));
        BookServiceRule.await(ChapterMenu::isPlaying);
        assertEquals(DataSource.toDataSource(stream), players.get(players.size() - 1).getDataSource());
        // This tap switches back, and the next player's source is the file again.
        tap(dialog.findViewById(R.id.fl_play_offline));
        BookServiceRule.await(ChapterMenu::isPlaying);
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), players.get(players.size() - 1).getDataSource());
        // Both switches keep the same episode current.
        assertEquals("Departure", ChapterMenu.getInstance().getCurrentItem().title);
        dialog.dismiss();
    }

    /**
     * The detail's shelf button puts the audio book on the shelf, its share button opens the share
     * panel whose copy target copies the book's link, and the same-title e-book opens its detail.
     */
    @Test
    public void theDetailShelvesSharesAndOpensTheEBookOfTheSameTitle() {
        ListenDetailActivity activity = open("3103");
        tap(activity.findViewById(R.id.activity_book_detail_op_shelf));
        BookServiceRule.await(() -> BookShelfDao.isInShelf("3103") && !activity.isWaiting());
        // The toast confirms that the book was added to the shelf.
        assertEquals(activity.getString(R.string.book_detail_add_shelf_toast), ShadowToast.getTextOfLatestToast());

        tap(activity.findViewById(R.id.activity_book_detail_op_share));
        BookServiceRule.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog2
                && ShadowDialog.getLatestDialog().isShowing());
        ShareDialog2 share = (ShareDialog2) ShadowDialog.getLatestDialog();
        RecyclerView platforms = share.findViewById(R.id.share_view);
        // Measured with a zero spec and laid out 1080 by 600 so that the share targets get view
        // holders.
        platforms.measure(0, 0);
        platforms.layout(0, 0, 1080, 600);
        // Relies on the copy target sitting at adapter position 5.
        tap(platforms.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.share_item_container));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Only the path and query part of the link is checked.
        assertTrue(link, link.contains("/web/book?bookid=3103"));
        share.dismiss();

        BookServiceRule.await(() -> activity.findViewById(R.id.f_) != null);
        tap(activity.findViewById(R.id.f_));
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
        // The same-title e-book is opened by its own id, 1005, through BookDetailActivity.
        assertEquals("1005", started.getStringExtra("bookId"));
    }

    /** The shelf tab of a newly started main screen, once it has listed its books. */
    private BookShelfFragment openShelf() {
        // Start.startIntent(null) builds the main screen's launch intent; the controller is
        // tracked for close().
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                Start.startIntent(null)).setup();
        controllers.add(main);
        HomeFragment home = (HomeFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.home_fragment);
        BookShelfFragment shelf = home.getShelfFragment();
        // All three must be ready before the shelf's rows can be read.
        BookServiceRule.await(() -> shelf.getGridView() != null && shelf.getGridView().getShelfAdapter() != null
                && BookshelfManager.getInstance().getShelfFiles() != null);
        return shelf;
    }

    /**
     * While the audio book plays, the entry its detail puts on a shelf that already keeps an order
     * of its books shows on the shelf with its playing flag.
     */
    @Test
    public void theShelfShowsThePlayingAudioBookAsPlaying() throws Exception {
        // A plain text book in the shelf's root folder gives the shelf an entry before the audio
        // book is added.
        File book = new File(BookshelfConfig.rootPath, "Ferry Notes.txt");
        book.getParentFile().mkdirs();
        Files.write(book.toPath(), "Notes.".getBytes("UTF-8"));
        try {
            // The first main screen lists the text book; it is then destroyed, and it is
            // controllers[0] because it was added first in this test.
            openShelf();
            BookServiceRule.await(() -> BookshelfManager.getInstance().getShelfFiles().contains(book));
            controllers.remove(0).pause().stop().destroy();

            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.url("/files/episode.wav")),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
            ListenDetailActivity activity = open("3001");
            tap(activity.findViewById(R.id.activity_book_detail_read_btn));
            BookServiceRule.await(ChapterMenu::isPlaying);
            // The audio book is shelved only after its playback has started.
            tap(activity.findViewById(R.id.activity_book_detail_op_shelf));
            BookServiceRule.await(() -> BookShelfDao.isInShelf("3001") && !activity.isWaiting());
            File entry = new File(BookShelfDao.getBookPath("3001"));

            // A new main screen, so the shelf lists its files again, now including the audio book.
            BookShelfFragment shelf = openShelf();
            BookServiceRule.await(() -> BookshelfManager.getInstance().getShelfFiles().contains(entry));
            View row = shelfRow(shelf, entry);
            CusPlayingFlagViewForCover flag = row.findViewById(R.id.playing_flag);
            assertEquals(View.VISIBLE, flag.getVisibility());
            assertTrue(flag.isPlaying());
        } finally {
            // Runs even when an assertion fails, so the text book is not left in the shelf folder.
            book.delete();
        }
    }

    /** The laid-out shelf grid's row that shows the entry (null when it is not shown). */
    private static View shelfRow(BookShelfFragment shelf, File entry) {
        DragGridView grid = shelf.getGridView();
        // Exact specs give the grid a fixed 1080 by 1920 size, so it lays out its visible
        // children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View row = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Turns the grid's position into the adapter's position; negative results have no
            // shelf item and are skipped.
            int position = grid.toShelfPosition(grid.getFirstVisiblePosition() + i);
            if (position >= 0 && entry.equals(grid.getShelfAdapter().getItem(position))) {
                // If more than one child shows the entry, the last one wins; no match leaves null.
                row = grid.getChildAt(i);
            }
        }
        return row;
    }

    /**
     * An audio book put on the shelf from its detail plays from its first episode when its shelf
     * entry is tapped (no reader opens), and the detail's listen button plays the shelved book.
     */
    @Test
    public void theShelvedAudioBookPlaysFromTheShelfAndFromItsDetail() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.url("/files/episode.wav")),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ListenDetailActivity activity = open("3104");
        tap(activity.findViewById(R.id.activity_book_detail_op_shelf));
        BookServiceRule.await(() -> BookShelfDao.isInShelf("3104") && !activity.isWaiting());
        File entry = new File(BookShelfDao.getBookPath("3104"));

        BookShelfFragment shelf = openShelf();
        BookServiceRule.await(() -> BookshelfManager.getInstance().getShelfFiles().contains(entry));
        View row = shelfRow(shelf, entry);
        // A tap on the shelf row's cover should play the audio book directly.
        tap(row.findViewById(R.id.shelf_book_cover));
        BookServiceRule.await(() -> ChapterMenu.isPlaying() && !players.isEmpty());
        assertEquals("3104", ChapterMenu.getInstance().getCurrentItem().bookId);
        assertEquals("High Tide", ChapterMenu.getInstance().getCurrentItem().title);
        // Drains every intent the shelf's activity has started and checks that none of them opens
        // the reader.
        for (Intent started; (started = Shadows.shadowOf(shelf.getActivity()).getNextStartedActivity()) != null; ) {
            assertNotEquals(ReaderLauncher.READER_ACTIVITY, started.getComponent().getClassName());
        }

        // Closing first makes the next wait depend on a new playback, not the one still running.
        ChapterMenu.getInstance().setState(PlayState.CLOSE);
        int before = players.size();
        tap(activity.findViewById(R.id.activity_book_detail_read_btn));
        // players.size() > before requires a new player, made by this tap.
        BookServiceRule.await(() -> ChapterMenu.isPlaying() && players.size() > before);
        assertEquals("3104", ChapterMenu.getInstance().getCurrentItem().bookId);
        assertEquals("High Tide", ChapterMenu.getInstance().getCurrentItem().title);
        // The listen button plays the book on this screen without starting another one.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
