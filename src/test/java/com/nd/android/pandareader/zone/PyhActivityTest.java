/*
 * Opens PyhActivity with a code_visit_url extra built as a readbyte action around a
 * BookServiceRule address, and makes it visible so its pager lays out pages. One test waits until
 * the tab group exists and every created channel page has style form data. It then checks the tab
 * titles and the first page's title, and that the add button starts PyhChannelActivity. The other
 * test uses a path that fails, waits for the retry view's parent to show, and expects no tab
 * group.
 */
package com.nd.android.pandareader.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import bookservice.BookServiceRule;

import com.baidu.shucheng91.util.ClickThrottle;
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
public class PyhActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<PyhActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private PyhActivity open(String pagePath) {
        Intent intent = new Intent().putExtra("code_visit_url", "ndaction:readbyte(" + service.url(pagePath) + ")");
        // visible() attaches the window, so the views are laid out and the pager can create its
        // pages.
        controller = Robolectric.buildActivity(PyhActivity.class, intent).setup().visible();
        return controller.get();
    }

    /** Every channel page the pager made has its style page (the pager makes the pages next to the shown one too). */
    private static boolean pagesLoaded(PyhActivity activity) {
        // Null entries are skipped; every other entry is cast to TabPageView, so a non-null entry
        // of another type would throw.
        for (Object page : activity.pageViews) {
            if (page != null && ((TabPageView) page).getStyleLayout().getNdStyleFormData() == null) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void theClubShowsItsCheckedChannelsAsTabsAndTheFirstChannelsPage() {
        final PyhActivity activity = open("/api/pyh/page?pull_tag=1");
        // pageViews.get(0) must also be non-null, since pagesLoaded alone returns true for a list
        // that holds only nulls.
        BookServiceRule.await(() -> activity.tabGroup != null && activity.pageViews != null
                && activity.pageViews.get(0) != null && pagesLoaded(activity));
        // first run: the lead channel and the ones the club checks (pyh3 is not checked)
        assertEquals(3, activity.tabGroup.getTabCount());
        assertEquals("Reading club", ((android.widget.TextView) activity.findViewById(R.id.style_title)).getText().toString());
        // getChannel reads the channel at a tab index; index 0 is the lead channel.
        assertEquals("Club news", PyhActivity.getChannel(activity, 0).getTitle());
        assertEquals("Editors' choice", PyhActivity.getChannel(activity, 1).getTitle());
        assertEquals("All books", PyhActivity.getChannel(activity, 2).getTitle());
        // The first page's form title is the club title, not the channel title on its tab.
        assertEquals("Reading club", ((TabPageView) activity.pageViews.get(0)).getStyleLayout().getNdStyleFormData().title);

        // the add button opens the channel list
        ClickThrottle.reset();
        activity.addButton.performClick();
        // Null if the click started nothing, which assertNotNull reports before the class check.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PyhChannelActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aClubPageThatFailsShowsTheRetryPage() {
        final PyhActivity activity = open("/api/pyh/none?pull_tag=1");
        // The reload button sits inside a container, and the container's visibility is what shows
        // the retry page.
        final View retry = activity.findViewById(R.id.reloadbtn);
        BookServiceRule.await(() -> ((View) retry.getParent()).getVisibility() == View.VISIBLE);
        // After the failed load tabGroup is never set, so no tabs were built.
        assertEquals(null, activity.tabGroup);
    }
}
