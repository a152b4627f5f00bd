package com.nd.android.pandareader.common;

/** Tells a touch interceptor whether its screen is loading. */
public interface LoadingListener {

    boolean isLoading();
}
