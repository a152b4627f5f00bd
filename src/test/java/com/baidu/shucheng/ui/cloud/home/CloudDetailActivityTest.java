/*
 * Robolectric test of the cloud disk's detail screen, reached as a user would from the disk home.
 * It signs in with a fixed access token, builds CloudActivity, finds its CloudFragment, and waits
 * until the list's header row shows the user name and the disk size. Then it taps the header's
 * details button and turns the started intent into a real CloudDetailActivity. Next it taps that
 * screen's three buttons, checking which screen each one starts. OpenedScreens holds every
 * controller so the @After method can close them, and the token is dropped after each test.
 */
package com.baidu.shucheng.ui.cloud.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.ui.cloud.CloudActivity;
import com.baidu.shucheng.ui.cloud.oauth.BaiduAuthManager;
import com.baidu.shucheng.ui.cloud.search.CloudSearchActivity;
import com.baidu.shucheng.ui.cloud.upload.CloudSelectUploadActivity;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.util.OpenedScreens;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CloudDetailActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private final OpenedScreens screens = new OpenedScreens();

    @After
    public void closeScreens() {
        // Screens are closed first, then the main looper runs what their closing posted, and only
        // then is the user signed out, so the next test starts signed out with no leftover work.
        screens.closeAll();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        BaiduAuthManager.getInstance().logout();
    }

    /**
     * Gives back the intent the tap started, or null if it started none; reading it also takes it
     * off the shadow's queue, so a later call will not see it again.
     */
    private static Intent tap(Activity screen, View button) {
        button.performClick();
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theDiskUsersDetailsRowOpensTheDiskSiteTheUploadPickerAndSearch() {
        // The token is set before setup, so it is already in place when the disk screen and its
        // fragment are created.
        BaiduAuthManager.getInstance().setAccessToken("cloud-token-1");
        ActivityController<CloudActivity> cloud = screens.track(Robolectric.buildActivity(CloudActivity.class).setup());
        // If several CloudFragments are present, the last one wins; if none is, disk stays null
        // and the next line throws.
        CloudFragment disk = null;
        for (Fragment f : cloud.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof CloudFragment) {
                disk = (CloudFragment) f;
            }
        }
        View root = disk.getView();
        ListView list = root.findViewById(R.id.cloud_home_list);
        // the files, the user's name and the disk's size come in three answers (all of them end before the taps)
        BookServiceRule.await(() -> list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1
                && root.findViewById(R.id.cloud_loading_progress).getVisibility() == View.GONE
                && "reader1".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.cloud_user_name)).getText().toString())
                && ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.cloud_size)).getText().toString().contains("/"));
        // the details button of the user row above the disk's files (the list's header)
        View header = list.getAdapter().getView(0, null, list);
        View details = root.findViewById(R.id.cloud_detail);
        // An identity check: the adapter's header row holds the very button found under the
        // fragment's root, so the button tapped is the one shown in the list.
        assertTrue(header.findViewById(R.id.cloud_detail) == details);

        // The throttle is cleared before each tap meant to count, so the earlier tap does not
        // cause this one to be ignored.
        ClickThrottle.reset();
        Intent started = tap(cloud.get(), details);
        assertEquals(CloudDetailActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CloudDetailActivity> screen = screens.track(Robolectric.buildActivity(CloudDetailActivity.class, started).setup());
        CloudDetailActivity detail = screen.get();
        assertEquals(detail.getString(R.string.baidu_cloud_detail), ((TextView) detail.findViewById(R.id.title)).getText().toString());

        ClickThrottle.reset();
        Intent site = tap(detail, detail.findViewById(R.id.cloud_detail_bt1));
        assertEquals(CommWebViewActivity.class.getName(), site.getComponent().getClassName());
        // Only the start of the URL is checked, so any path or query after the host does not
        // matter.
        assertTrue(site.getStringExtra("url").startsWith("https://pan."));
        ClickThrottle.reset();
        Intent upload = tap(detail, detail.findViewById(R.id.cloud_detail_bt2));
        assertEquals(CloudSelectUploadActivity.class.getName(), upload.getComponent().getClassName());
        // a second tap at once opens no second picker
        assertNull(tap(detail, detail.findViewById(R.id.cloud_detail_bt2)));
        // The reset comes after the swallowed tap, so the search tap is not ignored.
        ClickThrottle.reset();
        Intent search = tap(detail, detail.findViewById(R.id.right_view));
        assertEquals(CloudSearchActivity.class.getName(), search.getComponent().getClassName());
    }
}
