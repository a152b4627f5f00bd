package com.baidu.shucheng91.bookread;

import android.os.Bundle;
import android.view.View;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;

/**
 * The rest reminder that EyestrainReminder opens over the reader once the reading interval has
 * passed; "continue reading" closes it.
 */
public class EyestrainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eyestrain);
        EyestrainReminder.shown = true;
        findViewById(R.id.eyestrain_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        EyestrainReminder.shown = false;
        super.onDestroy();
    }
}
