/*
 * Starts an ACTION_VIEW intent for a tel: uri built from the action's url. Returns 0 once it is
 * started. A null context, a null action, an empty url or any exception during launch gives -1.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

public class CallPhoneNdAction extends ActionType {
    @Override
    protected int execute(NdAction action, NdActionHandler handler, boolean fromNewBookShop) {
        return execute(null, action, handler);
    }

    @Override
    protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        try {
            if (getContext() != null && action != null && !TextUtils.isEmpty(action.getUrl())) {
                // The url is appended as is; for example, url 12345 becomes tel:12345.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + action.getUrl()));
                getContext().startActivity(intent);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }
}
