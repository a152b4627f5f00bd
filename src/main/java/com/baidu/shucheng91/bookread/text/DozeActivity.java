/*
 * Shows a screen that offers to exempt the app from the system's battery optimizations. onCreate
 * makes this activity the click listener for a close view and two buttons. Each onResume re-reads
 * the exemption state and updates the buttons, so the screen reflects the result after the user
 * comes back from the system request.
 */
package com.baidu.shucheng91.bookread.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.shucheng91.R;
import com.baidu.shucheng.util.SystemUtils;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.util.Utils;

public class DozeActivity extends BaseActivity implements View.OnClickListener {
    private Button mainButton;
    private Button secondButton;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, DozeActivity.class));
    }

    private void initView() {
        // When the app is already exempt, the main button switches to its alternate background,
        // text and colour and the second button is hidden. Otherwise both buttons are shown in the
        // request style.
        if (SystemUtils.isIgnoringBatteryOptimizations()) {
            mainButton.setBackgroundResource(R.drawable.fnotication_open_btn_sort);
            mainButton.setText(R.string.dz);
            mainButton.setTextColor(getResources().getColor(R.color.cn));
            secondButton.setVisibility(View.GONE);
        } else {
            mainButton.setBackgroundResource(R.drawable.fnotication_open_btn);
            mainButton.setText(R.string.rv);
            mainButton.setTextColor(getResources().getColor(R.color.white));
            secondButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // A click is ignored when Utils.isClickAllowed(300) refuses it, which guards against rapid
        // repeat taps.
        if (!Utils.isClickAllowed(300)) {
            return;
        }
        int id = view.getId();
        switch (id) {
            case R.id.mf:
                finish();
                break;
            case R.id.mk:
                // The exemption request exists only from API 23, so on older devices this button
                // does nothing.
                if (Build.VERSION.SDK_INT >= 23) {
                    SystemUtils.requestIgnoreBatteryOptimizations(this);
                }
                break;
            case R.id.ml:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.db);
        findViewById(R.id.mf).setOnClickListener(this);
        mainButton = (Button) findViewById(R.id.mk);
        mainButton.setOnClickListener(this);
        secondButton = (Button) findViewById(R.id.ml);
        secondButton.setOnClickListener(this);
        updateTopView(findViewById(R.id.al));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate picks up a state changed in system settings
        // while this screen was paused.
        initView();
    }
}
