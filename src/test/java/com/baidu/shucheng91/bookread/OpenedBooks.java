package com.baidu.shucheng91.bookread;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.baidu.shucheng.reader.tts.TtsService;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import bookservice.BookServiceRule;

/**
 * Test set-up of the reader tests (a rule: {@code @Rule public OpenedBooks books = new OpenedBooks();}): the book
 * files a test writes, the reader and other screens it opens over them and the read-aloud service it binds. After
 * the test the screens close (newest first), the service ends, the main looper runs out and the files go.
 */
public class OpenedBooks extends ExternalResource {

    private final TemporaryFolder folder = new TemporaryFolder();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<ServiceController<TtsService>> services = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        folder.create();
    }

    @Override
    protected void after() {
        close();
        folder.delete();
    }

    /** Closes what the test opened (also at once from a test's own @After, where it must come first). */
    public void close() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
        for (ServiceController<TtsService> tts : services) {
            tts.destroy();
        }
        services.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes one screen before the test ends (leaving the reader is what the test checks). */
    public void close(ActivityController<?> screen) {
        screens.remove(screen);
        screen.pause().stop().destroy();
    }

    /** A new empty file of that name, deleted after the test. */
    public File newFile(String name) throws IOException {
        return folder.newFile(name);
    }

    /** A book file of that name holding the text (UTF-8), deleted after the test. */
    public File write(String name, String text) throws IOException {
        File book = newFile(name);
        Files.write(book.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return book;
    }

    /** Opens the book in the reader as a shelf tap does ({@link ReaderTestBooks#open}); closed after the test. */
    public ActivityController<TextViewerActivity> open(File book, String bookId) {
        return keep(ReaderTestBooks.open(book, bookId));
    }

    /**
     * Opens an online book's read link (ndaction:readonline(...)) in the reader as a store page dispatches it, and
     * waits until the page shows that text (the end of the chapter's load); the page and the reader close after the test.
     */
    public ActivityController<TextViewerActivity> openLink(String link, String text) {
        ActivityController<Activity> page = keep(Robolectric.buildActivity(Activity.class).setup());
        NdActionDispatcher.dispatch(page.get(), link, "", null, null);
        ActivityController<TextViewerActivity> reader = keep(Robolectric.buildActivity(TextViewerActivity.class,
                shadowOf(page.get()).getNextStartedActivity()).setup());
        BookServiceRule.await(() -> {
            TextDraw draw = ReaderTestBooks.findTextDraw(reader.get().getWindow().getDecorView());
            return draw != null && draw.getCurrentShowingPageBitmap() != null
                    && draw.getCurrentShowingPageBitmap().getText().contains(text);
        });
        return reader;
    }

    /** Any other screen the test builds, closed after the test (before the screens kept earlier). */
    public <A extends Activity> ActivityController<A> keep(ActivityController<A> screen) {
        screens.add(screen);
        return screen;
    }

    /** The read-aloud service bound for the reader ({@link ReaderTestBooks#bindTts}); ended after the test. */
    public ServiceController<TtsService> bindTts() {
        ServiceController<TtsService> tts = ReaderTestBooks.bindTts();
        services.add(tts);
        return tts;
    }
}
