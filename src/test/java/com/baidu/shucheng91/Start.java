package com.baidu.shucheng91;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng91.util.Utils;

import bookservice.BookService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric, as the launcher would:
 * {@code mvn test -Dtest=Start [-Dintent=<activity class | data URI>]}. It writes a PNG of the
 * screen to target/screen.png and prints the visible view tree. Not a test: surefire runs it only
 * when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The intent that the start opens: the launcher's, or the one that -Dintent names. */
    public static Intent startIntent(String target) {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent;
        if (target == null || target.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        } else if (!target.contains(":")) {
            return new Intent().setComponent(new ComponentName(packageName, target));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target)).addCategory(Intent.CATEGORY_BROWSABLE);
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity handles " + intent, info);
        return intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
    }

    /**
     * Starts the activity that the intent names, as `am start` would, and runs its first frame. The
     * book-service stand-in is started first and the app's server setting points at it; the device's
     * storage has free space, as a device has (Robolectric's reports none).
     */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        return launchController(intent).get();
    }

    /**
     * = launch, with the screen's controller (to close it). A screen that finishes at once and starts another (a
     * link's OpenURLActivity hands on to the book's detail) is closed and the one it started opens, as on a device.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launchController(Intent intent) throws ClassNotFoundException {
        BookService.startShared();
        ShadowStatFs.registerStats(Utils.getExternalStoragePath(), 1000000, 500000, 500000);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        Intent next = controller.get().isFinishing() ? Shadows.shadowOf(controller.get()).getNextStartedActivity() : null;
        if (next == null || next.getComponent() == null) {
            return controller;
        }
        controller.pause().stop().destroy();
        return launchController(next);
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch(startIntent(System.getProperty("intent")));
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getName());
        printTree(root, "");
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        System.out.println("Screen written to target/screen.png (" + width + "x" + height + ")");
    }

    private static void printTree(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getClass().getSimpleName();
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + name + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
