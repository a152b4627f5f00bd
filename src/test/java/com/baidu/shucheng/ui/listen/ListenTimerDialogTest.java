/*
 * Drives the listening timer dialog over an episode that is really playing, and checks the sleep
 * timer, custom minutes, the speed bar and the end-of-episode choice. Every test first calls
 * openWhilePlaying, which starts the book service's episode through the ChapterMenu singleton and
 * opens the dialog on a fresh activity. Tests then move virtual time forward on the main looper
 * shadow so the timers fire. ChapterMenu, ReaderSettings and PlayModeConfig are shared statics, so
 * close() resets them after each test.
 */
package com.baidu.shucheng.ui.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.ClickThrottle;
import com.zongheng.media.MediaItem;
import com.zongheng.media.config.PlayModeConfig;
import com.zongheng.media.state.PlayState;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenTimerDialogTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * The activity the dialog is built on; two tests build a second dialog on it to see what the
     * first one kept.
     */
    private Activity activity;
    /**
     * Kept so close() can destroy the activity once the test ends.
     */
    private ActivityController<Activity> screen;

    /** A 40-minute episode streamed from the book service plays; the timer dialog is open over it. */
    private ListenTimerDialog openWhilePlaying() {
        String url = service.url("/files/episode.wav");
        // The URL is registered with the shadow player as a 40-minute clip that prepares with no
        // delay, so playback starts and runs well past a 15-minute timer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo((int) Duration.ofMinutes(40).toMillis(), 0));
        MediaItem item = new MediaItem();
        item.id = "e1";
        item.bookId = "timer-book";
        item.title = "Long episode";
        item.url = url;
        ChapterMenu.getInstance().play(Collections.singletonList(item), 0);
        // Runs the posted preparation and start, so the episode is in PLAY before the dialog
        // opens.
        shadowOf(Looper.getMainLooper()).idle();
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
        ListenTimerDialog dialog = new ListenTimerDialog(activity, 0, false);
        dialog.show();
        return dialog;
    }

    @After
    public void close() {
        // Each of these outlives the test; the next test expects no player, speed 1 and no mode
        // picked (-1).
        screen.destroy();
        ChapterMenu.getInstance().setState(PlayState.CLOSE);
        ReaderSettings.setListenPlaySpeed(1.0f);
        PlayModeConfig.selectedMode = -1;
        PlayModeConfig.currentMode = -1;
    }

    @Test
    public void aFifteenMinuteTimerPausesThePlayerAndAModeChangeDropsThePausedEpisode() {
        ListenTimerDialog dialog = openWhilePlaying();
        assertEquals(PlayState.PLAY, ChapterMenu.getInstance().getState());

        ClickThrottle.reset();
        dialog.findViewById(R.id.time15).performClick();
        // Fourteen virtual minutes after choosing 15, the timer has not fired; two more (16 in
        // all) pass its end, and the player is paused rather than stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertEquals(PlayState.PLAY, ChapterMenu.getInstance().getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(PlayState.PAUSE, ChapterMenu.getInstance().getState());

        // the paused episode is dropped, not resumed, when the downloaded-file mode is chosen
        ClickThrottle.reset();
        dialog.findViewById(R.id.fl_play_offline).performClick();
        assertEquals(PlayState.STOP, ChapterMenu.getInstance().getState());
        // 1 is what the offline choice stores in the static config, which close() sets back to -1.
        assertEquals(1, PlayModeConfig.selectedMode);
    }

    @Test
    public void customMinutesOfZeroSetNoTimer() {
        ListenTimerDialog dialog = openWhilePlaying();
        ClickThrottle.reset();
        dialog.findViewById(R.id.timeCustom).performClick();
        // The 2 s idle lets the work posted by the custom tap run before the minute field is
        // filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) dialog.findViewById(R.id.custom_minute_edit)).setText("0");
        dialog.findViewById(R.id.custom_time_btn).performClick();

        assertTrue(ShadowToast.showedToast("Enter a number of minutes above 0"));
        // Half an hour later the episode still plays, so the refused value set no timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(PlayState.PLAY, ChapterMenu.getInstance().getState());
    }

    /**
     * The speed bar dragged to its end sets 2x on the playing episode's player; the dialog opened
     * again shows the kept speed.
     */
    @Test
    @Config(shadows = SpeedKeepingMediaPlayer.class)
    public void theSpeedDraggedToTheEndPlaysAndIsKept() {
        List<SpeedKeepingMediaPlayer> players = new ArrayList<>();
        // Each player made from here on is gathered through its shadow; the episode starts after
        // this, so the last one gathered is the episode's player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add((SpeedKeepingMediaPlayer) shadow));
        ListenTimerDialog dialog = openWhilePlaying();
        assertEquals(1f, players.get(players.size() - 1).getSpeed(), 0f);
        SeekBar bar = dialog.findViewById(R.id.speed_seek_bar);
        assertEquals(40, bar.getProgress());
        // The bar gets a real 800x60 size so that touches map to progress; without a layout it has
        // no width to drag along.
        bar.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 800, 60);
        long now = SystemClock.uptimeMillis();
        // Down at x=790 and up at 795 on an 800 px bar puts the thumb at the end, which the test
        // expects as progress 80.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 790, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 795, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 795, 30, 0));

        assertEquals(80, bar.getProgress());
        // Progress 80 means 2x: the stored setting and the running player both change, and
        // playback goes on.
        assertEquals(2.0f, ReaderSettings.getListenPlaySpeed(), 0f);
        assertEquals(PlayState.PLAY, ChapterMenu.getInstance().getState());
        assertEquals(2.0f, players.get(players.size() - 1).getSpeed(), 0f);
        dialog.dismiss();
        // A new dialog reads the kept speed back and shows 80 without being shown.
        ListenTimerDialog again = new ListenTimerDialog(activity, 0, false);
        assertEquals(80, ((SeekBar) again.findViewById(R.id.speed_seek_bar)).getProgress());
    }

    /** Opened while the player stops at the episode's end, the dialog marks that choice, not the custom time. */
    @Test
    public void openedWhileStoppingAtTheEpisodesEndItMarksThatChoice() {
        ListenTimerDialog first = openWhilePlaying();
        ClickThrottle.reset();
        // Choosing stop at the episode's end in the first dialog, so the next dialog opens in that
        // state.
        first.findViewById(R.id.btnOpenLuoping).performClick();
        first.dismiss();

        ListenTimerDialog dialog = new ListenTimerDialog(activity, 0, true);
        dialog.show();
        // That choice's button is disabled, and the custom button has the plain color of the
        // unmarked time15 preset, so custom is not marked.
        assertFalse(dialog.findViewById(R.id.btnOpenLuoping).isEnabled());
        Button custom = dialog.findViewById(R.id.timeCustom);
        assertEquals(((Button) dialog.findViewById(R.id.time15)).getCurrentTextColor(), custom.getCurrentTextColor());
        dialog.dismiss();
    }
}
