package com.nd.android.pandareader.controller;

import android.view.View;
import android.view.ViewGroup;

/** Loads the check-ins and shows the loading and error states around the check-in content. */
public interface CheckinController {

    void attachContent(View content);

    void attachTo(ViewGroup container, ViewGroup.LayoutParams params);

    void start();

    void hideLoading();

    void showError(boolean hasContent);
}
