// Stand-in for the 91pay SDK's obfuscated resource lookup (the same lookup as ResourceHelper).
package com.elvedor.android.util;

import android.content.Context;

public class l {

    public static int a(Context context, String type, String name) {
        return ResourceHelper.getResourceId(context, type, name);
    }
}
