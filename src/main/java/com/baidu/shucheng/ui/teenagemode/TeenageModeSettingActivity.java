/*
 * Hosts the youth mode status screen in a container, with a back button that closes the activity.
 * When the status fragment asks for a password, this activity opens the password activity and
 * finishes itself, so going back does not return here.
 */
package com.baidu.shucheng.ui.teenagemode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;

public class TeenageModeSettingActivity extends SlidingBackActivity implements TeenageModeStatusFragment.OnPasswordRequestListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, TeenageModeSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_container);
        updateTopView(findViewById(R.id.top_view));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // On recreation the fragment manager restores the earlier status fragment, so nothing more
        // is added.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        TeenageModeStatusFragment fragment = TeenageModeStatusFragment.newInstance();
        FragmentTransaction transaction = manager.beginTransaction();
        // Adds the status fragment on first creation; a restored one is kept as is.
        transaction.add(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onPasswordRequested(boolean isOpen) {
        TeenageModePasswordActivity.start(this);
        finish();
    }
}
