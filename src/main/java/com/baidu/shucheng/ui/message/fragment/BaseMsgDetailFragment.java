/*
 * Holds the shared base of message detail screens: it reads and checks the user id and name passed
 * as arguments, sets up a title bar with a back button and sends delete requests to the server.
 * After a successful remote delete, the comma-separated ids pass through a chain of overridable
 * hooks (onIdsRemoved, deleteMessages, deleteFromDb, onMessagesDeleted), so a subclass can hook in
 * at any level; the last hook does nothing here. It also offers a network check with a toast and
 * the signed-in account's user id.
 */
package com.baidu.shucheng.ui.message.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.download.NetworkUtil;
import com.nd.android.pandareader.R;

import java.util.Arrays;
import java.util.List;

public class BaseMsgDetailFragment extends BaseFragment {
    /**
     * Set in onCreate from the "user_id" argument and sent in delete requests; it stays 0 when the
     * argument is rejected.
     */
    protected int userId;
    private String userName;
    private DataPullover dataPullover = new DataPullover();
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        // A missing key reads as -1, so both a missing id and a negative id show a toast and
        // finish the activity.
        if (bundle == null || bundle.getInt("user_id", -1) < 0) {
            ToastUtil.show("抱歉，没有找到该记录");
            getActivity().finish();
        } else {
            userId = bundle.getInt("user_id");
            userName = bundle.getString("user_name");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitleBar(view);
    }

    private void setupTitleBar(View view) {
        final View goBackView = view.findViewById(R.id.left_view);
        goBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        goBackView.setVisibility(View.VISIBLE);

        titleView = (TextView) view.findViewById(android.support.compat.R.id.title);
        // userName is whatever the argument held and may be null when it was not passed.
        titleView.setText(userName);
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void deleteRemote(final String ids) {
        // Null or empty ids send nothing. On code 0, "3,7" is split into ["3", "7"] and passed to
        // onIdsRemoved; on error only the host's waiting state is hidden.
        if (!TextUtils.isEmpty(ids)) {
            dataPullover.pull(DataPullover.ActionType.ACT, 7001,
                    LoginUrlBuilder.buildDeleteUrl(String.valueOf(userId), ids), LoginResponse.class, null, null, new ActionCallback() {
                @Override
                public void onPulled(int which, Object suggest, DataPullover.ResponseInfo info) {
                    onResponse(which, (LoginResponse) suggest, info);
                }

                public void onResponse(int which, LoginResponse suggest, DataPullover.ResponseInfo info) {
                    if (suggest != null && suggest.getCode() == 0) {
                        String[] idArr = ids.split(",");
                        onIdsRemoved(Arrays.asList(idArr));
                    }
                }

                @Override
                public void onError(int which, int errCode, DataPullover.ResponseInfo info) {
                    hideHostWaiting();
                }
            }, true);
        }
    }

    public void deleteFromServer(String ids) {
        deleteRemote(ids);
    }

    protected void onIdsRemoved(List<String> ids) {
        deleteMessages(ids);
    }

    /** The same hook under the names the screens override. */
    protected void deleteMessages(List<String> ids) {
        deleteFromDb(ids);
    }

    protected void deleteFromDb(List<String> ids) {
        onMessagesDeleted(ids);
    }

    protected void onMessagesDeleted(List<String> ids) {
    }

    public boolean checkNetwork() {
        boolean ok = NetworkUtil.isNetworkAvailable();
        if (!ok) {
            ToastUtil.show(R.string.common_message_netConnectFail);
        }
        return ok;
    }

    protected String currentUserId() {
        UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
        // Returns an empty string when no account info is available, so callers never receive
        // null.
        return userInfo != null ? userInfo.getUserID() : "";
    }

    protected String getCurrentUserId() {
        return currentUserId();
    }

    protected String getUserKey() {
        return currentUserId();
    }

    /** Actions on the other party (report, blacklist) need the network. */
    protected boolean canOperate() {
        return checkNetwork();
    }

    protected boolean isViewAlive() {
        // True only while a view exists and it has not been marked destroyed.
        return getView() != null && !isViewDestroyed();
    }
}
