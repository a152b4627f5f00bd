/*
 * Runs the background picker and the background preview screens and checks what each leaves as the
 * reader's current background. Two classes are named BackgroundManager: the screen in this
 * package, and the one in lib.core.book.reader.background whose getCurrent reports the active
 * style. That is why the latter is written out in full. The controller field holds whichever
 * screen a test built, so close can tear it down.
 */
package com.nd.android.pandareader.setting.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;

import com.nd.android.pandareader.R;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import lib.core.book.reader.background.BackgroundStyle;

/** The older background picker and its preview set the reader's page background. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundManagerTest {

    private ActivityController<?> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void pickerListsTheColourBackgroundsAndATapSetsTheReadingBackground() {
        ActivityController<BackgroundManager> picker = Robolectric.buildActivity(BackgroundManager.class).setup();
        controller = picker;
        BackgroundManager screen = picker.get();
        GridView grid = screen.findViewById(R.id.colorscheme_grid);
        // await polls until the grid has an adapter; the progress check below then expects the
        // spinner gone.
        BookServiceRule.await(() -> grid.getAdapter() != null);
        assertEquals(View.GONE, screen.findViewById(R.id.progress_large).getVisibility());
        assertEquals(5, grid.getAdapter().getCount());
        assertTrue(!screen.findViewById(R.id.next_page).isEnabled());

        // The item at position 1 is expected to be the style named bg_paper; the test does not
        // idle the looper, so choosing it must set the background and finish the picker at once.
        grid.performItemClick(null, 1, 1);
        assertEquals("bg_paper", lib.core.book.reader.background.BackgroundManager.getCurrent().getName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void previewShowsTheColourAndItsButtonTakesIt() {
        // The preview gets a BackgroundItem extra whose third argument is the ARGB colour it
        // paints.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundViewer.class)
                .putExtra("bgDrawable", new BackgroundItem(2, null, 0xFFCCE8CF));
        ActivityController<BackgroundViewer> preview = Robolectric.buildActivity(BackgroundViewer.class, intent).setup();
        controller = preview;
        BackgroundViewer screen = preview.get();
        // The colour is expected as a ColorDrawable background; the cast throws if the view holds
        // any other drawable.
        assertEquals(0xFFCCE8CF, ((ColorDrawable) screen.findViewById(R.id.image_id).getBackground()).getColor());

        // The add button applies the colour; the looper is idled so posted work runs before the
        // checks.
        screen.findViewById(R.id.add).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("bg_green", lib.core.book.reader.background.BackgroundManager.getCurrent().getName());
        assertTrue(screen.isFinishing());
        // A colour taken here is stored with the background category.
        assertEquals(BackgroundStyle.CATEGORY_BACKGROUND, lib.core.book.reader.background.BackgroundManager.getCurrent().getCategory());
    }
}
