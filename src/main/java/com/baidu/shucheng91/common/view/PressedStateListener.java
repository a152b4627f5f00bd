package com.baidu.shucheng91.common.view;

import android.view.View;

/**
 * Told when a layout has passed a pressed state on to its children.
 */
public interface PressedStateListener {

    void onPressedChanged(View view, boolean pressed);
}
