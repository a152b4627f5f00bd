package com.nd.android.pandareader.zone.thirdpart;

/** What the third-party bar tells its screen: it was closed. */
public interface ThirdPartListener {

    void onThirdPartClosed();
}
