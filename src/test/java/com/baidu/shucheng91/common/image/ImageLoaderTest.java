/*
 * Loads a cover image from the test book service, then checks that the loader kept a cached file
 * and answers a second, synchronous request with the very same Drawable.
 */
package com.baidu.shucheng91.common.image;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.Drawable;

import com.baidu.shucheng91.common.UrlBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void fetchesAnImageFromTheServiceThenAnswersFromTheCache() {
        String url = UrlBuilder.toAbsolute("/images/cover.png");
        // A one-slot array lets the lambda hand the drawable back, and a non-null slot ends the
        // wait.
        Drawable[] loaded = new Drawable[1];
        ImageLoader loader = new ImageLoader();
        // Dropping any cached copy first makes the first load go to the service.
        loader.removeCache(null, url);
        loader.loadImage(-1, null, url, 0, 0, (id, drawable, u) -> loaded[0] = drawable);
        BookServiceRule.await(() -> loaded[0] != null);

        assertNotNull(loader.getCachedFilePath(null, url));
        // assertSame rather than assertEquals, because the second answer must be the cached object
        // itself.
        assertSame(loaded[0], loader.loadImage(null, url, 0, null));
    }
}
