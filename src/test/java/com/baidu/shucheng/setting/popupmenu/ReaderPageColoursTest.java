/*
 * Drives the reader's colour and background choices through its menus and checks the open page by
 * counting pixels of one colour in a drawn copy of it. Each test writes a plain-text book, opens
 * it through the OpenedBooks rule and opens the reader menu on its first page. It then follows
 * each dialog by taking ShadowDialog's latest one. These settings are global and outlive each
 * test. tearDown therefore closes the books, stores 0 for the text and background colours, sets
 * the font size back to 18 and deletes the day-mode picture files. Native graphics mode makes
 * drawing produce real pixels to count.
 */
package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.shucheng.util.permission.PermissionUtils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

import lib.core.book.reader.background.BackgroundManager;
import lib.core.book.reader.background.BackgroundStyle;
import lib.reader.core.style.color.ColorSettings;

/**
 * The colours and the own picture chosen in the reader (menu -> background menu, its colour picker): the open page takes
 * them; without the storage permission no picture is picked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPageColoursTest {

    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    @After
    public void tearDown() {
        books.close();
        ColorSettings.saveTextColor(true, 0);
        ColorSettings.saveBackgroundColor(true, 0);
        ReaderSettings.setFontSize(18);
        // Deletes both day-mode picture files that the own-picture tests leave behind. File.delete
        // just returns false when one is absent.
        new File(BackgroundStyle.getBgPath("day", false)).delete();
        new File(BackgroundStyle.getSavedBgPath("day")).delete();
    }

    /** How many of the page's pixels are drawn in that colour. */
    static int pixelsOf(TextDraw page, int colour) {
        // Draws the whole view into a fresh ARGB_8888 bitmap and compares every pixel for exact
        // equality. A pixel only counts where it is exactly that colour, not where letter edges
        // blend it with the background. The colour passed in must include its alpha byte to match.
        Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shot));
        int n = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                n += shot.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return n;
    }

    /** The colour picker the background menu opened, touched at one place of its colours. */
    private static ColorPickerPopupMenu touchPicker() {
        // Casts the latest dialog, so this must be called right after the entry that opens the
        // picker; any other latest dialog throws ClassCastException.
        ColorPickerPopupMenu picker = (ColorPickerPopupMenu) ShadowDialog.getLatestDialog();
        View colours = picker.findViewById(R.id.color_picker_view);
        // Gives the colour view a fixed 400 by 300 size and bounds so that the touch at (100, 100)
        // lands inside it. The tests then read whatever colour the picker stored, rather than
        // expecting a known one.
        colours.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 400, 300);
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent; the later assertions show that this alone stores a colour in
        // ColorSettings.
        colours.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        return picker;
    }

    @Test
    public void theTextColourPickedFromTheReaderMenuColoursThePage() throws Exception {
        File book = books.write("harbour.txt",
                ReaderTestBooks.numberedLines("WWW MMM the boats came home to the harbour, line %d.", 0, 100));
        // Day mode, no stored text colour (0) and a size-30 font make the theme's text colour the
        // one drawn. The large letters leave plenty of its pixels to count.
        ReaderSettings.setDayMode(true);
        ColorSettings.saveTextColor(true, 0);
        ReaderSettings.setFontSize(30);
        ActivityController<TextViewerActivity> reader = books.open(book, "layout-colour-book");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        int themeColour = ThemeManager.getCurrentTheme().getTextColor();
        // Proves the baseline: before any pick, some pixels carry the theme's text colour.
        assertTrue(pixelsOf(page, themeColour) > 0);

        // middle tap -> reader menu -> background menu -> text colour -> the colour picker
        ReaderTestBooks.menu(reader.get(), page).findViewById(R.id.menu_brightness).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BrightnessMenu);
        // Reset so that the tap on the text-colour entry, coming right after the menu tap, is not
        // dropped by the click throttle.
        ClickThrottle.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.bg_menu_text_default).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerPopupMenu);
        ColorPickerPopupMenu picker = touchPicker();
        // Read straight after the touch, before the main looper runs, so the stored value comes
        // from the touch itself. The idle that follows lets the page redraw.
        int picked = ColorSettings.getTextColor(true);
        shadowOf(Looper.getMainLooper()).idle();
        // 0 is the value tearDown stores as no colour, so a non-zero value shows that the touch
        // picked one.
        assertNotEquals(0, picked);
        // the open page's letters are drawn in the picked colour, none in the theme's any more
        assertTrue(pixelsOf(page, picked | 0xFF000000) > 0);
        assertEquals(0, pixelsOf(page, themeColour));
        // Closes the picker and drains the looper so its dismissal is processed before the test
        // ends.
        picker.findViewById(R.id.close_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBackgroundColourPickedFromTheBackgroundMenuPaintsThePageUntilReset() throws Exception {
        File book = books.write("dunes.txt", ReaderTestBooks.numberedLines("The wind moved the dunes, line %d.", 0, 100));
        ReaderSettings.setDayMode(true);
        ActivityController<TextViewerActivity> reader = books.open(book, "menufix-picker-bg-book");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());

        // reader menu -> background menu -> background colour -> the colour picker
        ReaderTestBooks.menu(reader.get(), page).findViewById(R.id.menu_brightness).performClick();
        ClickThrottle.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.bg_menu_background_default).performClick();
        ColorPickerPopupMenu picker = touchPicker();
        // ORing in 0xFF000000 sets the alpha byte to opaque, so the value can equal the drawn
        // pixels that pixelsOf compares.
        int picked = ColorSettings.getBackgroundColor(true) | 0xFF000000;
        shadowOf(Looper.getMainLooper()).idle();
        int pixels = page.getWidth() * page.getHeight();
        // Over half the pixels must match, because the whole background should take the colour,
        // not just a few spots. For example, a 480 by 800 page has 384000 pixels, so more than
        // 192000 must be the picked colour.
        assertTrue(pixelsOf(page, picked) > pixels / 2);

        // the picker's reset drops the colour: the page has its own again
        picker.findViewById(R.id.reset_color_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reset stores 0 for the background colour, the same value tearDown writes.
        assertEquals(0, ColorSettings.getBackgroundColor(true));
        // Zero matching pixels after the redraw means no part of the page keeps the picked colour.
        assertEquals(0, pixelsOf(page, picked));
    }

    @Test
    public void aPresetFromTheBackgroundMenuColoursThePageAndItsLetters() throws Exception {
        File book = books.write("quay.txt",
                ReaderTestBooks.numberedLines("WWW MMM the nets dried on the quay, line %d.", 0, 100));
        ReaderSettings.setDayMode(true);
        ReaderSettings.setFontSize(30);
        ActivityController<TextViewerActivity> reader = books.open(book, "layout-preset-book");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        // PRESETS[6] is the preset that the bg_menu_preset2 button is expected to select.
        BackgroundStyle preset = BackgroundStyle.PRESETS[6];
        // The page must start without this colour, or the later count would prove nothing.
        assertEquals(0, pixelsOf(page, preset.getColor()));

        // reader menu -> background menu -> the third preset of the row
        ReaderTestBooks.menu(reader.get(), page).findViewById(R.id.menu_brightness).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bg_menu_preset2).performClick();
        // a second tap on the chosen preset does nothing
        ShadowDialog.getLatestDialog().findViewById(R.id.bg_menu_preset2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame checks for that very preset object, so after the repeated tap the selection
        // is still this preset.
        assertSame(preset, BackgroundManager.getSelectedPreset());

        // the page is the preset's colour and its letters the preset's text colour
        int pixels = page.getWidth() * page.getHeight();
        assertTrue(pixelsOf(page, preset.getColor()) > pixels / 2);
        // The preset also colours the letters. A few matching pixels suffice, because text covers
        // little of the page.
        assertTrue(pixelsOf(page, preset.getTextColor()) > 0);
    }

    /**
     * The background menu shown over the reader: its own-picture entry picks the picture (solid colour), the crop
     * app writes it; then the picture is kept for the day mode. Gives the page view.
     */
    private TextDraw ownPictureChosen(String bookId, int colour, boolean fromSettings) throws Exception {
        File book = books.write(bookId + ".txt",
                ReaderTestBooks.numberedLines("The lanterns were lit along the pier, line %d.", 0, 100));
        ReaderSettings.setDayMode(true);
        // Grants the storage permissions before opening, so the picture entry goes straight to
        // picking instead of asking, as it does in the refusal test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        ActivityController<TextViewerActivity> reader = books.open(book, bookId);
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        File photo = books.newFile("photo.png");
        // A 60 by 100 picture of one solid colour, so any part of it the page draws has that exact
        // colour.
        Bitmap picture = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ReaderMenuPopup menu = ReaderTestBooks.menu(reader.get(), page);
        // fromSettings chooses the route: the settings menu's more-themes entry, or the reader
        // menu's background entry. Both must end on a BrightnessMenu.
        if (fromSettings) {
            menu.findViewById(R.id.menu_settings).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.more_theme).performClick();
        } else {
            menu.findViewById(R.id.menu_brightness).performClick();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof BrightnessMenu);
        ShadowDialog.getLatestDialog().findViewById(R.id.bg_menu_pick_picture).performClick();
        // The picture entry starts a pick activity for a result. The test plays the gallery by
        // answering OK with the PNG file's Uri.
        ShadowActivity.IntentForResult pick = shadowOf(reader.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(reader.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The reader then starts a crop activity with its target Uri in the output extra. The test
        // plays the crop app by copying the PNG there before answering OK.
        ShadowActivity.IntentForResult crop = shadowOf(reader.get()).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri cropped = crop.intent.getParcelableExtra("output");
        Files.copy(photo.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(reader.get()).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        File kept = new File(BackgroundStyle.getSavedBgPath("day"));
        // Waits until the kept day-mode file is as long as the PNG, meaning it is fully written.
        // It then runs 200 ms of main-looper time so the background is applied before the CUSTOM
        // check.
        BookServiceRule.await(() -> kept.length() == photo.length());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(BackgroundStyle.CUSTOM, BackgroundManager.getCurrent());
        return page;
    }

    @Test
    public void anOwnPictureFromTheSettingsBackgroundMenuIsDrawnBehindThePage() throws Exception {
        // reader menu -> settings -> more themes -> own picture
        TextDraw page = ownPictureChosen("layout-picture-book", 0xFF884422, true);
        // More than half the page must be the picture's colour, because the picture lies behind
        // the whole page.
        assertTrue(pixelsOf(page, 0xFF884422) > page.getWidth() * page.getHeight() / 2);
    }

    @Test
    public void anOwnPictureFromTheReaderMenusBackgroundEntryIsDrawnBehindThePage() throws Exception {
        // reader menu -> background entry -> own picture (the same menu, the reader's other panel)
        TextDraw page = ownPictureChosen("layout-picture-book2", 0xFF226644, false);
        assertTrue(pixelsOf(page, 0xFF226644) > page.getWidth() * page.getHeight() / 2);
    }

    @Test
    public void withTheStoragePermissionRefusedNoOwnPictureIsPicked() throws Exception {
        File book = books.write("no-storage.txt", ReaderTestBooks.numberedLines("The shutters stayed closed, line %d.", 0, 60));
        ReaderSettings.setDayMode(true);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Denies storage before opening, so the picture entry has to ask for the permission.
        app.denyPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        ActivityController<TextViewerActivity> reader = books.open(book, "menufix-no-storage-book");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        // Drains every activity started while the reader opened, both plain starts and starts for
        // a result, so the next one read belongs to the picture entry. The empty body is fine
        // because each condition call removes one started intent.
        while (app.getNextStartedActivity() != null || shadowOf(reader.get()).getNextStartedActivityForResult() != null) {
            // the screens the reader started as it opened
        }

        // reader menu -> background menu -> own picture: the app asks for the storage permission
        ReaderTestBooks.menu(reader.get(), page).findViewById(R.id.menu_brightness).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bg_menu_pick_picture).performClick();
        // With the permission missing, the app starts its PermissionActivity instead of a pick.
        Intent ask = app.getNextStartedActivity();
        assertEquals(PermissionUtils.PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // Builds and sets up the prompt from that intent, registering it with the books rule.
        PermissionUtils.PermissionActivity prompt =
                books.keep(Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, ask).setup()).get();
        String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
        // Answers every requested permission with PERMISSION_DENIED, one entry per asked
        // permission, as onRequestPermissionsResult expects.
        int[] refused = new int[asked.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);

        // the user refuses: a toast says why, and no picture is picked
        prompt.onRequestPermissionsResult(1, asked, refused);
        assertEquals(reader.get().getString(R.string.storage_permission_for_picture), ShadowToast.getTextOfLatestToast());
        // Checks every intent started for a result since the drain: none may be a pick, so the
        // picture chooser never opened.
        for (ShadowActivity.IntentForResult started = shadowOf(reader.get()).getNextStartedActivityForResult(); started != null;
             started = shadowOf(reader.get()).getNextStartedActivityForResult()) {
            assertNotEquals(Intent.ACTION_PICK, started.intent.getAction()); // only the system's permission prompt
        }
        // The background style must not have become the own-picture one.
        assertNotEquals(BackgroundStyle.CUSTOM, BackgroundManager.getCurrent());
    }
}
