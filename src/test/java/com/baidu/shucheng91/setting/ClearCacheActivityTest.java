package com.baidu.shucheng91.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class ClearCacheActivityTest {

    private static File write(File dir, String name, int bytes) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void clearingRemovesTheCacheButKeepsTheOpenBook() throws IOException {
        File cache = ApplicationInit.baseContext.getCacheDir();
        File page = write(new File(cache, "pull"), "page", 300);
        File book = write(cache, "open-book.txt", 200);
        ClearCacheActivity.computeCacheSize(book.getAbsolutePath(), null);
        assertEquals(300, ClearCacheActivity.cacheSize);

        Intent intent = new Intent().putExtra("absolutePath", book.getAbsolutePath());
        Activity activity = Robolectric.buildActivity(ClearCacheActivity.class, intent).setup().get();
        activity.findViewById(R.id.clear_cache_confirm).performClick();
        BookServiceRule.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(page.exists());
        assertTrue(book.exists());
        assertEquals(0, ClearCacheActivity.cacheSize);
    }
}
