/*
 * Mutable holder for a deferred android.os.Message, together with the autoPlaySource, autoScroll
 * and targetLast values that travel with it and the count, ready and done values that track it. It
 * does no work itself; each field means whatever the code that fills it in decides.
 */
package com.baidu.shucheng91.bookread.text;

import android.os.Message;

public class PendingMessage {
    private int autoPlaySource;
    private boolean autoScroll;
    private boolean targetLast;

    /**
     * Null until setMessage is called.
     */
    private Message message;
    private int count;
    private boolean done;
    private boolean ready;

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public Message getMessage() {
        return message;
    }

    public boolean isDone() {
        return done;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public int getCount() {
        return count;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public int getAutoPlaySource() {
        return autoPlaySource;
    }

    public void setAutoPlaySource(int autoPlaySource) {
        this.autoPlaySource = autoPlaySource;
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public boolean isTargetLast() {
        return targetLast;
    }

    public void setTargetLast(boolean targetLast) {
        this.targetLast = targetLast;
    }
}
