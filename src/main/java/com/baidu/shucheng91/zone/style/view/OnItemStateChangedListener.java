package com.baidu.shucheng91.zone.style.view;

import android.os.Bundle;

/** Told when a style item's state bundle changes. */
public interface OnItemStateChangedListener {
    void onItemStateChanged(Bundle extras);
}
