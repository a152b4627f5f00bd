package com.nd.android.pandareader.util.theme;

/** The key under which the photo picker's menu view is registered with the ProviderRegistry. */
public interface PhotoPickerView {
}
