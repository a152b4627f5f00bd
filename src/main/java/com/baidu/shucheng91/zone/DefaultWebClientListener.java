package com.baidu.shucheng91.zone;

import com.baidu.shucheng91.common.view.WebClientListener;

/**
 * The listener of a web client that nobody else listens to: it lets every event pass.
 */
public class DefaultWebClientListener implements WebClientListener {

    @Override
    public void onPageStarted() {
    }

    @Override
    public void onPageFinished() {
    }

    @Override
    public void onPageError() {
    }

    @Override
    public void onOverrideUrlLoading() {
    }
}
