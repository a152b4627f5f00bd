package com.baidu.shucheng91.bookread.ndb.effect;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A page-turn effect drawn frame by frame by EffectView.
 */
public interface Effect {

    enum Speed {
        slow(0.5f), medium(1f), fast(1.5f);

        public final float factor;

        Speed(float factor) {
            this.factor = factor;
        }

        public static Speed fromIndex(int index) {
            Speed[] all = values();
            return index >= 0 && index < all.length ? all[index] : medium;
        }
    }

    interface Callback {
        void onFinish(int repeatCount);
    }

    boolean start(EffectParams params);

    /** Draws one frame; returns true once the effect is done. */
    boolean draw(Canvas canvas);

    boolean onTouchEvent(MotionEvent event);

    void finish();

    void setCallback(Callback callback);

    void setFast(boolean fast);

    void setSpeed(Speed speed);
}
