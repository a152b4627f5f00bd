package com.baidu.shucheng91.common.view;

/**
 * Told by a {@link SuperWebViewClient} how the loading of its pages goes.
 */
public interface WebClientListener {

    void onPageStarted();

    void onPageFinished();

    void onPageError();

    /** A link reached the NdAction dispatcher. */
    void onOverrideUrlLoading();
}
