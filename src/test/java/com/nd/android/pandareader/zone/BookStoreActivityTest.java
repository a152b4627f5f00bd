/*
 * Drives BookStoreActivity against BookServiceRule, reading its fields directly: the presenter
 * panel, the tab group, the style layout and the tab index. One test walks the tabs, waiting after
 * each switch until the style layout holds new form data and its loading view is gone. It ends by
 * checking that the search tab's hint bar starts SearchActivity. The other test checks that
 * recreate keeps the chosen tab. close only tears down a controller that a test built.
 */
package com.nd.android.pandareader.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import bookservice.BookServiceRule;

import com.baidu.netprotocol.NdStyleFormData;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.zone.SearchActivity;
import com.nd.android.pandareader.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BookStoreActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<BookStoreActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theStoreShowsTheConfiguredTabsAndTheirPagesAndItsSearch() {
        controller = Robolectric.buildActivity(BookStoreActivity.class).setup();
        final BookStoreActivity activity = controller.get();
        // the search panel lies over the store at the start; back closes it first
        assertTrue(activity.presenter.isShowing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.presenter.isShowing());
        assertFalse(activity.isFinishing());

        // the zone config's store frame: three page tabs and the search slot
        BookServiceRule.await(() -> activity.tabGroup.getTabCount() == 4 && activity.styleLayout.getNdStyleFormData() != null
                && !activity.styleLayout.isLoadingShown());
        // Kept for an identity comparison: after a tab switch the layout must hold a different
        // form data object.
        final NdStyleFormData first = activity.styleLayout.getNdStyleFormData();
        assertFalse(first.formList.isEmpty());

        // Selecting tab 1 is expected to load its page and set tabIndex.
        activity.tabGroup.setSelectedTabIndex(1);
        // The wait ends only when a new form data object is set and loading is over, so the
        // tabIndex check runs after the switch has taken effect.
        BookServiceRule.await(() -> activity.styleLayout.getNdStyleFormData() != first && !activity.styleLayout.isLoadingShown());
        assertEquals(1, activity.tabIndex);

        // the search slot shows the hint bar, which opens the search
        activity.tabGroup.setSelectedTabIndex(3);
        View hint = activity.findViewById(R.id.layout_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // the style list shows the search page's forms meanwhile
        BookServiceRule.await(() -> !activity.styleLayout.isLoadingShown()
                && "Search".equals(activity.styleLayout.getNdStyleFormData().title));
        // Resets ClickThrottle so earlier clicks do not affect the hint click.
        ClickThrottle.reset();
        hint.performClick();
        // Null if the click started nothing, which assertNotNull reports before the class check.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theChosenTabStaysChosenWhenTheStoreIsRecreated() {
        controller = Robolectric.buildActivity(BookStoreActivity.class).setup();
        final BookStoreActivity first = controller.get();
        // Waits for the four tabs and the first page load before choosing tab 1.
        BookServiceRule.await(() -> first.tabGroup.getTabCount() == 4 && !first.styleLayout.isLoadingShown());
        first.tabGroup.setSelectedTabIndex(1);
        assertEquals(1, first.tabIndex);

        // recreate destroys the activity and builds a new instance from its saved state, so the
        // checks below read the new instance's fields.
        controller.recreate();
        final BookStoreActivity again = controller.get();
        BookServiceRule.await(() -> again.tabGroup.getTabCount() == 4);
        // Both the field and the tab group must show tab 1 after the restore.
        assertEquals(1, again.tabIndex);
        assertEquals(1, again.tabGroup.getSelectedTabIndex());
    }
}
