package com.nd.android.pandareader.zone.thirdpart;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.android.pandareader.R;
import com.nd.android.pandareader.util.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The third-party bar of the older web screens: a panel over the screen's content frame with its
 * title and a close button; closing it tells the listener.
 */
public class ThirdPartBar {

    private static final List<ThirdPartBar> OPEN_BARS = new ArrayList<>();

    private final FrameLayout frame;
    private final View view;
    private ThirdPartListener listener;
    private boolean opened;

    private ThirdPartBar(FrameLayout frame) {
        this.frame = frame;
        view = LayoutInflater.from(frame.getContext()).inflate(R.layout.third_part_bar, frame, false);
        view.setVisibility(View.GONE);
        view.findViewById(R.id.third_part_close).setOnClickListener(v -> setOpened(false));
        frame.addView(view);
    }

    /** A bar in the frame; null without a frame. */
    public static ThirdPartBar create(FrameLayout frame) {
        if (frame == null) {
            return null;
        }
        ThirdPartBar bar = new ThirdPartBar(frame);
        synchronized (OPEN_BARS) {
            OPEN_BARS.add(bar);
        }
        applySkin();
        return bar;
    }

    /** Gives every bar that is not released the current skin. */
    public static void applySkin() {
        synchronized (OPEN_BARS) {
            for (ThirdPartBar bar : OPEN_BARS) {
                SkinManager.getInstance().applySkin(bar.view);
            }
        }
    }

    public void setListener(ThirdPartListener listener) {
        this.listener = listener;
    }

    public void setOpened(boolean open) {
        boolean closing = opened && !open;
        opened = open;
        view.setVisibility(open ? View.VISIBLE : View.GONE);
        if (closing && listener != null) {
            listener.onThirdPartClosed();
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void release() {
        synchronized (OPEN_BARS) {
            OPEN_BARS.remove(this);
        }
        frame.removeView(view);
        listener = null;
    }
}
