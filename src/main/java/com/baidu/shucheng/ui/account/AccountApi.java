package com.baidu.shucheng.ui.account;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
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

    // The older login forms (BaseFragmentLogin, FragmentSmsLogin) send the same requests through a
    // DataPullover and read the answer as a LoginResponse.

    static void sendSmsCode(String flag, DataPullover pullover, ActionCallback<LoginResponse> callback) {
        pullover.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getSendSmsCodeUrl(flag),
                LoginResponse.class, null, null, callback, true);
    }

    static void requestVerifyCodeState(String loginType, DataPullover pullover, ActionCallback<LoginResponse> callback) {
        pullover.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getCaptchaStatusUrl(loginType),
                LoginResponse.class, null, null, callback, true);
    }

    static void loginByPassword(String phone, String password, String captcha, DataPullover pullover,
                                ActionCallback<LoginResponse> callback) {
        pullover.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getPasswordLoginUrl(phone, password, captcha),
                LoginResponse.class, null, null, callback, true);
    }

    static void loginBySms(String phone, String code, String captcha, DataPullover pullover,
                           ActionCallback<LoginResponse> callback) {
        pullover.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getSmsLoginUrl(phone, code, captcha),
                LoginResponse.class, null, null, callback, true);
    }
}
