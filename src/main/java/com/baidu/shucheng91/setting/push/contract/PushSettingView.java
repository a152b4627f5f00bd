package com.baidu.shucheng91.setting.push.contract;

/**
 * The push settings screen as its presenter sees it: four switches, the login state and a
 * waiting indicator.
 */
public interface PushSettingView {

    void setPresenter(PushPresenter presenter);

    void setBookUpdateChecked(boolean checked);

    void setNotDisturbChecked(boolean checked);

    void setWelfareChecked(boolean checked);

    void setActivityChecked(boolean checked);

    boolean isBookUpdateChecked();

    boolean isNotDisturbChecked();

    boolean isWelfareChecked();

    boolean isActivityChecked();

    void setLoginState(boolean loggedIn);

    void showWaiting();

    void hideWaiting();
}
