package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.pandareader.engine.bean.BookMark;
import com.baidu.pandareader.engine.layout.note.NoteItem;
import com.baidu.shucheng91.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotePopupsTest {
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity reader = controller.get();
    private final List<String> heard = new ArrayList<>();

    private final NoteMenuPopup.NoteActionCallback callback = new NoteMenuPopup.NoteActionCallback() {
        @Override
        public void onColorSelected(NoteItem content, int selectedColorIndex) {
            heard.add("colour " + selectedColorIndex);
        }

        @Override
        public void onShare(String shareText) {
            heard.add("share " + shareText);
        }

        @Override
        public void onQuote(String shareText, boolean showQuote) {
            heard.add("quote " + shareText);
        }

        @Override
        public void onLike(NoteItem content) {
            heard.add("like");
        }

        @Override
        public void onEdit() {
            heard.add("edit");
        }

        @Override
        public void onLoadContent(NoteItem content) {
            heard.add("load " + content.bookMark.getMarkText());
        }

        @Override
        public void onOpen(NoteItem note) {
            heard.add("open");
        }

        @Override
        public void delete(NoteItem content) {
            heard.add("delete " + content.bookMark.getMarkText());
        }

        @Override
        public boolean canEdit() {
            return true;
        }
    };

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private View anchor() {
        return reader.getWindow().getDecorView();
    }

    @Test
    public void aColourIsPickedForANewNoteAndTheNoteIsDeleted() {
        NoteItem note = new NoteItem(new BookMark("the marked words", "", 0), true);
        NoteMenuPopup menu = new NoteMenuPopup(reader, callback);
        menu.showMenu(note, false);
        menu.showAtLocation(anchor(), Gravity.TOP, 0, 0);
        View content = menu.getContentView();

        content.findViewById(R.id.note_color_dots).performClick();
        assertEquals(View.VISIBLE, content.findViewById(R.id.note_color_panel).getVisibility());
        ((ViewGroup) content.findViewById(R.id.note_color_list)).getChildAt(2).performClick();

        assertFalse(menu.isShowing());
        assertEquals("[load the marked words, colour 2, load the marked words]", heard.toString());

        heard.clear();
        NoteMenuPopup again = new NoteMenuPopup(reader, callback);
        again.showMenu(note, false);
        again.showAtLocation(anchor(), Gravity.TOP, 0, 0);
        again.getContentView().findViewById(R.id.note_menu_delete).performClick();
        assertFalse(again.isShowing());
        assertEquals("[delete the marked words]", heard.toString());
    }

    @Test
    public void theDetailShowsTheNoteAndCopiesItsMarkedText() {
        NoteItem note = new NoteItem(new BookMark("a line of the book", "my thought on it", 1), true);
        NoteDetailPopup detail = new NoteDetailPopup(reader, callback);
        detail.showNote(note, false);
        detail.showAtLocation(anchor(), Gravity.TOP, 0, 0);

        View content = detail.getContentView();
        assertEquals("my thought on it", ((TextView) content.findViewById(R.id.note_content)).getText().toString());
        content.findViewById(R.id.note_menu_copy).performClick();
        ShadowLooper.idleMainLooper();

        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a line of the book", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(reader.getString(R.string.note_copied), ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isShowing());
        assertEquals("[edit]", heard.toString());
        detail.dismiss();
    }

    @Test
    public void anotherReadersNoteIsDroppedFromTheTitleAndALikeClosesThePopup() {
        NoteItem note = new NoteItem(new BookMark("their words", "their thought", 0), false);
        NoteActionPopup actions = new NoteActionPopup(reader, callback);
        actions.showActions(note, true);
        actions.showAtLocation(anchor(), Gravity.TOP, 0, 0);
        actions.getContentView().findViewById(R.id.note_like).performClick();
        assertFalse(actions.isShowing());

        NoteMenuPopup menu = new NoteMenuPopup(reader, callback);
        menu.showMenu(note, true);
        menu.showAtLocation(anchor(), Gravity.TOP, 0, 0);
        menu.getContentView().findViewById(R.id.note_title).performClick();
        assertEquals("[like, delete their words]", heard.toString());
    }
}
