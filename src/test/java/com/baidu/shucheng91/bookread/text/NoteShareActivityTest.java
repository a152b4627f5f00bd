/*
 * Opens online book 5121 from an ndaction read link against a local book service, long-presses the
 * line that holds "Springtide", and plays the note screen that the note menu's share starts. One
 * test signs in with a session stored on the service and checks both the note stored there and the
 * note kept on the reader's page. One test checks that the input refuses a text past its line
 * limit, and one checks that sending without a sign-in starts LoginActivity and stores nothing.
 * openNoteScreen fills the page, reader, noteScreen and started fields that the tests and tearDown
 * use.
 */
package com.baidu.shucheng91.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import bookservice.BookServiceRule;

/**
 * An idea shared from a word marked in an online book's page (long press, the note menu's share): published to the
 * book service when signed in, else the login opens first.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteShareActivityTest {
    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<Activity> page;
    private ActivityController<TextViewerActivity> reader;
    private ActivityController<NoteShareActivity> noteScreen;
    /**
     * The reader's start of the note screen, kept so the same intent can be used when the result
     * is handed back to the reader.
     */
    private ShadowActivity.IntentForResult started;

    @After
    public void tearDown() {
        // Activities end in the order note screen, reader, page; any of them is null if the test
        // failed before building it.
        if (noteScreen != null) {
            noteScreen.pause().stop().destroy();
        }
        if (reader != null) {
            reader.pause().stop().destroy();
        }
        if (page != null) {
            page.pause().stop().destroy();
        }
        // Signing out here keeps the signed-in test's session from reaching the next test.
        AccountManager.setLoggedIn(false);
        shadowOf(Looper.getMainLooper()).idle();
        // the chapter fetch still running (it writes the chapter file) ends first
        BookServiceRule.await(() -> ((ThreadPoolExecutor) ThreadUtils.getExecutor()).getActiveCount() == 0);
        // Chapter files 0 and 1 of book 5121 are deleted so the next test does not start with them
        // already on disk.
        ChapterLoader.getChapterFile("5121", "0").delete();
        ChapterLoader.getChapterFile("5121", "1").delete();
    }

    /** The online book opened by its read link; a long press on its first word; the note menu's share. */
    private NoteShareActivity openNoteScreen() {
        // Reset before each opening, so throttle state from an earlier test does not reach this
        // test's clicks.
        ClickThrottle.reset();
        page = Robolectric.buildActivity(Activity.class).setup();
        NdActionDispatcher.dispatch(page.get(), "ndaction:readonline(/book/read?bookid=5121&name=Tide%20Notes&chapterindex=0)",
                "", null, null);
        // A bare Activity dispatches the read link, and the intent it starts builds the reader, as
        // a launch from a real page would.
        reader = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(page.get()).getNextStartedActivity()).setup();
        TextViewerActivity activity = reader.get();
        // The chapter comes from the service asynchronously, so the wait is until the TextDraw
        // exists, a page is showing and its text has "Springtide".
        BookServiceRule.await(() -> {
            TextDraw draw = ReaderTestBooks.findTextDraw(activity.getWindow().getDecorView());
            return draw != null && draw.getCurrentShowingPageBitmap() != null
                    && draw.getCurrentShowingPageBitmap().getText().contains("Springtide");
        });
        TextDraw draw = ReaderTestBooks.findTextDraw(activity.getWindow().getDecorView());
        // Scans down to the first line holding "Springtide"; the wait above guarantees that such a
        // line exists, so the loop ends.
        int line = 0;
        while (!draw.getCurrentShowingPageBitmap().getLine(line).contains("Springtide")) {
            line++;
        }
        // noteMenu long-presses that line; its share click starts the note screen for a result.
        ReaderTestBooks.noteMenu(activity, draw, line).getContentView().findViewById(R.id.note_share).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        noteScreen = Robolectric.buildActivity(NoteShareActivity.class, started.intent).setup();
        return noteScreen.get();
    }

    @Test
    public void anIdeaOnAMarkedWordIsPublishedAndKeptOnThePage() {
        // A session row for user u7 on the service and a saved login with the same session id make
        // the app signed in without the login screen; refreshing the user info is turned off.
        JsonObject row = new JsonObject();
        row.addProperty("session", "note-s1");
        row.addProperty("userId", "u7");
        service.service().store().add("sessions", row);
        UserLoginBean login = UserLoginBean.getIns("{\"userId\":\"u7\",\"sessionId\":\"note-s1\"}");
        login.setRefreshUserInfo(false);
        AccountManager.saveLoginInfo(login);

        NoteShareActivity screen = openNoteScreen();
        ((EditText) screen.findViewById(R.id.ns)).setText("A fine turn of phrase");
        screen.findViewById(R.id.ky).performClick();

        // Publishing waits on the service, so the test waits for RESULT_OK instead of checking at
        // once.
        BookServiceRule.await(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        assertEquals("A fine turn of phrase", shadowOf(screen).getResultIntent().getStringExtra("user_input_note"));
        assertEquals(screen.getString(R.string.a22), ShadowToast.getTextOfLatestToast());
        // The newest of u7's stored notes is the one just published.
        List<JsonObject> notes = service.service().store().where("notes", "userId", "u7");
        JsonObject note = notes.get(notes.size() - 1);
        assertEquals("5121", note.get("bookId").getAsString());
        assertEquals("Springtide", note.get("sign").getAsString());
        // Start 0 and end 10 span ten characters, the length of "Springtide", the marked word
        // stored as the sign.
        assertEquals(0, note.get("start").getAsInt());
        assertEquals(10, note.get("end").getAsInt());

        // Handing the result to the reader makes the page keep the note as its selected one.
        shadowOf(reader.get()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        TextDraw draw = ReaderTestBooks.findTextDraw(reader.get().getWindow().getDecorView());
        assertTrue(draw.getNotes().contains(draw.getSelectedNote()));
        assertEquals("A fine turn of phrase", draw.getSelectedNote().note.getNoteText());
    }

    /** An idea past 35 lines is undone, and a toast tells why. */
    @Test
    public void anIdeaPastItsLineLimitIsUndoneWithItsReason() {
        NoteShareActivity screen = openNoteScreen();
        EditText idea = screen.findViewById(R.id.ns);
        idea.setText("A fine turn of phrase");
        // The 36 NUL characters of new char[36] each become "line\n", giving 36 lines, one past
        // the limit; the field must keep the earlier valid text.
        idea.setText(new String(new char[36]).replace("\0", "line\n"));
        assertEquals("A fine turn of phrase", idea.getText().toString());
        assertEquals(screen.getString(R.string.e1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publishingWithoutSigningInOpensTheLogin() {
        NoteShareActivity screen = openNoteScreen();
        ((EditText) screen.findViewById(R.id.ns)).setText("Written before signing in");
        screen.findViewById(R.id.ky).performClick();

        // Without a session the send click starts LoginActivity, and the store must hold no note
        // for book 5121 with the typed text.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(service.service().store().where("notes", "bookId", "5121").stream()
                .noneMatch(n -> n.get("content").getAsString().equals("Written before signing in")));
    }
}
