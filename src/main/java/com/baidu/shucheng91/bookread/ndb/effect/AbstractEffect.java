/*
 * Shared base for effects that keeps the speed, fast flag and callback, and turns a subclass's
 * base distance into the distance each step moves.
 */
package com.baidu.shucheng91.bookread.ndb.effect;

public abstract class AbstractEffect implements Effect {

    protected int phase;
    protected int repeatCount;
    protected boolean looping;

    private Speed speed = Speed.medium;
    private boolean fast;

    protected Callback callback;

    @Override
    public final void finish() {
        // The callback must be set before this runs. The repeat count is passed only while
        // looping; otherwise 0 is passed.
        callback.onFinish(looping ? repeatCount : 0);
    }

    abstract protected float baseDistance();

    protected float computeDistance() {
        // A base of 10 with a speed factor of 1.5 gives 15, or 30 once setFast(true) has been
        // called.
        float distance = baseDistance() * speed.factor;
        return fast ? distance * 2 : distance;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setFast(boolean fast) {
        this.fast = fast;
    }

    @Override
    public void setSpeed(Speed speed) {
        this.speed = speed;
    }
}
