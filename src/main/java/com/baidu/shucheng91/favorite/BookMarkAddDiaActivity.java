/*
 * Dialog-style activity for entering a bookmark summary. onCreate fills the text box from the
 * defaultSummary extra and wires the buttons. Confirm returns the text under result code 1101,
 * while cancel returns 1684 with no data. onStart asks the handler to focus OK after 200 ms, and
 * window transitions are disabled in both directions.
 */
package com.baidu.shucheng91.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;

/**
 * 添加书签
 */
public class BookMarkAddDiaActivity extends BaseActivity {

    /**
     * Message 1000 moves focus to OK, using requestFocusFromTouch as well so the button also takes
     * focus in touch mode.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1000: {
                    Button ok = (Button) findViewById(R.id.bookmark_add_dialog_ok);
                    if (ok != null) {
                        ok.requestFocus();
                        ok.requestFocusFromTouch();
                    }
                }
                break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    View.OnClickListener confirmListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The launching intent is reused as result data, so its original extras go back along
            // with the summary.
            Intent intent = getIntent();
            EditText summary = (EditText) findViewById(R.id.bookmark_add_dialog_summary);
            String str = summary.getText().toString();

            //replace回车
            str = str.replace('\n', ' ');

            // Newlines were already replaced by spaces, e.g. "a\nb" is returned as "a b".
            intent.putExtra("summary", str);
            setResult(1101, intent);
            finish();

        }
    };

    @Override
    protected void enterAnimation() {
        overridePendingTransition(0, 0);
    }

    @Override
    protected void exitAnimation() {
        overridePendingTransition(0, 0);
    }

    View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            setResult(1684);
            finish();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bookmark_add);

        // Extras must be present: they are dereferenced below without a null check.
        Bundle extras = getIntent().getExtras();

        EditText summary = (EditText) findViewById(R.id.bookmark_add_dialog_summary);
        setTitle(R.string.bookmark_add_title);
        Button ok = (Button) findViewById(R.id.bookmark_add_dialog_ok);
        ok.setText(R.string.common_btn_confirm);
        Button cancel = (Button) findViewById(R.id.bookmark_add_dialog_cancel);
        cancel.setText(R.string.download_cancel);
        ok.setOnClickListener(confirmListener);
        cancel.setOnClickListener(cancelListener);

        summary.setText(extras.getString("defaultSummary"));
    }

    protected void onStart() {
        super.onStart();
        // The focus request runs 200 ms after start rather than inside onStart.
        handler.sendEmptyMessageDelayed(1000, 200);
    }
}
