package com.baidu.shucheng91.share.auth;

import android.content.Intent;

/**
 * The share sign-in that waits for a screen's activity result (set while a share platform's
 * sign-in runs, null otherwise).
 */
public class ShareHelper {

    /** Gets the result of the sign-in screen it started. */
    public interface Authorizer {
        void authorizeCallBack(int requestCode, int resultCode, Intent data);
    }

    public static Authorizer authorizer;
}
