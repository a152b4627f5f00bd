/*
 * Hosts one running effect on screen. start builds it through EffectFactory with the view's stored
 * speed. onDraw then keeps drawing and invalidating until the effect reports completion, finishes
 * it and hides the view. Touches are forwarded to the effect, and the phase set from outside can
 * block touches or end drawing early.
 */
package com.baidu.shucheng91.bookread.ndb.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.shucheng91.bookread.ndb.effect.mosaic.MosaicEffect;

import com.nd.android.pandareaderlib.util.Logger;

public class EffectView extends View {
    private Effect effect;
    private int phase;
    private Rect clipRect;
    private Effect.Speed speed = Effect.Speed.medium;

    public EffectView(Context context) {
        super(context);

    }

    private void reset() {
        setVisibility(GONE);
        setFocusable(false);
        effect = null;
    }

    public boolean start(int code, EffectParams params, Effect.Callback callback) {
        effect = EffectFactory.create(code, callback);
        if (effect != null) {
            effect.setSpeed(this.speed);
        }
        // params must be non-null even when the code is unknown. Its rectangle is kept to limit
        // later invalidations.
        this.clipRect = params.getRect();
        return effect != null && effect.start(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (effect == null) return;

        // This path finishes and hides the view but keeps the effect reference, unlike the normal
        // completion path, which clears it through reset.
        if (phase == 1003) {
            effect.finish();
            setVisibility(GONE);
            return;
        }

        boolean finished = effect.draw(canvas);
        if (finished) {
            effect.finish();
            reset();
            return;
        }

        // The mosaic effect always redraws the whole view
        if (clipRect != null && !(effect instanceof MosaicEffect)) {
            // Invalidating from inside onDraw schedules the next frame, which keeps the animation
            // running.
            invalidate(clipRect);
        } else {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (effect != null) {
                // While phase is 1004 or 1005, touches are refused. Any exception from the effect
                // is logged and also yields false.
                if (phase != 1005 && phase != 1004) {
                    return effect.onTouchEvent(event);
                }
                return false;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return false;
    }

    public void setCallback(Effect.Callback callback) {
        effect.setCallback(callback);
    }


    public void setPhrase(int phase) {
        this.phase = phase;
    }

    public void setSpeed(int s) {
        // The speed takes effect only at the next start, which is where the stored speed is
        // applied.
        this.speed = Effect.Speed.fromIndex(s);
    }


    public void stop() {
        // For AbstractEffect subclasses this doubles the distance per step; it does not halt the
        // effect at once.
        if (effect != null) effect.setFast(true);
    }
}
