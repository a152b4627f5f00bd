/*
 * Checks cache counting and clearing. computeCacheSize leaves out a given open book, and the
 * settings screen shows the full count. ClearCacheActivity, started from the settings row, empties
 * the cache and returns RESULT_OK, after which the settings screen shows zero. Screens come from
 * SettingScreens and are closed after the test.
 */
package com.baidu.shucheng91.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.file.PathUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class ClearCacheActivityTest {

    /**
     * Creates the directory if it is missing and fills the file with that many zero bytes, so its
     * size is exactly bytes.
     */
    private static File write(File dir, String name, int bytes) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private final SettingScreens screens = new SettingScreens();

    @After
    public void closeScreens() {
        screens.close();
    }

    @Test
    public void clearingFromTheSettingsEmptiesTheCacheAndCountsItAgain() throws IOException {
        File cache = ApplicationInit.baseContext.getCacheDir();
        File page = write(new File(cache, "pull"), "page", 300);
        File book = write(cache, "open-book.txt", 200);
        // a book open in the reader is no cache
        ClearCacheActivity.computeCacheSize(book.getAbsolutePath(), null);
        // Only the 300-byte page counts; the 200-byte book passed as the open book is left out.
        assertEquals(300, ClearCacheActivity.cacheSize);

        Setting setting = screens.openSetting();
        TextView size = setting.findViewById(R.id.cache_text);
        // The settings screen counts with no open book, so both files add up: 300 + 200 = 500.
        BookServiceRule.await(() -> PathUtils.formatSize(500).contentEquals(size.getText()));
        SettingScreens.tap(setting, R.id.clear_cache);
        // The clear row starts its screen asynchronously, so the test waits until the start is
        // recorded.
        BookServiceRule.await(() -> shadowOf(setting).peekNextStartedActivity() != null);
        Intent started = shadowOf(setting).getNextStartedActivity();
        Activity activity = screens.open(ClearCacheActivity.class, started);
        activity.findViewById(R.id.clear_cache_confirm).performClick();
        BookServiceRule.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(page.exists());
        // Handing the OK result back to the settings screen makes it count again, and the label
        // drops to the formatted zero.
        shadowOf(setting).receiveResult(started, Activity.RESULT_OK, null);
        BookServiceRule.await(() -> PathUtils.formatSize(0).contentEquals(size.getText()));
    }
}
