package app.welfare.sign;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test set-up: the GIF library decodes in its native part, which a JVM cannot load. Under this
 * shadow a GifImageView takes a resource as a plain image (as the library does with any resource
 * that is no GIF).
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {

    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
