/*
 * Sends follow or unfollow requests for a user id, turns each reply into a local broadcast of the
 * new follow status, and styles follow buttons by status. follow and unfollow store the target in
 * pendingUid and pass a ResultCallback wrapping FollowHandler. The handler picks a presenter
 * method by message code, calls it, then clears pendingUid, so only one request runs at a time.
 * Every presenter registered between start and stop receives the broadcast, including the one that
 * sent it. Subclasses apply the change to their own data in onFollowStateChanged.
 */
package com.baidu.shucheng.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Button;

import com.baidu.netprotocol.FollowResultBean;
import com.baidu.shucheng.ui.common.ResultCallback;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;

import java.lang.ref.WeakReference;

import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng.net.model.ApiResponse;
import com.nd.android.pandareader.R;

/**
 * 用户关注presenter基类
 *
 * @param <T> 参数类型
 */
@SuppressWarnings("unchecked")
public abstract class  BaseFollowPresenter<T, N> implements FollowItemController<T, N> {
    /**
     * Receives the request result codes and holds the presenter only weakly, so a late reply does
     * not keep a closed screen alive.
     */
    private FollowHandler handler;
    /**
     * 发送请求用
     */
    private NetRequest requestManager;

    /**
     * Uid of the request in flight. While set, it blocks new follow or unfollow calls, and
     * broadcastFollowState reads it, so it must stay set until the handler has finished
     * dispatching.
     */
    private String pendingUid;

    protected FollowItemListener<T> view;

    public BaseFollowPresenter(FollowItemListener<T> view) {
        this.view = view;
        // Registers this presenter with its view, so the view can call toggleFollow and
        // updateFollowButton without being handed the presenter.
        this.view.setFollowPresenter(this);
        this.requestManager = new NetRequest();
        this.handler = new FollowHandler(this);
    }

    /**
     * Listens for "follow_state_change" broadcasts, including those sent by this same presenter. A
     * missing status defaults to 0 (not followed), and a missing or empty uid is ignored. The uid
     * is cast to T unchecked, so this only fits subclasses that use String as T.
     */
    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uid = intent.getStringExtra("follow_uid");
            int followStatus = intent.getIntExtra("follow_status", 0);
            if (TextUtils.isEmpty(uid)) {
                return;
            }
            onFollowStateChanged((T) uid, followStatus);
        }
    };

    public void unfollow(String uid) {
        // A second tap while a request is pending is dropped rather than queued. For example, a
        // quick follow then unfollow sends only the follow.
        if (!TextUtils.isEmpty(pendingUid)) {
            return;
        }
        pendingUid = uid;
        // FollowHandler maps 10212 to onUnfollowSucceeded and 10213 to showUnfollowError.
        requestFollow(UrlBuilder.getUnfollowUrl(uid), 10212, 10213);
    }

    public void follow(String uid) {
        if (!TextUtils.isEmpty(pendingUid)) {
            return;
        }
        pendingUid = uid;
        // 10210 routes the follow reply to onFollowResult and 10211 to showFollowError.
        requestFollow(UrlBuilder.getFollowUrl(uid), 10210, 10211);
    }

    /**
     * 发送请求
     *
     * @param url         url
     * @param successCode 响应成功 code
     * @param failCode    响应失败 code
     */
    private void requestFollow(String url, int successCode, int failCode) {
        // The reply comes back through handler, so the callbacks below run on the thread whose
        // looper the handler was created with.
        requestManager.request(NetRequest.RequestType.ACT, 7001,
                url, ApiResponse.class, null, null, new ResultCallback(handler, successCode, failCode), true);

    }

    @Override
    public void start() {
        // Must be paired with stop. Without it this presenter never sees follow changes, including
        // the results of its own requests.
        LocalBroadcastManager.getInstance(view.getHostActivity()).registerReceiver(stateReceiver, new IntentFilter("follow_state_change"));
    }

    @Override
    public void stop() {
        LocalBroadcastManager.getInstance(view.getHostActivity()).unregisterReceiver(stateReceiver);
    }

    @Override
    public void updateFollowButton(Button followButton, int followStatus) {
        if (followButton == null) {
            return;
        }
        // Status 2 (mutual) clears both states and 1 (followed) sets both. Any other value, such
        // as 0, shows the add text with only activated set.
        if (followStatus == 2) {
            followButton.setActivated(false);
            followButton.setSelected(false);
            followButton.setText(R.string.follow_mutual);
        } else if (followStatus == 1) {
            followButton.setSelected(true);
            followButton.setActivated(true);
            followButton.setText(R.string.follow_followed);
        } else {
            followButton.setActivated(true);
            followButton.setSelected(false);
            followButton.setText(R.string.follow_add);
        }
    }

    /**
     * 发送广播
     *
     * @param followStatus 关注状态
     */
    private void broadcastFollowState(int followStatus) {
        Intent intent = new Intent("follow_state_change");
        // pendingUid is still set here because FollowHandler clears it only after this call
        // returns.
        intent.putExtra("follow_uid", pendingUid);
        intent.putExtra("follow_status", followStatus);
        LocalBroadcastManager.getInstance(ApplicationInit.baseContext).sendBroadcast(intent);
    }

    /**
     * 响应关注结果
     *
     * @param response 关注状态结果
     */
    private void onFollowResult(FollowResultBean response) {
        // A reply that does not parse sends no broadcast, but pendingUid is still cleared
        // afterwards, so the user can try again.
        if (response == null) {
            return;
        }
        broadcastFollowState(response.getFollowStatus());
    }

    /**
     * 取消关注成功
     */
    private void onUnfollowSucceeded() {
        // The unfollow reply is not parsed, so 0 (not followed) is broadcast directly.
        broadcastFollowState(0);
    }

    /**
     * 提示取消关注失败
     */
    private void showUnfollowError() {
        ToastUtil.showMessage(R.string.unfollow_failed);
    }

    /**
     * 提示关注失败
     */
    private void showFollowError() {
        ToastUtil.showMessage(R.string.follow_failed);
    }

    static class FollowHandler extends Handler {
        private WeakReference<BaseFollowPresenter> presenterRef;

        FollowHandler(BaseFollowPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFollowPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            switch (msg.what) {
                case 10210:
                    presenter.onFollowResult(FollowResultBean.getIns((String) msg.obj));
                    break;
                case 10211:
                    presenter.showFollowError();
                    break;
                case 10212:
                    presenter.onUnfollowSucceeded();
                    break;
                case 10213:
                    presenter.showUnfollowError();
                    break;
                default:
                    break;
            }
            // Runs after every message that finds a live presenter, whether success, failure or an
            // unknown code, which releases the single-request guard.
            presenter.pendingUid = null;
        }
    }
}
