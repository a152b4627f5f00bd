/*
 * Drives the Cover effect by hand. Two solid 100 by 60 pages, red as the old one and blue as the
 * new, are drawn frame by frame onto an off-screen bitmap until the finish callback fires, with
 * pixel checks at mid-run and at the end. The test also checks the order of the effect names and
 * that an unknown code refuses to start.
 */
package com.baidu.shucheng91.bookread.ndb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.baidu.shucheng91.bookread.ndb.effect.Effect;
import com.baidu.shucheng91.bookread.ndb.effect.EffectFactory;
import com.baidu.shucheng91.bookread.ndb.effect.EffectParams;
import com.baidu.shucheng91.bookread.ndb.effect.EffectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectViewTest {

    private static Bitmap page(int color) {
        Bitmap b = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void aCoverEffectRunsFrameByFrameUntilTheNewPageCoversTheOld() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EffectView view = new EffectView(activity);
        assertArrayEquals(new String[] {"Cover", "Push", "Curl", "Shuffle", "Mosaic"},
                EffectFactory.loadNames(activity));

        // Code 0 is the first name in the list, Cover.
        EffectParams params = EffectFactory.createParams(0);
        params.setRect(new Rect(0, 0, 100, 60));
        params.setPages(page(Color.RED), page(Color.BLUE));
        // -1 marks "not finished yet"; the callback overwrites it with its count argument, which
        // must end up 0.
        int[] finished = {-1};
        assertTrue(view.start(0, params, count -> finished[0] = count));

        Bitmap screen = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        int frames = 0;
        // The 50-frame cap ends the loop if the callback never fires, so the test fails on the
        // asserts below instead of hanging.
        while (finished[0] < 0 && frames < 50) {
            view.draw(canvas);
            frames++;
            if (frames == 2) {
                // half way: the old page still shows on the left, the new one on the right
                assertEquals(Color.RED, screen.getPixel(10, 30));
                assertEquals(Color.BLUE, screen.getPixel(90, 30));
            }
        }
        assertEquals(0, finished[0]);
        assertEquals(5, frames); // 100 px at 20 px a frame
        assertEquals(Color.BLUE, screen.getPixel(10, 30));
        // Once the effect has finished, the view has hidden itself.
        assertEquals(View.GONE, view.getVisibility());

        // An unknown effect code does not start.
        assertFalse(view.start(7, EffectFactory.createParams(7), count -> { }));
    }
}
