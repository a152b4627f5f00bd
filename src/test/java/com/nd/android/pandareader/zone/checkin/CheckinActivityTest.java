/*
 * Checks the check-in calendar against the test book service. signInOn signs a user in by SMS code
 * and stores a checkin_clock entry with that user's date, so "today" is taken from the service
 * store. open builds the activity, waits until the loading view is gone and then runs one second
 * of main-looper time. The first test stores an earlier check-in, opens the screen and inspects
 * this month's page and the store. The second test, signed out, expects the error line and an
 * empty pager.
 */
package com.nd.android.pandareader.zone.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.account.AccountManager;
import com.google.gson.JsonObject;
import com.nd.android.pandareader.R;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The older check-in calendar: opening it checks today in and marks the day on this month's page. */
@RunWith(RobolectricTestRunner.class)
public class CheckinActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<CheckinActivity> controller;

    /**
     * Besides tearing down the activity, close signs out, so each test starts as a guest unless it
     * signs in itself.
     */
    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AccountManager.setLoggedIn(false);
    }

    private String signInOn(String phone, String date) {
        // SignIn.bySmsCode signs a user in through the service for the given phone number; its
        // user id keys both the clock entry and the check-ins.
        String userId = SignIn.bySmsCode(service, phone, true).getUserId();
        JsonObject clock = new JsonObject();
        clock.addProperty("userId", userId);
        clock.addProperty("date", date);
        service.service().store().add("checkin_clock", clock);
        return userId;
    }

    private CheckinActivity open() {
        controller = Robolectric.buildActivity(CheckinActivity.class).setup();
        CheckinActivity activity = controller.get();
        // The loading view going to GONE marks the end of the first load.
        BookServiceRule.await(() -> activity.findViewById(R.id.checkin_loading).getVisibility() == View.GONE);
        // Main-looper tasks due within the next second are then run, so delayed work the screen
        // posts is finished before its views are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void openingChecksTodayInAndMarksItOnThisMonthsPage() {
        String userId = signInOn("13900041001", "2014-05-20");
        JsonObject earlier = new JsonObject();
        earlier.addProperty("userId", userId);
        earlier.addProperty("date", "2014-05-03");
        service.service().store().add("checkins", earlier);

        CheckinActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, ((CheckinPagerStrip) activity.findViewById(R.id.pager_strip)).getChildCount());
        // The pager may hold several pages as children. The wanted page is found by its
        // CheckinPage tag with type 3, not by child index.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            Object shown = pager.getChildAt(i).getTag();
            if (shown instanceof CheckinPage && ((CheckinPage) shown).type == 3) {
                page = pager.getChildAt(i);
            }
        }
        // Day views are tagged with their day number. The clock day, 20, and the stored day, 3,
        // are selected, and day 19 is not.
        assertTrue(page.findViewWithTag(20).isSelected());
        assertTrue(page.findViewWithTag(3).isSelected());
        assertFalse(page.findViewWithTag(19).isSelected());
        // Two check-ins for the user means the stored earlier one plus the one created by opening
        // the screen.
        assertEquals(2, service.service().store().where("checkins", "userId", userId).size());
    }

    @Test
    public void signedOutReaderSeesTheErrorLine() {
        AccountManager.setLoggedIn(false);
        CheckinActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkin_error).getVisibility());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
