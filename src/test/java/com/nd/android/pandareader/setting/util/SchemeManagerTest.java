/*
 * Writes one scheme folder with a scheme.ini of key=value lines under the storage's SettingScheme
 * path, then opens SchemeManager. It checks that the single list row shows the DisplayedName, and
 * that tapping it applies the file's text size and background and finishes the screen. close tears
 * the screen down and removes the folder, so later runs do not find this scheme.
 */
package com.nd.android.pandareader.setting.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng91.setting.ReaderSettings;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** The saved colour schemes of the storage's SettingScheme folder: listed, and a tap applies one. */
@RunWith(RobolectricTestRunner.class)
public class SchemeManagerTest {

    private ActivityController<SchemeManager> controller;
    private File folder;

    @After
    public void close() {
        controller.pause().stop().destroy();
        deleteAll(folder);
    }

    @Test
    public void savedSchemeIsListedAndATapAppliesItsBackgroundAndTextSize() throws IOException {
        folder = new File(StorageUtils.getStoragePath("/SettingScheme/"));
        // The row text comes from DisplayedName in the file, not from the folder name paper.
        File dir = new File(folder, "paper");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "scheme.ini"))) {
            // Colours are written as the decimal value of the int; 0xFFF6EFD9 has its top bit set,
            // so it is written as a negative number.
            out.write("BackgroundType=2\nBackgroundColor=" + 0xFFF6EFD9 + "\nTextColor=" + 0xFF5B4636
                    + "\nTextSize=26\nLineSpaces=4\nParSpace=8\nChrSpace=0\nNightBkg=null\nNightTxtColor=null"
                    + "\nFontFamily=null\nFileSizeKB=12\nDisplayedName=Paper evening\n");
        }
        controller = Robolectric.buildActivity(SchemeManager.class).setup();
        SchemeManager screen = controller.get();
        ListView list = screen.findViewById(R.id.scheme);
        // A count of 1 relies on the folder holding only the scheme written above.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row view is expected to be a TextView itself, not a layout around one.
        assertEquals("Paper evening", ((TextView) row).getText().toString());

        list.performItemClick(row, 0, 0);
        // Idled so posted apply work has run before the settings are read.
        ShadowLooper.idleMainLooper();
        // TextSize=26 from the file becomes the reader font size.
        assertEquals(26, ReaderSettings.getFontSize());
        // The scheme's background lines are expected to resolve to the style named bg_paper.
        assertEquals("bg_paper", lib.core.book.reader.background.BackgroundManager.getCurrent().getName());
        assertTrue(screen.isFinishing());
    }

    /**
     * Returns at once when no folder was set; otherwise it deletes children before their folder,
     * since a non-empty directory cannot be deleted.
     */
    private static void deleteAll(File file) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
