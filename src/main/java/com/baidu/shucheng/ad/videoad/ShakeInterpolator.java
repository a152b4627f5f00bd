package com.baidu.shucheng.ad.videoad;

import android.view.animation.Interpolator;

/**
 * A shake: the value swings back and forth "cycles" times and ends where it began.
 */
public class ShakeInterpolator implements Interpolator {

    private final float cycles;

    public ShakeInterpolator(float cycles) {
        this.cycles = cycles;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) Math.sin(2 * Math.PI * cycles * input);
    }
}
