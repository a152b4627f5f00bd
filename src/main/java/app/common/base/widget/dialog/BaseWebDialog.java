package app.common.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;

/** The base of the web page dialogs: a dialog in the theme its subclass names. */
public class BaseWebDialog extends Dialog {

    public BaseWebDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
