/*
 * Builds SettingTheme and waits until its scheme adapter exists and its waiting state has ended.
 * It then checks that the default schemes exist as scheme.ini files under SchemeStorage.folder().
 * Opening the day-mode grid and clicking an item applies that scheme's background, stores its name
 * as the day scheme and shows it in the label. close tears the activity down and deletes the
 * scheme folder, so each run starts with no written schemes.
 */
package com.nd.android.pandareader.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.shucheng91.util.ClickThrottle;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.util.scheme.SchemeStorage;

import bookservice.BookServiceRule;
import lib.core.book.reader.background.BackgroundManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The older theme screen: its first run writes the default schemes; a scheme picked for the day mode is applied. */
@RunWith(RobolectricTestRunner.class)
public class SettingThemeTest {

    private ActivityController<SettingTheme> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
        // Removing the folder means the next run writes the default schemes again instead of
        // finding old ones.
        deleteAll(SchemeStorage.folder());
    }

    @Test
    public void dayModeSchemePickedInTheGridIsApplied() {
        controller = Robolectric.buildActivity(SettingTheme.class).setup();
        SettingTheme screen = controller.get();
        // await polls until the adapter is set and the screen stops waiting, so the scheme files
        // are checked only after they were written.
        BookServiceRule.await(() -> screen.schemeAdapter != null && !screen.isWaiting());
        assertTrue(SettingManager.getInstance().isSchemeInitialized());
        assertTrue(new File(SchemeStorage.folder(), screen.daySchemes[1].getName() + "/scheme.ini").isFile());

        // Resets ClickThrottle before the click so an earlier click does not affect it.
        ClickThrottle.reset();
        screen.findViewById(R.id.layout_daymode).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = screen.findViewById(R.id.scheme);
        // The grid holds one item more than there are day schemes, for example four schemes give
        // five items.
        assertEquals(screen.daySchemes.length + 1, grid.getAdapter().getCount());
        ColorScheme picked = screen.daySchemes[1];
        // The picked scheme must differ from the current background, or the equality check after
        // the click would pass without any change.
        assertNotEquals(picked.getBackgroundColor(), BackgroundManager.getCurrent().getColor());

        // Position 1 is expected to apply daySchemes[1], the scheme held in picked.
        grid.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(picked.getBackgroundColor(), BackgroundManager.getCurrent().getColor());
        assertEquals(picked.getName(), SettingManager.getInstance().getDaySchemeName());
        assertEquals(picked.getName(), ((TextView) screen.findViewById(R.id.daymode_label)).getText().toString());
        // After the pick, the new-theme layout is hidden but keeps its space: INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.theme_setting_new_layout).getVisibility());
    }

    /**
     * Deletes depth first, children before their folder, because File.delete fails on a non-empty
     * directory; listFiles returns null for a plain file or a missing path, which ends the
     * recursion.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
