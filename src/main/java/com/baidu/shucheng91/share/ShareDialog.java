/*
 * A dialog that shows the share message layout using the theme the caller passes in.
 */
package com.baidu.shucheng91.share;

import android.app.Dialog;
import android.content.Context;
import com.nd.android.pandareader.R;

public class ShareDialog extends Dialog {

    public ShareDialog(Context context, int theme){
        super(context, theme);
        this.setContentView(R.layout.dialog_share_message);
    }

}
