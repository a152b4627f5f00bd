package com.baidu.shucheng.ui.home;

/**
 * A view that its presenter hands itself to on creation.
 */
public interface PresenterAttachable<P> {

    void setPresenter(P presenter);
}
