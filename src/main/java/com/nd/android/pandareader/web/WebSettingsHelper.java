package com.nd.android.pandareader.web;

import android.webkit.WebSettings;

/** The older web screens' common web settings: pages keep their DOM storage and database. */
public final class WebSettingsHelper {

    private WebSettingsHelper() {
    }

    public static void configure(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
    }
}
