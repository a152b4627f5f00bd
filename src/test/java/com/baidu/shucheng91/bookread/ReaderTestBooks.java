package com.baidu.shucheng91.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.view.ViewConfiguration;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.reader.tts.TtsPlayerMenu;
import com.baidu.shucheng.reader.tts.TtsService;
import com.baidu.shucheng.setting.popupmenu.NoteMenuPopup;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.tts.ITtsCallback;
import com.baidu.shucheng91.tts.ITtsService;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.util.Views;

import bookservice.BookServiceRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;

/**
 * Test set-up shared by the reader tests: a shelf book opened in the reader as ReaderLauncher opens it, its page
 * view, a tap on it, the read-aloud service bound as the system binds it, and small UMD, CHM and RAR book files.
 */
public final class ReaderTestBooks {

    private ReaderTestBooks() {
    }

    /** Opens the book file in the reader (bookId null: a book of the device, no shelf id). The caller closes it. */
    public static ActivityController<TextViewerActivity> open(File book, String bookId) {
        HistoryData history = new HistoryData();
        history.setBookPath(book.getPath());
        if (bookId != null) {
            history.setBookId(bookId);
        }
        ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class,
                ReaderLauncher.createIntent(RuntimeEnvironment.getApplication(), history)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    /** The reader's page view, once its first page is laid out (the end of the reader's opening work). */
    public static TextDraw firstPage(Activity reader) {
        TextDraw page = findTextDraw(reader.getWindow().getDecorView());
        assertNotNull(page);
        BookServiceRule.await(() -> page.getFirstLineHeadInfo() != null);
        return page;
    }

    public static TextDraw findTextDraw(View view) {
        return Views.find(view, TextDraw.class);
    }

    /** A tap on the page at that share of its width (halfway down), through the reader's screen. */
    public static void tap(Activity reader, TextDraw page, float share) {
        ClickThrottle.reset();
        int[] at = new int[2];
        page.getLocationInWindow(at);
        float x = at[0] + page.getWidth() * share;
        float y = at[1] + page.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch on a line of the page shown, at that share of the page's width, held that long (see touch). */
    public static void touchLine(Activity reader, TextDraw page, int line, float share, long holdMillis) {
        touch(reader, page, page.getWidth() * share, page.getCurrentShowingPageBitmap().getBaseline(line) - 2, holdMillis);
    }

    /** A touch at a point of the page, held that long: past the long-press time it is a long press, else a tap. */
    public static void touch(Activity reader, TextDraw page, float pageX, float pageY, long holdMillis) {
        ClickThrottle.reset();
        int[] at = new int[2];
        page.getLocationInWindow(at);
        float x = at[0] + pageX;
        float y = at[1] + pageY;
        long now = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        reader.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on a line of the page: the reader's text selection there. */
    public static void longPress(Activity reader, TextDraw page, int line, float share) {
        touchLine(reader, page, line, share, ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** The app's read-aloud service, created and bound for the reader as the system would bind it. */
    public static ServiceController<TtsService> bindTts() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, TtsService.class);
        ServiceController<TtsService> tts = Robolectric.buildService(TtsService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TtsService.class),
                tts.get().onBind(bind));
        ReaderSettings.markTtsChangeNoteShown();
        return tts;
    }

    /** The bound service's interface, as the reader talks to it. */
    public static ITtsService ttsInterface(ServiceController<TtsService> tts) {
        return ITtsService.Stub.asInterface(tts.get().onBind(new Intent(RuntimeEnvironment.getApplication(),
                TtsService.class)));
    }

    /**
     * The read-aloud service started with that intent as the system starts it, the callback (may be null) registered
     * with it first, as a reader registers its own. The caller destroys it.
     */
    public static ServiceController<TtsService> startTts(Intent intent, ITtsCallback callback) throws RemoteException {
        ServiceController<TtsService> tts = Robolectric.buildService(TtsService.class, intent).create();
        if (callback != null) {
            ITtsService.Stub.asInterface(tts.get().onBind(intent)).registerCallback(callback);
        }
        tts.startCommand(0, 1);
        return tts;
    }

    /** A reader's callback of the read-aloud service that keeps what the service told it. */
    public static class TtsCalls extends ITtsCallback.Stub {
        /** The actions it was asked to take (isBusy), the spoken slices' ends, the player states it started in. */
        public final List<Integer> actions = new ArrayList<>();
        public final List<Integer> positions = new ArrayList<>();
        public final List<Integer> states = new ArrayList<>();

        @Override
        public boolean isBusy(int action) {
            actions.add(action);
            return true;
        }

        @Override
        public void onPlayPosition(int state, String bookId, int chapterIndex, long chapterId, int start, int end, int length) {
            positions.add(end);
        }

        @Override
        public void onProgress(long millis) {
        }

        @Override
        public void onStart(int state) {
            states.add(state);
        }

        @Override
        public void onStop(int playerType) {
        }

        @Override
        public void onEvent(String tag, String engine, String text, long cost) {
        }
    }

    /** While the book is read aloud, the menu key brings the read-aloud panel instead of the reader's menu. */
    public static TtsPlayerMenu ttsPanel(Activity reader) {
        pressMenuKey(reader);
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof TtsPlayerMenu);
        return (TtsPlayerMenu) ShadowDialog.getLatestDialog();
    }

    /** A tap on a view of a screen or panel (the tap gate reset first), and what it posts run. */
    public static void click(View view) {
        ClickThrottle.reset();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on that line of the page (its middle) marks a word and shows the note menu for it. */
    public static NoteMenuPopup noteMenu(Activity reader, TextDraw page, int line) {
        longPress(reader, page, line, 0.5f);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu instanceof NoteMenuPopup && menu.isShowing());
        return (NoteMenuPopup) menu;
    }

    /** A middle tap on the page brings the reader's menu. */
    public static ReaderMenuPopup menu(Activity reader, TextDraw page) {
        tap(reader, page, 0.5f);
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof ReaderMenuPopup);
        return (ReaderMenuPopup) ShadowDialog.getLatestDialog();
    }

    /** The menu's contents entry: the contents screen the reader starts for a result (checked to be that screen). */
    public static Intent contentsFromMenu(Activity reader, TextDraw page, Class<? extends Activity> screen) {
        menu(reader, page).findViewById(R.id.menu_catalog).performClick();
        Intent open = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), open.getComponent().getClassName());
        return open;
    }

    private static void pressMenuKey(Activity reader) {
        ClickThrottle.reset();
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu key brings the reader's menu (also on a book of the device, whose middle tap brings its settings menu). */
    public static ReaderMenuPopup menuFromKey(Activity reader) {
        pressMenuKey(reader);
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof ReaderMenuPopup);
        return (ReaderMenuPopup) ShadowDialog.getLatestDialog();
    }

    /** A middle tap brings the reader's menu; its read-aloud item starts the service with the book, as a user does. */
    public static void readAloudFromMenu(Activity reader, TextDraw page, ServiceController<TtsService> tts) {
        readAloud(menu(reader, page), tts);
    }

    /** The menu's read-aloud item starts the service with the book (started as the system starts it). */
    public static void readAloud(ReaderMenuPopup menu, ServiceController<TtsService> tts) {
        menu.findViewById(R.id.menu_action_items_tts).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent play = null;
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
             started = shadowOf(app).getNextStartedService()) {
            if (started.hasExtra("play_book")) {
                play = started;
            }
        }
        assertNotNull(play);
        tts.withIntent(play).startCommand(0, 1);
    }

    /** The menu's read-aloud item, then the speech engine comes up: the engine the service speaks through. */
    public static TextToSpeech readAloudSpeaking(ReaderMenuPopup menu, ServiceController<TtsService> tts) {
        readAloud(menu, tts);
        shadowOf(Looper.getMainLooper()).idle();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    /** Lines of a book's text: the line (its %d the line's number, counted from first) that many times, each ending in \n. */
    public static String numberedLines(String line, int first, int count) {
        StringBuilder text = new StringBuilder();
        for (int i = first; i < first + count; i++) {
            text.append(String.format(Locale.ROOT, line, i)).append('\n');
        }
        return text.toString();
    }

    /**
     * The reader's information of a .txt book (what it hands the read-aloud service): the text written to the
     * file, and chapters "Chapter 1", "Chapter 2" ... at those offsets kept in the app's chapter table.
     */
    public static BookInformation textBook(File file, String text, long... chapterStarts) throws Exception {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = context.openOrCreateDatabase("favorite.db", 0, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS book_chapter (path TEXT, name TEXT, offset INTEGER)");
        for (int i = 0; i < chapterStarts.length; i++) {
            ContentValues row = new ContentValues();
            row.put("path", file.getAbsolutePath());
            row.put("name", "Chapter " + (i + 1));
            row.put("offset", chapterStarts[i]);
            db.insert("book_chapter", null, row);
        }
        db.close();
        // the text book information of the reader (package-private; what the reader hands over for a .txt)
        java.lang.reflect.Constructor<?> info = Class.forName("com.baidu.shucheng.reader.impl.TextInformation")
                .getDeclaredConstructor();
        info.setAccessible(true);
        BookInformation book = (BookInformation) info.newInstance();
        book.setContext(context);
        book.setBookName(file.getAbsolutePath());
        book.setBookPath("txt");
        book.setProgress(new BookProgress());
        return book;
    }

    /**
     * Writes a UMD text book: the book name, then the chapters' text (UTF-16LE, deflated in one block), their
     * offsets and their titles. Each chapter's text is what the reader shows of it (title line included).
     */
    public static void writeUmd(File file, String bookName, String[] titles, String[] chapters) throws IOException {
        ByteArrayOutputStream umd = new ByteArrayOutputStream();
        byte[] text = String.join("", chapters).getBytes(StandardCharsets.UTF_16LE);
        Deflater deflater = new Deflater();
        deflater.setInput(text);
        deflater.finish();
        byte[] packed = new byte[1024];
        int packedLength = deflater.deflate(packed);
        intLE(umd, 0xDE9A9B89);
        record(umd, 0x01, new byte[]{1, 0, 0});
        record(umd, 0x02, bookName.getBytes(StandardCharsets.UTF_16LE));
        record(umd, 0x0B, new byte[]{(byte) text.length, 0, 0, 0});
        block(umd, Arrays.copyOf(packed, packedLength));
        record(umd, 0x83, new byte[]{1, 0, 0, 0});
        ByteArrayOutputStream offsets = new ByteArrayOutputStream();
        int offset = 0;
        for (String chapter : chapters) {
            intLE(offsets, offset);
            offset += chapter.length() * 2;
        }
        block(umd, offsets.toByteArray());
        record(umd, 0x84, new byte[]{1, 0, 0, 0});
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        for (String title : titles) {
            byte[] t = title.getBytes(StandardCharsets.UTF_16LE);
            names.write(t.length);
            names.write(t, 0, t.length);
        }
        block(umd, names.toByteArray());
        record(umd, 0x0C, new byte[]{0, 0, 0, 0});
        Files.write(file.toPath(), umd.toByteArray());
    }

    /** Writes a CHM (ITSF 3) book whose files (name, text pairs) are stored in content section 0. */
    public static void writeChm(File file, String... files) throws IOException {
        writeChm(file, false, files);
    }

    /**
     * Writes a CHM book as help compilers do: its files (name, text pairs) in the compressed section 1
     * (MSCompressed, LZX frames of 0x8000 bytes, up to 64 KB: one reset interval), described by its control
     * data and reset table.
     */
    public static void writeLzxChm(File file, String... files) throws IOException {
        writeChm(file, true, files);
    }

    private static void writeChm(File file, boolean lzx, String... files) throws IOException {
        int chunkSize = 4096;
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        ByteArrayOutputStream listing = new ByteArrayOutputStream();
        ByteArrayOutputStream section = lzx ? new ByteArrayOutputStream() : content;
        for (int i = 0; i < files.length; i += 2) {
            byte[] data = files[i + 1].getBytes(StandardCharsets.UTF_8);
            chmEntry(listing, files[i], lzx ? 1 : 0, section.size(), data.length);
            section.write(data, 0, data.length);
        }
        if (lzx) {
            List<Integer> frames = new ArrayList<>();
            byte[] packed = lzx(section.toByteArray(), frames);
            String storage = "::DataSpace/Storage/MSCompressed/";
            chmEntry(listing, storage + "ControlData", 0, content.size(), 28);
            // size, "LZXC", version 2, reset every 2 frames, window 2 x 0x8000, 1 window per reset, 0
            for (int v : new int[]{6, 0x43585A4C, 2, 2, 2, 1, 0}) {
                intLE(content, v);
            }
            chmEntry(listing, storage + "Transform/{7FC28940-9D31-11D0-9B27-00A0C91E9C7C}/InstanceData/ResetTable", 0,
                    content.size(), 0x28 + 8 * frames.size());
            // version 2, frame count, entry size, table offset, then (64-bit) lengths, frame length and each frame's start
            for (int v : new int[]{2, frames.size(), 8, 0x28, section.size(), 0, packed.length, 0, 0x8000, 0}) {
                intLE(content, v);
            }
            for (int start : frames) {
                intLE(content, start);
                intLE(content, 0);
            }
            chmEntry(listing, storage + "Content", 0, content.size(), packed.length);
            content.write(packed, 0, packed.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("ITSF".getBytes(StandardCharsets.US_ASCII), 0, 4);
        int dirLength = 0x54 + chunkSize;
        // header (version 3, length, ...), 32 bytes of ids, then the section table as 8-byte numbers
        int[] header = {3, 0x60, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x60, 0, 0, 0, 0x60, 0, dirLength, 0, 0x60 + dirLength, 0};
        for (int v : header) {
            intLE(out, v);
        }
        out.write("ITSP".getBytes(StandardCharsets.US_ASCII), 0, 4);
        int[] dir = {1, 0x54, 0x0a, chunkSize, 2, 1, -1, 0, 0, -1, 1, 0, 0, 0, 0, 0, 0x54, -1, -1, -1};
        for (int v : dir) {
            intLE(out, v);
        }
        out.write("PMGL".getBytes(StandardCharsets.US_ASCII), 0, 4);
        int free = chunkSize - 20 - listing.size();
        for (int v : new int[]{free, 0, -1, -1}) {
            intLE(out, v);
        }
        out.write(listing.toByteArray(), 0, listing.size());
        out.write(new byte[free], 0, free);
        out.write(content.toByteArray(), 0, content.size());
        Files.write(file.toPath(), out.toByteArray());
    }

    /**
     * Writes a RAR 4 archive whose files (name, text pairs; names with '\\' as the folder mark) are stored
     * uncompressed: marker, main header, one file header (CRC16 of the header, CRC32 of the data) per file, end.
     */
    public static void writeRar(File file, String... files) throws IOException {
        ByteArrayOutputStream rar = new ByteArrayOutputStream();
        rar.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00}, 0, 7);
        rarBlock(rar, new byte[]{0x73, 0, 0, 13, 0, 0, 0, 0, 0, 0, 0}, new byte[0]);
        for (int i = 0; i < files.length; i += 2) {
            byte[] data = files[i + 1].getBytes(StandardCharsets.UTF_8);
            byte[] name = files[i].getBytes(StandardCharsets.US_ASCII);
            ByteArrayOutputStream h = new ByteArrayOutputStream();
            h.write(0x74);
            le(h, 0x8000, 2);
            le(h, 32 + name.length, 2);
            le(h, data.length, 4);
            le(h, data.length, 4);
            h.write(0);
            le(h, crc(data), 4);
            le(h, 0x5A210000L, 4);
            h.write(20);
            h.write(0x30);
            le(h, name.length, 2);
            le(h, 0x20, 4);
            h.write(name, 0, name.length);
            rarBlock(rar, h.toByteArray(), data);
        }
        rar.write(new byte[]{(byte) 0xC4, 0x3D, 0x7B, 0x00, 0x40, 0x07, 0x00}, 0, 7);
        Files.write(file.toPath(), rar.toByteArray());
    }

    private static void rarBlock(ByteArrayOutputStream rar, byte[] headerAfterCrc, byte[] data) {
        le(rar, crc(headerAfterCrc) & 0xFFFF, 2);
        rar.write(headerAfterCrc, 0, headerAfterCrc.length);
        rar.write(data, 0, data.length);
    }

    private static long crc(byte[] bytes) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(bytes, 0, bytes.length);
        return crc.getValue();
    }

    private static void le(ByteArrayOutputStream out, long v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (v >> (8 * i)));
        }
    }

    /** A directory entry: name, section, offset in the section, length. */
    private static void chmEntry(ByteArrayOutputStream listing, String name, int section, int offset, int length) {
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        encInt(listing, bytes.length);
        listing.write(bytes, 0, bytes.length);
        encInt(listing, section);
        encInt(listing, offset);
        encInt(listing, length);
    }

    /**
     * The bytes as one LZX verbatim block of literals (main tree: each byte an 8-bit code, no match
     * symbols), cut into frames of 0x8000 bytes that each start on a 16-bit word; frames gets each
     * frame's first byte.
     */
    private static byte[] lzx(byte[] data, List<Integer> frames) {
        LzxBits bits = new LzxBits();
        bits.put(0, 1); // no E8 translation
        bits.put(1, 3); // verbatim block
        bits.put(data.length >> 8, 16);
        bits.put(data.length & 0xFF, 8);
        int[] literals = new int[256];
        Arrays.fill(literals, 8);
        lzxLengths(bits, literals);
        lzxLengths(bits, new int[256]);
        int[] lengthTree = new int[249];
        lengthTree[0] = 1;
        lengthTree[1] = 1;
        lzxLengths(bits, lengthTree);
        frames.add(0);
        for (int i = 0; i < data.length; i++) {
            if (i > 0 && i % 0x8000 == 0) {
                bits.align();
                frames.add(bits.out.size());
            }
            bits.put(data[i] & 0xFF, 8);
        }
        bits.align();
        return bits.out.toByteArray();
    }

    /**
     * A tree's code lengths as LZX sends them (from all-zero lengths): a pretree (symbols 0-11 of 4 bits,
     * 12-19 of 5 bits), then each length as the pretree symbol (0 - length) mod 17.
     */
    private static void lzxLengths(LzxBits bits, int[] lengths) {
        for (int symbol = 0; symbol < 20; symbol++) {
            bits.put(symbol < 12 ? 4 : 5, 4);
        }
        for (int length : lengths) {
            int z = (17 - length) % 17;
            bits.put(z < 12 ? z : z + 12, z < 12 ? 4 : 5);
        }
    }

    /** LZX's bit order: 16-bit little-endian words, each filled from its top bit. */
    private static final class LzxBits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int word;
        int count;

        void put(int value, int n) {
            for (int i = n - 1; i >= 0; i--) {
                word = (word << 1) | ((value >> i) & 1);
                if (++count == 16) {
                    out.write(word);
                    out.write(word >> 8);
                    word = 0;
                    count = 0;
                }
            }
        }

        void align() {
            while (count != 0) {
                put(0, 1);
            }
        }
    }

    /** A CHM number: big-endian 7-bit groups, the high bit set on all groups but the last. */
    private static void encInt(ByteArrayOutputStream out, long value) {
        int groups = 1;
        while ((value >> (7 * groups)) != 0) {
            groups++;
        }
        for (int g = groups - 1; g >= 0; g--) {
            out.write((int) ((value >> (7 * g)) & 0x7F) | (g > 0 ? 0x80 : 0));
        }
    }

    private static void intLE(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void record(ByteArrayOutputStream out, int id, byte[] data) {
        out.write('#');
        out.write(id);
        out.write(id >> 8);
        out.write(0);
        out.write(data.length + 5);
        out.write(data, 0, data.length);
    }

    private static void block(ByteArrayOutputStream out, byte[] data) {
        out.write('$');
        intLE(out, 1);
        intLE(out, data.length + 9);
        out.write(data, 0, data.length);
    }
}
