package com.baidu.shucheng91.util;

import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.download.NetworkUtils;

/** Fetches a GIF (its bytes) off the main thread and hands it to the listener on the main thread. */
public class GifLoader {

    /** Gets the GIF's bytes, or null when it could not be fetched. */
    public interface Listener {
        void onLoaded(String url, byte[] gif);
    }

    public static void load(final String url, final Listener listener) {
        ThreadUtils.execute(() -> {
            final byte[] gif = NetworkUtils.getInstance().getBytes(url, -1);
            ThreadUtils.postOnUi(() -> listener.onLoaded(url, gif));
        });
    }
}
