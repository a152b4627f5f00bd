package com.baidu.shucheng.ui.account;

import android.graphics.drawable.Drawable;

import com.baidu.netprotocol.SlideRecommandBean;
import com.baidu.netprotocol.UserInfoBean;

import java.util.List;

/**
 * Told by AccountManager when the signed-in user's data changes. Callers override the names they
 * know; each name hands on to its synonym, so any one of them is reached.
 */
public interface AccountDataChangeListener {

    default void onUserInfoChange(UserInfoBean userInfo) {
        onUserInfoChanged(userInfo);
    }

    default void onUserInfoChanged(UserInfoBean userInfo) {
        onUserInfo(userInfo);
    }

    default void onUserInfo(UserInfoBean userInfo) {
    }

    default void onUserAvatarChange(Drawable avatar) {
        onAvatarChanged(avatar);
    }

    default void onAvatarChanged(Drawable avatar) {
    }

    default void onHintStateChange(boolean hasHint) {
        onStatusChanged(hasHint);
    }

    default void onStatusChanged(boolean hasHint) {
    }

    default void onRecommendChange(List<SlideRecommandBean.RecommandEntry> list) {
    }
}
