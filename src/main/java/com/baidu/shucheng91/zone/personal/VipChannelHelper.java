/*
 * Fetches member channel data through a single network request path and routes the parsed
 * VipChannelBean either into a new VipChannelActivity or to the registered IView for a header
 * refresh. getData shows the caller's waiting indicator when the caller is a BaseActivity, and
 * each callback hides it again. The activity registers itself with setView on create and clears it
 * on destroy, and updateHeader delivers results only while a view is registered.
 */
package com.baidu.shucheng91.zone.personal;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.shucheng91.R;
import com.baidu.netprotocol.VipChannelBean;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;

public class VipChannelHelper {
    private IView mView;

    private static VipChannelHelper mVipChannelHelper;

    private VipChannelHelper() {
    }

    /**
     * Lazily created, and the second null check inside the lock keeps two threads from both
     * creating an instance.
     */
    public static VipChannelHelper getInstance() {
        if (mVipChannelHelper == null) {
            synchronized (VipChannelHelper.class) {
                if (mVipChannelHelper == null) {
                    mVipChannelHelper = new VipChannelHelper();
                }
            }
        }
        return mVipChannelHelper;
    }

    //获取Vip渠道页数据
    private void getData(Context context, PullCallback pullCallback) {
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            // While a request is already showing the indicator, the new call is dropped entirely
            // and no callback runs.
            if (baseActivity.isWaiting()) {
                return;
            }
            baseActivity.showWaiting(false, 0);
        }
        new NetRequest().request(NetRequest.RequestType.ACT,
                7001,
                UrlBuilder.getVipChannelUrl(),
                ApiResponse.class,
                null,
                null,
                pullCallback, true);
    }

    public void setView(IView mView) {
        this.mView = mView;
    }

    /**
     * 跳转到Vip渠道页面
     */
    public void startVipChannel(Context context) {
        // A null card id means the opened page scrolls nowhere in particular.
        startVipChannel(context, null);
    }

    /**
     * Failures are silent here. Only code 0 with non-empty data that parses to a bean reaches the
     * view.
     */
    public void updateHeader(Context context) {
        getData(context, new PullCallback<ApiResponse>() {
            @Override
            public void onError(int id, int httpCode, NetRequest.ResponseInfo responseInfo) {
                hideWaiting(context);
            }

            @Override
            public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo responseInfo) {
                if (context == null) {
                    return;
                }
                hideWaiting(context);
                if (response.getCode() == 0) {
                    String data = response.getData();
                    if (!TextUtils.isEmpty(data)) {
                        VipChannelBean vipChannelBean = VipChannelBean.getIns(data);
                        if (vipChannelBean != null) {
                            if (mView != null) {
                                mView.onUpdateHeader(vipChannelBean);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The cardId travels on the bean so the opened page can scroll to that card. Every path other
     * than a successful launch ends in an error toast, and code 10002 also opens login first.
     */
    public void startVipChannel(Context context, String cardId) {
        getData(context, new PullCallback<ApiResponse>() {
            @Override
            public void onError(int id, int httpCode, NetRequest.ResponseInfo responseInfo) {
                hideWaiting(context);
                ToastUtil.showToast(R.string.data_exception);
            }

            @Override
            public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo responseInfo) {
                // With a null context the method returns before hiding the indicator or showing
                // anything.
                if (context == null) {
                    return;
                }
                hideWaiting(context);
                if (response.getCode() == 0) {
                    String data = response.getData();
                    if (!TextUtils.isEmpty(data)) {
                        VipChannelBean vipChannelBean = VipChannelBean.getIns(data);
                        if (vipChannelBean != null) {
                            vipChannelBean.setCardId(cardId);
                            VipChannelActivity.start(context, vipChannelBean);
                            return;
                        }
                    }
                } else if (response.getCode() == 10002) {
                    LoginActivity.start(context);
                }
                ToastUtil.showToast(R.string.data_exception);
            }
        });
    }

    /**
     * Contexts that are not a BaseActivity never got an indicator, so there is nothing to hide.
     */
    private void hideWaiting(Context context) {
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            baseActivity.hideWaiting();
        }
    }

    public interface IView {

        void onUpdateHeader(VipChannelBean vipChannelBean);
    }
}
