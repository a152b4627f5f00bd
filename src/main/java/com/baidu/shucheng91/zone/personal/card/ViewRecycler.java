/*
 * Keeps a pool of released views for subclasses to draw on in obtain. obtainConvertView hands back
 * the oldest released view first, or null when the pool is empty. release adds without checking,
 * so releasing one view twice puts it in the pool twice.
 */
package com.baidu.shucheng91.zone.personal.card;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public abstract class ViewRecycler<V extends View, T> {
    private final ArrayList<V> mCacheList = new ArrayList<V>();

    public abstract V obtain(
            Context context, int position, int type, T data);

    public final V obtainConvertView() {
        if (!mCacheList.isEmpty()) {
            return mCacheList.remove(0);
        }
        return null;
    }

    public final void release(V view) {
        mCacheList.add(view);
    }

    public final void clear() {
        mCacheList.clear();
    }
}
