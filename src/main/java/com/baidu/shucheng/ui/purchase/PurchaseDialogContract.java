/*
 * The cash purchase dialog as seen by a presenter of type P: setPresenter links the two, and the
 * other calls show, close or hold the dialog in a waiting state, set its title, texts and price,
 * mark the chosen way to pay, and allow or block paying and cancelling.
 */
package com.baidu.shucheng.ui.purchase;

import android.app.Activity;
import android.text.SpannableStringBuilder;

import framework.core.base.mvp.BaseView;

/**
 * The cash purchase dialog as its presenter sees it.
 */
public interface PurchaseDialogContract<P> extends BaseView {

    void setPresenter(P presenter);

    Activity getActivity();

    void show();

    void close();

    void showWaiting();

    void hideWaiting();

    void setPriceText(SpannableStringBuilder text);

    void setDescription(String description);

    void setTitle(String title);

    void setMessage(String message);

    void setButtonText(String text);

    void setPayButtonClickable(boolean clickable);

    void setCancelable(boolean cancelable);

    void setPayEnabled(boolean enabled);

    void setMemberOptionVisibility(int visibility);

    void setMemberSelected(boolean selected);

    void setAlipaySelected(boolean selected);

    void showPayingState();

    void stopLoading();

    void showLoadingError();
}
