package com.baidu.shucheng.ui.account;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/**
 * The account requests of the login forms, sent through the form's NetRequest; each answer is the
 * book service's envelope.
 */
class AccountApi {

    /** Sends an SMS code; flag is the phone number, optionally followed by "&" and the join flag. */
    static void sendSmsCode(String flag, NetRequest netRequest, PullCallback<ApiResponse> callback) {
        netRequest.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getSendSmsCodeUrl(flag),
                ApiResponse.class, null, null, callback, true);
    }

    /** Asks whether this kind of login needs an image captcha now (code 0 yes, 10000 no). */
    static void checkCaptchaRequired(String loginType, NetRequest netRequest, PullCallback<ApiResponse> callback) {
        netRequest.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getCaptchaStatusUrl(loginType),
                ApiResponse.class, null, null, callback, true);
    }

    static void loginByPassword(String phone, String password, String captcha, NetRequest netRequest,
                                PullCallback<ApiResponse> callback) {
        netRequest.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getPasswordLoginUrl(phone, password, captcha),
                ApiResponse.class, null, null, callback, true);
    }

    static void loginBySmsCode(String phone, String code, String captcha, NetRequest netRequest,
                               PullCallback<ApiResponse> callback) {
        netRequest.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getSmsLoginUrl(phone, code, captcha),
                ApiResponse.class, null, null, callback, true);
    }
}
