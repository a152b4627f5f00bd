/*
 * Holds the follow list's current rows and turns a row's follow tap into a follow or unfollow call
 * on BaseFollowPresenter, chosen from that row's stored status.
 */
package com.baidu.shucheng.ui.home.follow;

import android.text.TextUtils;

import com.baidu.netprotocol.FollowBean;
import com.baidu.shucheng.ui.home.BaseFollowPresenter;
import com.baidu.shucheng.ui.home.FollowItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows and unfollows the users of a follow list's rows (a followed one is unfollowed). The
 * list's presenter updates the rows from the follow-state broadcast.
 */
public class FollowEventBinder extends BaseFollowPresenter<String, List<FollowBean>> {
    /**
     * setItems replaces it by reference and does not copy the rows, so changes the list presenter
     * makes to them show here.
     */
    private List<FollowBean> items = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public FollowEventBinder(FollowItemListener view) {
        super(view);
    }

    @Override
    public void setData(List<FollowBean> data) {
        setItems(data);
    }

    @Override
    public void setItems(List<FollowBean> items) {
        this.items = items;
    }

    @Override
    public void onFollowClick(FollowBean followBean) {
        if (followBean != null) {
            toggleFollow(followBean.getMemberUid());
        }
    }

    @Override
    public void toggleFollow(String uid) {
        // The first row with the same uid decides, and with no match nothing is sent. A status of
        // 1 or more counts as followed and is unfollowed; anything lower is followed.
        for (FollowBean bean : items) {
            if (TextUtils.equals(bean.getMemberUid(), uid)) {
                if (bean.getFollowStatus() >= 1) {
                    unfollow(uid);
                } else {
                    follow(uid);
                }
                return;
            }
        }
    }

    @Override
    public void onFollowStateChanged(String uid, int followStatus) {
    }
}
