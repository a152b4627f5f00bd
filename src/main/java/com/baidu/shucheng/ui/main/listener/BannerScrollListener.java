/*
 * Forwards a RecyclerView's scroll callbacks to a card through a weak reference, so registering
 * the listener does not keep the card in memory. Once the card has been collected, events are
 * silently dropped.
 */
package com.baidu.shucheng.ui.main.listener;

import android.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;

/** Passes a banner list's scrolling on to its card, without keeping the card alive. */
public class BannerScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Only this weak reference holds the card, so the card is freed with its page.
     */
    private final WeakReference<ModuleLifecycle> cardRef;

    public BannerScrollListener(ModuleLifecycle card) {
        cardRef = new WeakReference<>(card);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A null here means the card was collected; the event is ignored.
        ModuleLifecycle card = cardRef.get();
        if (card != null) {
            card.onScrolled(recyclerView, dx, dy);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        ModuleLifecycle card = cardRef.get();
        if (card != null) {
            card.onScrollStateChanged(recyclerView, newState);
        }
    }
}
