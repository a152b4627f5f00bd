package com.baidu.shucheng.ui.view.framelayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that tells a listener when the soft keyboard opens or closes over it: the part of
 * the root view that the visible window no longer shows counts as the keyboard.
 */
public class FrameLayoutSubClass extends FrameLayout {

    public interface SoftKeyboardListener {
        void onSoftKeyboardChanged(boolean isShow, int keyboardOverlayHeight);
    }

    private SoftKeyboardListener softKeyboardListener;
    private boolean keyboardShown;
    private final Rect visible = new Rect();

    public FrameLayoutSubClass(Context context) {
        super(context);
    }

    public FrameLayoutSubClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSoftKeyboardListener(SoftKeyboardListener listener) {
        this.softKeyboardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getWindowVisibleDisplayFrame(visible);
        int overlay = Math.max(0, getRootView().getHeight() - visible.bottom);
        // A quarter of the screen or more hidden: the keyboard is up.
        boolean shown = overlay > getRootView().getHeight() / 4;
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (softKeyboardListener != null) {
                softKeyboardListener.onSoftKeyboardChanged(shown, overlay);
            }
        }
    }
}
