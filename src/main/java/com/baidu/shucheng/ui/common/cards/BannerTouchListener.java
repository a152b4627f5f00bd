/*
 * Forwards each of the three RecyclerView item-touch callbacks to a card listener held only
 * through a WeakReference, so registering this on a banner list does not keep the card reachable.
 * Once the card has been collected, every call does nothing and interception answers false.
 */
package com.baidu.shucheng.ui.common.cards;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

/** Passes a banner list's touches on to its card, without keeping the card alive. */
public class BannerTouchListener implements RecyclerView.OnItemTouchListener {

    private final WeakReference<RecyclerView.OnItemTouchListener> cardRef;

    public BannerTouchListener(RecyclerView.OnItemTouchListener card) {
        cardRef = new WeakReference<>(card);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        RecyclerView.OnItemTouchListener card = cardRef.get();
        // A collected card never claims the gesture, so the list keeps handling its own touches.
        return card != null && card.onInterceptTouchEvent(rv, e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        RecyclerView.OnItemTouchListener card = cardRef.get();
        if (card != null) {
            card.onTouchEvent(rv, e);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        RecyclerView.OnItemTouchListener card = cardRef.get();
        if (card != null) {
            card.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }
}
