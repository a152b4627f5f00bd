/*
 * Turns a page's loading steps into calls on its host: onLoading shows the waiting sign, and
 * onLoaded and onFailed first hide it, then tell the host if it is a StateListener.
 */
package com.baidu.shucheng.modularize.common.placeholder;

import com.baidu.shucheng.modularize.common.ModuleUtils;
import com.baidu.shucheng91.BaseActivity;

/**
 * Tells the screen that hosts a page of cards how the page's loading goes: waiting, shown
 * (ModuleUtils.StateListener.onShowContent) or failed (onShowRetry).
 */
public class ModularFragmentListener {

    private final ModularPageView view;

    public ModularFragmentListener(ModularPageView view) {
        this.view = view;
    }

    public void onLoading() {
        view.showWaitting();
    }

    public void onLoaded(ModuleUtils page) {
        // Hiding comes first, so the content or retry view appears without the waiting sign.
        hideWaiting();
        if (view instanceof ModuleUtils.StateListener) {
            ((ModuleUtils.StateListener) view).onShowContent(page);
        }
    }

    public void onFailed(ModuleUtils page) {
        hideWaiting();
        if (view instanceof ModuleUtils.StateListener) {
            ((ModuleUtils.StateListener) view).onShowRetry(page);
        }
    }

    private void hideWaiting() {
        // Only a BaseActivity host can hide the sign; for other hosts this does nothing.
        if (view instanceof BaseActivity) {
            ((BaseActivity) view).hideWaiting();
        }
    }
}
