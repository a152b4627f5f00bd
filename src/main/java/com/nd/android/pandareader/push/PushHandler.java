package com.nd.android.pandareader.push;

import android.content.Context;

/**
 * One push service (a channel): switched on or off, started, and the parameters it adds to the
 * app's requests.
 */
public interface PushHandler {

    void setEnabled(Context context, boolean enable);

    void start(Context context);

    /** A query fragment with a leading "&amp;", or null when the service has nothing to add. */
    String getExtraParams(Context context);
}
