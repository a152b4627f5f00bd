// Stand-in for the older Sina Weibo sign-in client (share.sina), not served: reads the values of a sign-in callback URL. No real login.
package com.nd.android.pandareader.share.sina;

import android.net.Uri;
import android.os.Bundle;

/** The values of a sign-in callback URL: its query and its fragment's key=value pairs, decoded. */
public final class SinaResponseParser {

    private SinaResponseParser() {
    }

    public static Bundle parse(String url) {
        Bundle values = new Bundle();
        Uri uri = Uri.parse(url);
        put(values, uri.getEncodedQuery());
        put(values, uri.getEncodedFragment());
        return values;
    }

    private static void put(Bundle values, String pairs) {
        if (pairs == null) {
            return;
        }
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.putString(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
            }
        }
    }
}
