package com.baidu.shucheng91.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.reader.tts.TtsService;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.text.readfile.ChapterIdentify;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.tts.ITtsService;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * What the reader's menu opens for a shelf book of the store: reading aloud (through the read-aloud service and
 * the speech stand-in) and the book's contents screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TextViewerMenuTest {

    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<TextViewerActivity> reader;
    private ServiceController<TtsService> tts;
    private ActivityController<ChapterIdentify> contents;
    private static final String ALOUD_BOOK = "readerb-aloud-book";

    @After
    public void tearDown() {
        if (contents != null) {
            contents.pause().stop().destroy();
        }
        if (reader != null) {
            reader.pause().stop().destroy();
        }
        if (tts != null) {
            tts.destroy();
        }
        FavoriteHelper.clearChapters(ALOUD_BOOK);
    }

    private static TextDraw findTextDraw(View view) {
        if (view instanceof TextDraw) {
            return (TextDraw) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextDraw found = findTextDraw(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theMenuReadsTheBookAloudUntilTheReaderCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File book = folder.newFile("lantern.txt");
        Files.write(book.toPath(), ("The moon rose over the quiet harbour.\nThe boats slept at their ropes.\n")
                .getBytes("UTF-8"));
        // a shelf book of the store (its own id here) whose chapter list the app keeps
        FavoriteHelper.saveCatalog(ALOUD_BOOK, Collections.singletonList(new ZoneChapter("1", "The harbour", 0)));
        // the app's read-aloud service, bound by the reader as the system would bind it
        Intent bind = new Intent(app, TtsService.class);
        tts = Robolectric.buildService(TtsService.class, bind).create();
        ITtsService service = ITtsService.Stub.asInterface(tts.get().onBind(bind));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TtsService.class),
                tts.get().onBind(bind));
        ReaderSettings.markTtsChangeNoteShown();
        ClickThrottle.reset();
        HistoryData history = new HistoryData();
        history.setBookPath(book.getPath());
        history.setBookId(ALOUD_BOOK);

        reader = Robolectric.buildActivity(TextViewerActivity.class, ReaderLauncher.createIntent(app, history)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TextDraw page = findTextDraw(reader.get().getWindow().getDecorView());
        assertNotNull(page);
        BookServiceRule.await(() -> page.getFirstLineHeadInfo() != null);

        tap(page, 0.5f);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReaderMenuPopup);
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_action_items_tts).performClick();

        Intent play = null;
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
             started = shadowOf(app).getNextStartedService()) {
            if (started.hasExtra("play_book")) {
                play = started;
            }
        }
        assertNotNull(play);
        tts.withIntent(play).startCommand(0, 1);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(engine);
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        BookServiceRule.await(() -> String.join("", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
                .getSpokenTextList()).contains("The moon rose over the quiet harbour."));
        assertEquals(1, service.getTotal());

        // leaving the reader ends reading aloud
        reader.pause().stop().destroy();
        reader = null;
        BookServiceRule.await(() -> {
            try {
                return service.getTotal() == 3;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A tap on the page at that share of its width (halfway down), through the reader's screen. */
    private void tap(TextDraw draw, float share) {
        ClickThrottle.reset();
        int[] at = new int[2];
        draw.getLocationInWindow(at);
        float x = at[0] + draw.getWidth() * share;
        float y = at[1] + draw.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        reader.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.get().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCatalogueOfATextBookListsItsChaptersAndOpensOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File book = folder.newFile("voyage.txt");
        StringBuilder text = new StringBuilder("Chapter 1 The Quay\n");
        for (int i = 0; i < 120; i++) {
            text.append("They loaded the ship at dawn, crate after crate, line ").append(i).append(".\n");
        }
        text.append("Chapter 2 The Storm\nThe mast broke on the third night.\n");
        Files.write(book.toPath(), text.toString().getBytes("UTF-8"));
        HistoryData history = new HistoryData();
        history.setBookPath(book.getPath());
        history.setBookId("readerb-contents-book");
        reader = Robolectric.buildActivity(TextViewerActivity.class, ReaderLauncher.createIntent(app, history)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TextDraw page = findTextDraw(reader.get().getWindow().getDecorView());
        BookServiceRule.await(() -> page.getFirstLineHeadInfo() != null);

        tap(page, 0.5f);
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_catalog).performClick();

        Intent open = shadowOf(reader.get()).getNextStartedActivityForResult().intent;
        assertEquals(ChapterIdentify.class.getName(), open.getComponent().getClassName());
        contents = Robolectric.buildActivity(ChapterIdentify.class, open).setup();
        ListView list = contents.get().findViewById(R.id.content_list);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);

        // the reader gets its book back at the second chapter's line
        assertTrue(contents.get().isFinishing());
        Intent result = shadowOf(contents.get()).getResultIntent();
        assertEquals(book.getPath(), result.getStringExtra("absolutePath"));
        assertEquals(text.indexOf("Chapter 2"), result.getLongExtra("location", -1));

        // and shows the page holding that line
        shadowOf(reader.get()).receiveResult(open, android.app.Activity.RESULT_OK, result);
        assertTrue(page.getCurrentShowingPageBitmap().getText().contains("Chapter 2"));
    }
}
