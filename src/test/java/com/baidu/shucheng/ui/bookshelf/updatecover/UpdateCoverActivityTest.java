/*
 * Robolectric tests of the cover screen for one shelf book. Before each test, setUp creates an
 * empty book file under the shelf root and adds it to the shelf. It also deletes the book's cached
 * cover and the first custom cover, so each test starts without them. open() starts the activity
 * with that book and a count of "1", lays out the grid and clicks inside its first cell. Each test
 * then reads views, toasts, broadcasts and started activities. tearDown moves the controller
 * through pause, stop and destroy.
 */
package com.baidu.shucheng.ui.bookshelf.updatecover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.util.permission.PermissionUtils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.bookshelf.CoverImageLoader;
import com.baidu.shucheng91.util.ClickThrottle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class UpdateCoverActivityTest {
    private File book;
    private ActivityController<UpdateCoverActivity> controller;

    @After
    public void tearDown() {
        // The controller is only set once open() runs, so setUp failing or a test ending before
        // open() leaves it null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Before
    public void setUp() throws IOException {
        // Clears the throttle's record of the last tap so the click in open() is not dropped as
        // too close to a tap from an earlier test.
        ClickThrottle.reset();
        // createNewFile below throws IOException when the parent directory is missing, so the root
        // is made first.
        new File(BookshelfConfig.rootPath).mkdirs();
        book = new File(BookshelfConfig.rootPath, "Snow.txt");
        book.createNewFile();
        BookShelfDao.addBook(book.getAbsolutePath());
        // covers kept by an earlier test
        new File(BookNames.getCachePath(book.getAbsolutePath())).delete();
        // Same path the first test writes its custom cover to: COVER_DIR, then COVER_CUSTOM, then
        // the number 1.
        new File(CoverConfig.COVER_DIR + CoverConfig.COVER_CUSTOM + 1).delete();
        // The selection lives in the BookshelfManager singleton and outlives a test, so it is
        // emptied here.
        BookshelfManager.getInstance().getSelectedFiles().clear();
    }

    private static Bitmap picture() {
        // A blank 30 by 40 image: the tests only need a bitmap that can be stored and compressed,
        // not any particular content.
        return Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
    }

    private UpdateCoverActivity open() {
        Intent intent = new Intent().putExtra(CoverConfig.KEY_SELECTED_FILE, book)
                .putExtra(CoverConfig.KEY_SELECTED_COUNT, "1");
        controller = Robolectric.buildActivity(UpdateCoverActivity.class, intent).setup();
        UpdateCoverActivity activity = controller.get();
        GridView grid = activity.findViewById(R.id.dt);
        // Without a measure and layout pass the GridView creates no child views, so getChildAt(0)
        // in the next step would return null.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        // the first cover of the grid
        grid.getChildAt(0).findViewById(R.id.bx).performClick();
        return activity;
    }

    @Test
    public void aChosenCoverIsKeptForTheBookAndAnnounced() throws IOException {
        // a custom cover the user made earlier
        try (FileOutputStream out = new FileOutputStream(CoverConfig.COVER_DIR + CoverConfig.COVER_CUSTOM + 1)) {
            // PNG is lossless, so the quality of 100 is ignored; the file only has to hold an
            // image the screen can decode.
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> announced = new ArrayList<>();
        // The receiver is registered before open() so the announcement sent on apply cannot be
        // missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.addAll(intent.getStringArrayListExtra(CoverConfig.UPDATE_COVER_LIST));
            }
        }, new IntentFilter(CoverConfig.UPDATE_COVER));

        UpdateCoverActivity activity = open();
        View apply = activity.findViewById(R.id.am0);
        assertEquals(View.VISIBLE, apply.getVisibility());
        apply.performClick();
        // LocalBroadcastManager delivers through the main looper, so queued work must run before
        // the receiver has filled the list.
        ShadowLooper.idleMainLooper();

        assertTrue(new File(BookNames.getCachePath(book.getAbsolutePath())).exists());
        // get(0) throws if no announcement arrived, which fails the test as well.
        assertEquals(book.getAbsolutePath(), announced.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBookWithNoCoverAddressCannotFetchItsCover() {
        // the book's own cover (chosen before), with no address to fetch it again from
        CoverImageLoader.getInstance().putBitmap(book.getAbsolutePath(), picture(), false);
        UpdateCoverActivity activity = open();
        activity.findViewById(R.id.d0).performClick();
        // Polls until the newest toast carries this exact text.
        BookServiceRule.await(() -> "Could not fetch the cover".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anOwnPictureIsPickedOnlyWithTheStoragePermission() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // with no cover of its own yet, the first cell adds a picture
        UpdateCoverActivity activity = open();
        // without the permission the prompt asks for it, and no picture is picked
        assertEquals(PermissionUtils.PermissionActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getNextStartedActivity());

        app.grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        // The second tap follows the one in open() right away, so the throttle is cleared again or
        // this click would be dropped.
        ClickThrottle.reset();
        ((GridView) activity.findViewById(R.id.dt)).getChildAt(0).findViewById(R.id.bx).performClick();
        assertEquals(Intent.ACTION_PICK, app.getNextStartedActivity().getAction());
    }
}
