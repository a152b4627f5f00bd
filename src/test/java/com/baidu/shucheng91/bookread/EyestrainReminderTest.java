package com.baidu.shucheng91.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.setting.ReaderSettings;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EyestrainReminderTest {
    @Rule
    public OpenedBooks books = new OpenedBooks();

    private File book;
    private ActivityController<TextViewerActivity> reader;
    private long interval;

    @Before
    public void setUp() throws Exception {
        book = books.write("rest.txt", "A short book to rest from.\n");
        interval = EyestrainReminder.reminderIntervals[1];
    }

    @After
    public void tearDown() {
        books.close();
        ReaderSettings.setRestRemindMode(0);
        EyestrainReminder.cancelTimer();
        EyestrainReminder.reminderIntervals[1] = interval;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Setting's first choice stores mode 1 (15 minutes); reading that long brings the rest screen over the reader. */
    @Test
    public void readingForTheChosenPeriodShowsTheRestReminder() {
        ReaderSettings.setRestRemindMode(1);
        // The reminder counts on a java.util.Timer (wall clock), so the test shortens the chosen period.
        EyestrainReminder.reminderIntervals[1] = 300L;
        reader = books.open(book, null);
        Intent[] rest = new Intent[1];
        BookServiceRule.await(() -> {
            for (Intent i = shadowOf(reader.get()).getNextStartedActivity(); i != null;
                 i = shadowOf(reader.get()).getNextStartedActivity()) {
                if (i.getComponent() != null && EyestrainActivity.class.getName().equals(i.getComponent().getClassName())) {
                    rest[0] = i;
                }
            }
            return rest[0] != null;
        });
        assertEquals(EyestrainActivity.class.getName(), rest[0].getComponent().getClassName());
    }

    /**
     * The reminder turned off (mode 0) while a countdown runs: back in the reader, its resume cancels the countdown
     * instead of keeping it, so no rest screen comes.
     */
    @Test
    public void turningTheReminderOffCancelsTheCountdown() {
        ReaderSettings.setRestRemindMode(1);
        reader = books.open(book, null);
        BookServiceRule.await(() -> EyestrainReminder.reminderActive);

        ReaderSettings.setRestRemindMode(0);
        reader.pause().resume();
        BookServiceRule.await(() -> !EyestrainReminder.reminderActive);
        for (Intent i = shadowOf(reader.get()).getNextStartedActivity(); i != null; i = shadowOf(reader.get()).getNextStartedActivity()) {
            assertNotEquals(EyestrainActivity.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
        }
    }
}
