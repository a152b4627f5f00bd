/*
 * Starts one fake audio episode through the ChapterMenu singleton, then opens a local text book
 * and its reader menu while playback is running. The main looper is idled for a second before the
 * menu's audio panel is checked for visibility and the book's name. Clicking the panel must start
 * ListenDetailActivity with bookId 3001. Teardown sets the player state to CLOSE so the singleton
 * does not carry playback into later tests.
 */
package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng.ui.listen.ChapterMenu;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.zongheng.media.MediaItem;
import com.zongheng.media.state.PlayState;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

/** An audio book playing while the reader is open: the reader menu's mini panel names it and leads to its listening page. */
@RunWith(RobolectricTestRunner.class)
public class ReaderMenuAudioPanelTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    @After
    public void tearDown() {
        books.close();
        // ChapterMenu is a singleton that outlives the activity, so its state has to be reset here
        // rather than by closing the books.
        ChapterMenu.getInstance().setState(PlayState.CLOSE);
    }

    @Test
    public void thePlayingAudioBookShowsInTheReaderMenuAndOpensItsListeningPage() throws Exception {
        MediaItem episode = new MediaItem();
        episode.id = "3001-1";
        episode.bookId = "3001";
        episode.bookName = "The Night Ferry";
        episode.title = "Fog on the River";
        episode.url = service.url("/files/episode.wav");
        // The shadow media player needs media registered for the episode's URL; here it is 600000
        // ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        ChapterMenu.getInstance().play(Collections.singletonList(episode), 0);
        // Playback must already be running when the reader opens, so the menu can find a playing
        // book when it is built.
        BookServiceRule.await(ChapterMenu::isPlaying);

        File book = books.write("ferry.txt", ReaderTestBooks.numberedLines("The ferry left the pier at %d.", 1, 200));
        ActivityController<TextViewerActivity> reader = books.open(book, "layout-audio-panel-book");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        ReaderMenuPopup menu = ReaderTestBooks.menu(reader.get(), page);
        // Idling the looper lets main-thread work that is posted or delayed by up to a second run
        // before the panel is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View panel = menu.findViewById(R.id.audio_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        String name = ((TextView) menu.findViewById(R.id.menu_action_bar_book_catalog_audio_desc)).getText().toString();
        // Only containment is checked, because the text may carry more than the book's name.
        assertTrue(name, name.contains("The Night Ferry"));

        panel.performClick();
        Intent listen = shadowOf(reader.get()).getNextStartedActivity();
        // The activity is named by a string, and its intent must carry the episode's bookId.
        assertEquals("com.baidu.shucheng.ui.listen.ListenDetailActivity", listen.getComponent().getClassName());
        assertEquals("3001", listen.getStringExtra("bookId"));
    }
}
