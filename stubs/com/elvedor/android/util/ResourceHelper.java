// Stand-in for the 91pay SDK's resource lookup: the SDK screens find their resources by name
// ("i91pay_..."), which the app's resource table holds.
package com.elvedor.android.util;

import android.content.Context;

public class ResourceHelper {

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
