/*
 * Forwards a ViewPager's three page-change callbacks to a listener held only weakly, so the pager
 * does not keep that listener in memory. Each callback fetches the listener afresh and skips the
 * call once it has been collected.
 */
package com.baidu.shucheng.ui.main.listener;

import android.support.v4.view.ViewPager;

import java.lang.ref.WeakReference;

/** Passes a pager's page changes on to a card, without keeping the card alive. */
public class PageChangeListenerWrapper implements ViewPager.OnPageChangeListener {

    /**
     * The weak reference is the only link the pager's listener list keeps to the card.
     */
    private final WeakReference<ViewPager.OnPageChangeListener> cardRef;

    public PageChangeListenerWrapper(ViewPager.OnPageChangeListener card) {
        cardRef = new WeakReference<>(card);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fetched once per call, so the null check and the call use the same object.
        ViewPager.OnPageChangeListener card = cardRef.get();
        if (card != null) {
            card.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        ViewPager.OnPageChangeListener card = cardRef.get();
        if (card != null) {
            card.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        ViewPager.OnPageChangeListener card = cardRef.get();
        if (card != null) {
            card.onPageScrollStateChanged(state);
        }
    }
}
