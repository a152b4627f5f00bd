package com.baidu.shucheng91.share;

import android.app.Dialog;
import android.content.Context;

public class ShareDialog extends Dialog {

    /**
     * Themed dialog whose content layout is fixed at construction.
     */
    public ShareDialog(Context context, int theme){
        super(context, theme);
        this.setContentView(2131428106);
    }

}
