// Stand-in for the 91pay SDK's screen base (com.elvedor.android.app.BaseActivity): the SDK is not
// served. Only what the SDK screens in the tree call: the quit flag, the title bar and the wait cursor.
package com.elvedor.android.app;

import android.app.Activity;

public class BaseActivity extends Activity {

    /** Set when the whole chain of pay pages should close ("needQuitOrNot" result extra). */
    protected boolean needQuit = false;

    private CharSequence titleText;

    protected void setTitleText(CharSequence text) {
        titleText = text;
    }

    /** Shows the title text in the window's title. */
    protected void applyTitleBar() {
        if (titleText != null) {
            setTitle(titleText);
        }
    }

    /** Sets the page's result before it closes; the base sets none. */
    protected void finishWithResult() {
    }

    /** The SDK's global wait cursor; no cursor is shown here. */
    public static void hideWaitCursor() {
    }
}
