/*
 * Signs a user in through the book service, shows ChangeAvatarFragment in a bare FragmentActivity,
 * and hands it a 20 by 20 blue bitmap through onActivityResult with request code 13. The listener
 * records onBitmap and onResult in call order; the test waits for both, then checks them against
 * the user record the service stored. closeScreen ends the host and signs out after the test.
 */
package com.baidu.shucheng91.zone.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.R;
import com.google.gson.JsonObject;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The older avatar dialog: a cropped picture goes to the book service and becomes the user's avatar. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAvatarFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<FragmentActivity> host;

    @After
    public void closeScreen() {
        host.pause().stop().destroy();
        // Signs out so the next test does not start signed in.
        AccountManager.setLoggedIn(false);
    }

    @Test
    public void aCroppedPictureBecomesTheAvatar() {
        // The user signs in before the dialog exists, since the upload goes to this account.
        SignIn.bySmsCode(service, "13700005204", true);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ChangeAvatarFragment dialog = new ChangeAvatarFragment();
        List<String> results = new ArrayList<>();
        dialog.setListener(new ChangeAvatarFragment.AvatarCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                results.add("bitmap " + bitmap.getWidth());
            }

            @Override
            public void onResult(int status, String url) {
                results.add(status + " " + url);
            }
        });
        dialog.show(host.get().getSupportFragmentManager(), ChangeAvatarFragment.getSimpleClassName());
        // Runs the pending show at once, so the dialog's view exists for the lookup below.
        host.get().getSupportFragmentManager().executePendingTransactions();
        ViewGroup gallery = dialog.getView().findViewById(R.id.ly_from_gallery);
        assertEquals(host.get().getString(R.string.pick_photo_from_gallery),
                ((TextView) gallery.getChildAt(0)).getText().toString());

        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        dialog.onActivityResult(13, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // The upload goes through the service asynchronously, so the test waits for both
        // callbacks.
        BookServiceRule.await(() -> results.size() == 2);

        JsonObject me = service.service().store().find("users", "phone", "13700005204");
        String avatar = me.get("avatar").getAsString();
        // The bitmap comes first, then status 0 with the URL the service now holds as the user's
        // avatar.
        assertEquals("[bitmap 20, 0 " + avatar + "]", results.toString());
        // The service also keeps an avatar record under the user's id.
        assertFalse(service.service().store().where("avatars", "userId", me.get("id").getAsString()).isEmpty());
    }
}
