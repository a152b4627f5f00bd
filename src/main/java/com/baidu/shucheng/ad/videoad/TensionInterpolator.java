package com.baidu.shucheng.ad.videoad;

import android.view.animation.Interpolator;

/**
 * A rocking that dies away: "swings" half-swings whose size shrinks to nothing at the end.
 */
public class TensionInterpolator implements Interpolator {

    private final float swings;

    public TensionInterpolator(float swings) {
        this.swings = swings;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.sin(Math.PI * swings * input) * (1 - input));
    }
}
