/*
 * Follows the picture flow of ShowOrCropImageActivity from start to finish. The screen is started
 * from a plain profile activity, and its choose button fires an ACTION_PICK intent. The pick
 * result leads to a crop intent, and the crop result makes the screen send the file to the book
 * service and finish. The test takes the part of both the gallery and the crop app: it calls
 * onActivityResult itself and writes the output file. It then checks that the user's avatar field
 * in the store now points at the service's avatar image path.
 */
package com.baidu.shucheng.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng.util.ImageCropUtils;
import com.baidu.shucheng91.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class ShowOrCropImageActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void pickedAndCroppedPictureBecomesTheReadersPicture() throws Exception {
        // join is true, so this phone gets a fresh account whose avatar field the test can check.
        UserLoginBean login = SignIn.bySmsCode(service, "13900000079", true);
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        ShowOrCropImageActivity.start(profile, "", false);
        ShowOrCropImageActivity activity = Robolectric.buildActivity(ShowOrCropImageActivity.class,
                Shadows.shadowOf(profile).getNextStartedActivity()).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);

        activity.findViewById(R.id.crop_choose).performClick();
        // The choose click starts the gallery pick; the test takes that intent instead of any app
        // answering it.
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The test answers the pick the way a gallery would, with RESULT_OK and a content Uri as
        // the data.
        activity.onActivityResult(ImageCropUtils.REQUEST_PICK, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picked/1")));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // the crop app writes the square picture where it was asked to
        File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // A short byte sequence is enough here, since only the upload and the stored avatar
            // path are checked.
            stream.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        // The crop answer carries no data, so the screen has to read the file it asked the crop
        // app to write.
        activity.onActivityResult(ImageCropUtils.REQUEST_CROP, Activity.RESULT_OK, null);
        BookServiceRule.await(activity::isFinishing);

        JsonObject user = service.service().store().find("users", "id", login.getUserId());
        // The first argument prints the stored value if the prefix check fails.
        assertTrue(user.get("avatar").getAsString(), user.get("avatar").getAsString().startsWith("/api/user/avatar/image"));
    }
}
