/*
 * Stacks up to four image layers in a frame and animates them while attached: the gift layer moves
 * up and down without end and the optional sparkle layer spins. Both animators are created on
 * attach and cancelled on detach.
 */
package com.baidu.shucheng.ui.view.giftview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A floating gift: the gift's picture over its background, a sparkle turning behind it and a
 * base under it; while shown, the picture bobs up and down and the sparkle turns. A resource id
 * of -1 (or a null picture) leaves that layer out.
 */
public class GiftAnimationView extends FrameLayout {

    private final ImageView giftView;
    private ImageView sparkView;
    private ObjectAnimator bob;
    private ObjectAnimator spin;

    /** A gift picture on a background. */
    public GiftAnimationView(Context context, int giftResId, int backgroundResId) {
        // With no sparkle and no base, this view only bobs; nothing spins.
        this(context, -1, giftResId, null, backgroundResId, -1);
    }

    public GiftAnimationView(Context context, int sparkResId, int giftResId, Drawable gift,
                             int backgroundResId, int bottomResId) {
        super(context);
        // Layers are added in drawing order, so the background is at the back, the sparkle and the
        // base come next, and the gift, added last, is on top.
        if (backgroundResId != -1) {
            addLayer(backgroundResId, Gravity.CENTER);
        }
        if (sparkResId != -1) {
            sparkView = addLayer(sparkResId, Gravity.CENTER);
        }
        if (bottomResId != -1) {
            addLayer(bottomResId, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        giftView = new ImageView(context);
        // A given drawable wins over giftResId; with neither, the gift view stays empty but is
        // still added and animated.
        if (gift != null) {
            giftView.setImageDrawable(gift);
        } else if (giftResId != -1) {
            giftView.setImageResource(giftResId);
        }
        addView(giftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private ImageView addLayer(int resId, int gravity) {
        ImageView layer = new ImageView(getContext());
        layer.setImageResource(resId);
        addView(layer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return layer;
    }

    public View getGiftView() {
        return giftView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The travel is 8 dp each way; e.g. at density 2 it is 16 px, so the gift moves from -16
        // to 16 in 900 ms and back again, a full swing every 1800 ms.
        float distance = 8 * getResources().getDisplayMetrics().density;
        bob = ObjectAnimator.ofFloat(giftView, View.TRANSLATION_Y, -distance, distance);
        bob.setDuration(900);
        bob.setRepeatMode(ValueAnimator.REVERSE);
        bob.setRepeatCount(ValueAnimator.INFINITE);
        bob.start();
        // A full turn takes 4000 ms and repeats without end.
        if (sparkView != null) {
            spin = ObjectAnimator.ofFloat(sparkView, View.ROTATION, 0f, 360f);
            spin.setDuration(4000);
            spin.setRepeatCount(ValueAnimator.INFINITE);
            spin.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (bob != null) {
            bob.cancel();
        }
        if (spin != null) {
            spin.cancel();
        }
        super.onDetachedFromWindow();
    }
}
