package com.baidu.shucheng91.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng91.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class NoteShareActivityTest {
    @Rule
    public BookServiceRule service = new BookServiceRule();

    @After
    public void signOut() {
        AccountManager.setLoggedIn(false);
    }

    private NoteShareActivity openNoteScreen() {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        NoteShareActivity.startNoteShare(reader, "the marked words", "", 0, 7, "b1", "c3", 2, 5, 21, "p-md5", true);
        Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(NoteShareActivity.class, intent).setup().get();
    }

    @Test
    public void anIdeaOnMarkedTextIsPublishedAndHandedBack() {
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

        BookServiceRule.await(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        assertEquals("A fine turn of phrase", shadowOf(screen).getResultIntent().getStringExtra("user_input_note"));
        assertEquals(screen.getString(R.string.a22), ShadowToast.getTextOfLatestToast());
        List<JsonObject> notes = service.service().store().where("notes", "userId", "u7");
        JsonObject note = notes.get(notes.size() - 1);
        assertEquals("c3", note.get("chapterId").getAsString());
        assertEquals(5, note.get("start").getAsInt());
        assertEquals("the marked words", note.get("sign").getAsString());
    }

    @Test
    public void publishingWithoutSigningInOpensTheLogin() {
        NoteShareActivity screen = openNoteScreen();
        ((EditText) screen.findViewById(R.id.ns)).setText("A fine turn of phrase");
        screen.findViewById(R.id.ky).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(service.service().store().where("notes", "bookId", "b1").stream()
                .noneMatch(n -> n.get("content").getAsString().equals("A fine turn of phrase")));
    }
}
