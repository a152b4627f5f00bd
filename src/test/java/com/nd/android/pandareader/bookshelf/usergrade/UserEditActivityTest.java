/*
 * Opens the profile editor with a starting name, gender and account in its intent and drives it
 * through three cases. A changed nickname and gender are saved at the book service and returned as
 * the activity result. A blank nickname is refused with a toast, and a cancelled camera photo
 * starts no crop. Each test builds its controller through open, and teardown destroys it and logs
 * out.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.util.Views;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older profile editor: a new nickname and gender are saved at the service and handed back. */
@RunWith(RobolectricTestRunner.class)
public class UserEditActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<UserEditActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
        AccountManager.setLoggedIn(false);
    }

    /**
     * Gender 1 from the intent is shown as Male in the first test, and the account is shown after
     * an Account prefix.
     */
    private UserEditActivity open(String name) {
        Intent start = new Intent().putExtra("name", name).putExtra("gender", 1).putExtra("account", "13900041002");
        controller = Robolectric.buildActivity(UserEditActivity.class, start).setup();
        return controller.get();
    }

    @Test
    public void newNameAndGenderAreSavedAndHandedBack() {
        // Signing in first makes the save reach the service for this user, whose id is used for
        // the store lookup below.
        String userId = SignIn.bySmsCode(service, "13900041002", true).getUserId();
        UserEditActivity screen = open("Reader 41");
        assertEquals("Account: 13900041002", ((TextView) screen.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("Male", ((TextView) screen.findViewById(R.id.sp_gender)).getText().toString());
        View save = screen.findViewById(R.id.right_view);
        // Save stays disabled until the form is edited; after the name and gender changes below,
        // it is enabled.
        assertFalse(save.isEnabled());

        ((EditText) screen.findViewById(R.id.et_name)).setText("Night Reader");
        ClickThrottle.reset();
        screen.findViewById(R.id.sp_gender).performClick();
        Dialog genders = ShadowDialog.getLatestDialog();
        // An item click at position 2 with id 2 picks the entry shown as Female, and the service
        // later stores gender 2.
        Views.find(genders.getWindow().getDecorView(), ListView.class).performItemClick(null, 2, 2);
        assertEquals("Female", ((TextView) screen.findViewById(R.id.sp_gender)).getText().toString());
        assertTrue(save.isEnabled());

        ClickThrottle.reset();
        save.performClick();
        // Saving goes to the service and the screen then finishes, so the test polls isFinishing
        // before reading the store and the result.
        BookServiceRule.await(screen::isFinishing);
        // The user record is looked up by id in the service store to check that both fields were
        // written there.
        JsonObject me = service.service().store().find("users", "id", userId);
        assertEquals("Night Reader", me.get("name").getAsString());
        assertEquals(2, me.get("gender").getAsInt());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Night Reader", shadowOf(screen).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void blankNameIsRefusedOnTheScreen() {
        UserEditActivity screen = open("Reader 42");
        ((EditText) screen.findViewById(R.id.et_name)).setText("   ");
        ClickThrottle.reset();
        screen.findViewById(R.id.right_view).performClick();
        assertEquals("Enter a nickname", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aCancelledPhotoIsNotCropped() {
        UserEditActivity screen = open("Reader 43");
        ClickThrottle.reset();
        screen.findViewById(R.id.iv_change_head).performClick();
        // Choosing the camera entry in the head dialog starts an image capture intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_from_camera).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // A cancelled result with no data must not lead to a crop, so no further started activity
        // is recorded.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
