package com.nd.android.pandareader.util.skin;

import android.graphics.ColorFilter;

/** A view that takes the current skin as a colour filter over what it draws. */
public interface Skinnable {

    void setColorFilter(ColorFilter cf);
}
