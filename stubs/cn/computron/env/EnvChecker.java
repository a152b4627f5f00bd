// Stand-in for the analytics SDK's environment check (test/debug environment of the app).
package cn.computron.env;

import android.content.Context;

/** The app never runs in the SDK's test environment here. */
public class EnvChecker {

    public static boolean check(Context context) {
        return false;
    }
}
