/*
 * Shows a modal prompt with a message and an editable text field. show stores the message, initial
 * text, callback and validator before building the content view, then shows the dialog and moves
 * focus to OK. OK passes the text through the optional validator: rejected text keeps the dialog
 * open with no callback, accepted text dismisses it and is delivered. Cancel dismisses and
 * delivers null.
 */
package com.baidu.shucheng91.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.nd.android.pandareaderlib.parser.ndb.ResultCallback;

public class PromptDialog extends AlertDialog implements View.OnClickListener {

    private EditText inputView;
    private ResultCallback<String> callback;
    private String message;
    private String initValue;
    private TextView msgView;
    private Validator validator;

    public PromptDialog(Context context) {
        super(context);
    }

    private View getView() {
        // Inflates into a fresh FrameLayout that it attaches to, so the returned view is that
        // wrapper; message and initValue must already be set, as show does.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_prompt, new FrameLayout(getContext()), true);
        msgView = (TextView) view.findViewById(R.id.message);
        inputView = (EditText) view.findViewById(R.id.file_search_input);
        view.findViewById(R.id.prompt_ok).setOnClickListener(this);
        view.findViewById(R.id.prompt_cancel).setOnClickListener(this);
        msgView.setText(message);
        inputView.setText(initValue);
        return view;
    }

    public static void show(Context context, String title, String message, String initValue, final ResultCallback<String> callback, Validator validator) {
        PromptDialog dialog = new PromptDialog(context);
        dialog.setTitle(title);
        dialog.message = message;
        dialog.initValue = initValue;
        dialog.callback = callback;
        dialog.validator = validator;
        View view = dialog.getView();
        dialog.setView(view);
        dialog.show();
        // Focus moves to OK only after show, once the content view is in the dialog.
        Button button = (Button) view.findViewById(R.id.prompt_ok);
        if (button != null) {
            button.requestFocus();
            button.requestFocusFromTouch();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel reports null to the callback, which lets callers tell it from an empty entry.
            case R.id.prompt_cancel:
                dismiss();
                if (callback != null) {
                    callback.onResult(null);
                }
                break;
            case R.id.prompt_ok:
                String value = inputView.getText().toString();
                // A rejected value returns before dismiss, so the user can correct the text in
                // place.
                if (validator != null && !validator.validate(value)) {
                    return;
                }
                dismiss();
                if (callback != null) {
                    callback.onResult(value);
                }
                break;
        }
    }

    /**
     * Decides whether the entered text may close the dialog through OK.
     */
    public interface Validator {
        boolean validate(String value);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
