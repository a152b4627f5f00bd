// Stand-in for the 91pay SDK's obfuscated toast helper: shows the string resource.
package com.elvedor.android.util;

import android.widget.Toast;

import com.baidu.shucheng91.ApplicationInit;

public class bc {

    public static void a(int resId) {
        Toast.makeText(ApplicationInit.baseContext, resId, Toast.LENGTH_SHORT).show();
    }
}
