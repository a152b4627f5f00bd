/*
 * Shows a small popup where the user types a number and returns it through FloatValueListener. A
 * TextWatcher trims the text as it is typed, and the OK button parses it, passes it to the
 * listener and dismisses. showWithValue opens the popup with the current value as a hint and
 * raises the soft keyboard, which onDismissMenu hides again.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;

import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.menu.AbsPopupMenu;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

import java.text.DecimalFormat;

public class FloatInputPopupMenu extends AbsPopupMenu {
    private Activity activity;
    private EditText inputField;

    public interface FloatValueListener {
        void onValueSet(float value);
    }

    /**
     * The second super argument is true when the reader status bar is hidden; the listener is
     * called only from the OK handler.
     */
    public FloatInputPopupMenu(Activity context, final FloatValueListener listener) {
        super(context, !ReaderSettings.isStatusBarVisible());
        this.activity = context;
        setContentLayout(R.layout.menu_float_input);

        findView(R.id.float_input_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FloatInputPopupMenu.this.dismiss();
            }
        });

        inputField = (EditText) findView(R.id.float_input_value);
        inputField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each pass removes at most one trailing character, and editing the Editable here
            // makes the watcher run again, so over-long text shrinks until it fits. Unparseable
            // text such as "." or "-" is left alone.
            public void afterTextChanged(Editable s) {
                float inputFloat;
                if (s.length() == 0) {
                    return;
                }

                try {
                    inputFloat = Float.valueOf(s.toString()).floatValue();
                } catch (Exception e) {
                    return;
                }

                // Drop the last character when the value exceeds 100, five characters or two decimals.
                String txtStr = s.toString();
                // "101" exceeds 100 and becomes "10"; "1.234" has three digits after the point (5
                // - 1 = 4 > 3) and becomes "1.23".
                if (inputFloat > 100.0f || s.length() > 5 || (txtStr.contains(".") && txtStr.length() - txtStr.indexOf(".") > 3)) {
                    s.delete(s.length() - 1, s.length());
                }
            }
        });

        findView(R.id.float_input_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String numberString = inputField.getText().toString();
                if (!TextUtils.isEmpty(numberString)) {
                    // The field is cleared before parsing, so on a parse failure the toast shows,
                    // the popup stays open and the text is gone; empty text only dismisses.
                    inputField.setText("");

                    try {
                        float number = Float.parseFloat(numberString);
                        listener.onValueSet(number);
                    } catch (NumberFormatException e) {
                        ToastUtil.showToast(R.string.float_input_invalid);
                        return;
                    }
                }
                FloatInputPopupMenu.this.dismiss();
            }
        });
    }

    public void bindNavigator(PageNavigator pageNavigator) {
    }

    public void showWithValue(float value) {
        super.show();
        // The hint always shows two decimals, e.g. 3.5 as "3.50"; it is not real text, so OK on an
        // untouched field only dismisses.
        DecimalFormat df  = new DecimalFormat("###0.00");
        inputField.setHint(df.format(value));
        this.inputField.setSelection(inputField.length());
        Utils.showSoftInput(inputField, 10L);
    }

    protected void onShowMenu() {}

    protected void onDismissMenu() {
        Utils.hideSoftInput(inputField);
    }

    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    public void onActionModeStarted(ActionMode mode) {
    }

    public void onActionModeFinished(ActionMode mode) {
    }
}
