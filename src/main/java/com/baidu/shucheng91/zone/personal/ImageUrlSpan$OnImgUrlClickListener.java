package com.baidu.shucheng91.zone.personal;

import android.view.View;

/**
 * Callback that takes over url handling from ImageUrlSpan. It gets the span's url and the clicked
 * view, which may be null.
 */
public interface ImageUrlSpan$OnImgUrlClickListener {
    void onClick(String url, View widget);
}
