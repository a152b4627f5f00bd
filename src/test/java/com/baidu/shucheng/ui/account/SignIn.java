package com.baidu.shucheng.ui.account;

import static org.junit.Assert.assertEquals;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

import bookservice.BookServiceRule;
import bookservice.areas.Account;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Test set-up: signs a user in by SMS code through AccountApi, as the login form does, and saves
 * the login the way the form does; waits until the profile has arrived.
 */
public final class SignIn {

    private SignIn() {
    }

    public static UserLoginBean bySmsCode(BookServiceRule service, String phone) {
        return bySmsCode(service, phone, false);
    }

    /** join: a phone with no account yet joins (gets a new account). */
    public static UserLoginBean bySmsCode(BookServiceRule service, String phone, boolean join) {
        NetRequest request = new NetRequest();
        String flag = join ? phone + "&join=1" : phone;
        ApiResponse sent = pull(callback -> AccountApi.sendSmsCode(flag, request, callback));
        assertEquals(0, sent.getCode());
        String code = Account.lastCode(service.service().store(), phone);
        ApiResponse login = pull(callback -> AccountApi.loginBySmsCode(phone, code, "", request, callback));
        assertEquals(0, login.getCode());
        UserLoginBean bean = UserLoginBean.getIns(login.getData());
        AccountManager.saveLoginInfo(bean);
        // the profile of THIS user: an earlier test's user may still be kept until it comes
        BookServiceRule.await(() -> AccountManager.getInstance().getUserInfo() != null
                && bean.getUserId().equals(AccountManager.getInstance().getUserInfo().getUserID()));
        return bean;
    }

    private static ApiResponse pull(java.util.function.Consumer<PullCallback<ApiResponse>> send) {
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        send.accept(new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                answer.set(response);
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                answer.set(new ApiResponse("{\"code\":" + errorCode + "}"));
            }
        });
        BookServiceRule.await(() -> answer.get() != null);
        return answer.get();
    }
}
