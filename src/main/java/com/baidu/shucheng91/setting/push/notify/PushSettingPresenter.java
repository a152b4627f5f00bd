/*
 * Keeps four push toggles (book updates, do not disturb, welfare, activities) in step between the
 * view, ReaderSettings and the server. refresh shows the cached values, then fetches the server's
 * values, which overwrite both the view and the cache; logged-out users see all toggles off.
 * syncSettings sends the view's current toggles only when at least one differs from the cache.
 * After any reply it reloads the view from the cache, so a failed update puts the toggles back.
 */
package com.baidu.shucheng91.setting.push.notify;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.netprotocol.SettingPushNotifyBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.push.contract.PushPresenter;
import com.baidu.shucheng91.setting.push.contract.PushSettingView;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareader.R;

public class PushSettingPresenter implements PushPresenter {

    private PushSettingView view;
    private final NetRequest requester;

    /**
     * Registers itself with the view at construction, so the view has its presenter before any
     * other call.
     */
    public PushSettingPresenter(PushSettingView view) {
        this.view = view;
        view.setPresenter(this);
        this.requester = new NetRequest();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * Fetches the server's settings when the URL is non-empty. Only a reply with code 0 and
     * non-empty data is used: it is decoded by SettingPushNotifyBean.getIns, shown, then cached.
     * Errors are ignored, so the view keeps the cached values.
     */
    private void requestSubPushNotify() {
        String url = UrlBuilder.getPushSettingUrl();
        if (!TextUtils.isEmpty(url)) {
            requester.request(NetRequest.RequestType.ACT,
                    7001, url, ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
                        @Override
                        public void onPulled(int id, ApiResponse ApiResponse, NetRequest.ResponseInfo responseInfo) {
                            if (ApiResponse.getCode() == 0) {
                                String encryptedData = ApiResponse.getData();
                                if (!TextUtils.isEmpty(encryptedData)) {
                                    SettingPushNotifyBean notifyObj = SettingPushNotifyBean.getIns(encryptedData);
                                    updateView(notifyObj);
                                    saveSubOptions(notifyObj);
                                }
                            }
                        }

                        @Override
                        public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {

                        }
                    }, true);
        }
    }

    /**
     * Copies the cached values from ReaderSettings into the four toggles.
     */
    private void getLocalSettings() {
        view.setBookUpdateChecked(ReaderSettings.isPushNotifyOpen());
        view.setNotDisturbChecked(ReaderSettings.isNoNotDisturbOpen());
        view.setWelfareChecked(ReaderSettings.isWelfareNotifyOpen());
        view.setActivityChecked(ReaderSettings.isActivitiesNotifyOpen());
    }

    private void updatePushStatus(Context context) {
        // Logged-out users are sent to login and all toggles are cleared, without any request.
        if (!AccountManager.isLoggedIn(context)) {
            AccountManager.startLogin(context);

            view.setBookUpdateChecked(false);
            view.setNotDisturbChecked(false);
            view.setWelfareChecked(false);
            view.setActivityChecked(false);
            return;
        }

        // The toggles are captured as 0/1 here because the callback stores these values, not
        // whatever the view shows when the reply arrives.
        final int isNotify = view.isBookUpdateChecked() ? 1 : 0;
        final int isNoDisturb = view.isNotDisturbChecked() ? 1 : 0;
        final int isWelfare = view.isWelfareChecked() ? 1 : 0;
        final int isActivity = view.isActivityChecked() ? 1 : 0;

        // Each flag is true when the toggle matches the cached value, despite its name. Example:
        // cached book updates on and the toggle off give false, so a request is sent with isNotify
        // 0.
        boolean isOpen = ReaderSettings.isPushNotifyOpen() == view.isBookUpdateChecked();
        boolean isNoDisturbOpen = ReaderSettings.isNoNotDisturbOpen() == view.isNotDisturbChecked();
        boolean isWelfareOpen = ReaderSettings.isWelfareNotifyOpen() == view.isWelfareChecked();
        boolean isActivityOpen = ReaderSettings.isActivitiesNotifyOpen() == view.isActivityChecked();

        if (!isOpen || !isNoDisturbOpen || !isWelfareOpen || !isActivityOpen) {
            view.showWaiting();
            String url = UrlBuilder.getPushSettingUpdateUrl(isNotify, isNoDisturb, isWelfare, isActivity);
            if (!TextUtils.isEmpty(url)) {
                this.requester.request(NetRequest.RequestType.ACT, 7001, url,
                        ApiResponse.class, null, null,
                        new PullCallback<ApiResponse>() {
                            @Override
                            public void onPulled(int id,
                                                 ApiResponse ApiResponse,
                                                 NetRequest.ResponseInfo responseInfo) {
                                view.hideWaiting();
                                // Only code 0 writes the sent values to the cache; the reload
                                // below then either confirms them or reverts the view.
                                if (ApiResponse.getCode() == 0) {
                                    ReaderSettings.setPushNotifyOpen(isNotify == 1);
                                    ReaderSettings.setNoNotDisturbOpen(isNoDisturb == 1);
                                    ReaderSettings.setWelfareNotifyOpen(isWelfare == 1);
                                    ReaderSettings.setActivitiesNotifyOpen(isActivity == 1);
                                }else {
                                    ToastUtil.show(R.string.push_setting_update_failed);
                                }
                                getLocalSettings();
                            }

                            @Override
                            public void onError(int id,
                                                int errorCode,
                                                NetRequest.ResponseInfo responseInfo) {
                                view.hideWaiting();
                                ToastUtil.show(R.string.push_setting_update_failed);
                                getLocalSettings();
                            }
                        }, true);
            } else {
                // With an empty URL nothing is sent; the waiting indicator is hidden and the
                // toggles go back to the cached values.
                view.hideWaiting();
                getLocalSettings();
            }
        }
    }

    /**
     * When logged in, the cached values are shown at once and then replaced if the server fetch
     * succeeds. When logged out, the toggles are cleared without starting login. The login state
     * is passed to the view in both cases.
     */
    public void refresh(Context context) {
        if (AccountManager.isLoggedIn(context)) {
            getLocalSettings();
            requestSubPushNotify();
        }else {

            view.setBookUpdateChecked(false);
            view.setNotDisturbChecked(false);
            view.setWelfareChecked(false);
            view.setActivityChecked(false);
        }
        view.setLoginState(AccountManager.isLoggedIn(context));
    }

    public void syncSettings(Context context) {
        updatePushStatus(context);
    }

    /**
     * Caches the server values so that later syncSettings calls compare the toggles against them.
     */
    private void saveSubOptions(SettingPushNotifyBean isSub) {
        ReaderSettings.setPushNotifyOpen(isSub.getBook_update());
        ReaderSettings.setNoNotDisturbOpen(isSub.getNot_disturb());
        ReaderSettings.setWelfareNotifyOpen(isSub.getWelfare());
        ReaderSettings.setActivitiesNotifyOpen(isSub.getActivity());
    }

    private void updateView(SettingPushNotifyBean settingNotify) {
        view.setBookUpdateChecked(settingNotify.getBook_update());
        view.setNotDisturbChecked(settingNotify.getNot_disturb());
        view.setWelfareChecked(settingNotify.getWelfare());
        view.setActivityChecked(settingNotify.getActivity());
    }
}
