// Stand-in for the jiguang verification SDK (one-key carrier login), which is not served.
// Login and pre-login answer "failed" unless a test's own call sets the next result.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {

    /** The SDK's "no login": the carrier did not hand out a token. */
    public static final int CODE_LOGIN_FAILED = 6001;

    private static int nextCode = CODE_LOGIN_FAILED;
    private static String nextToken;

    /** Sets the answer of the next loginAuth (6000 with a token is a login). */
    public static void setNextLoginResult(int code, String token) {
        nextCode = code;
        nextToken = token;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        int code = nextCode;
        String token = nextToken;
        nextCode = CODE_LOGIN_FAILED;
        nextToken = null;
        if (listener != null) {
            listener.onResult(code, token, null);
        }
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        if (listener != null) {
            listener.onResult(7001, null);
        }
    }

    public static void dismissLoginAuthActivity() {
    }
}
