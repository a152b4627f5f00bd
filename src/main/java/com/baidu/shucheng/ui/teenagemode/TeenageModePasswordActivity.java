/*
 * Hosts the password steps of youth mode in a single container. start chooses a page type from the
 * account's youth mode value. onCreate reads that type, lets saved state override it, and adds a
 * TeenagePasswordFragment only on first creation. onPasswordVerified advances the step and passes
 * the verified password to the next fragment. onClose switches to page type 3, and
 * onPasswordChanged resets to page type 2. Back presses on a page type 3 fragment return to page
 * type 2 instead of leaving.
 */
package com.baidu.shucheng.ui.teenagemode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.baidu.shucheng91.R;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.SlidingBackActivity;

public class TeenageModePasswordActivity extends SlidingBackActivity implements TeenagePasswordFragment.OnPasswordActionListener {

    /**
     * pageType and step are the arguments for the next fragment created. Both are saved and
     * restored across recreation.
     */
    private int pageType = 2;
    private int step = 1;

    private void readPageType() {
        // Falls back to page type 2 when the extra is missing.
        pageType = getIntent().getIntExtra("page_type", 2);
    }

    private void addFragment() {
        FragmentManager manager = getSupportFragmentManager();
        TeenagePasswordFragment fragment = TeenagePasswordFragment.newInstance(pageType, step, "");
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.container, fragment).commitAllowingStateLoss();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, TeenageModePasswordActivity.class);
        int youngModel = AccountManager.getInstance().getAccountInfo().getYoungModel();
        // Maps the account's youth mode state to the password page type.
        switch (youngModel) {
            // For example, a value of 0 or 1 gives page type 2, a value of 2 gives 1, and any
            // other value gives 0.
            case 0:
                intent.putExtra("page_type", 2);
                break;

            case 1:
                intent.putExtra("page_type", 2);
                break;
            case 2:
                intent.putExtra("page_type", 1);
                break;
            default:
                intent.putExtra("page_type", 0);
                break;
        }
        context.startActivity(intent);
    }

    @Override
    public void onClose() {
        // Restarts at step 1 of page type 3, replacing the current fragment.
        pageType = 3;
        step = 1;
        FragmentManager manager = getSupportFragmentManager();
        TeenagePasswordFragment fragment = TeenagePasswordFragment.newInstance(pageType, step, "");
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onPasswordChanged() {
        // Restarts at step 1 of page type 2. The back button and back key also call this when
        // leaving page type 3.
        pageType = 2;
        step = 1;
        FragmentManager manager = getSupportFragmentManager();
        TeenagePasswordFragment fragment = TeenagePasswordFragment.newInstance(pageType, step, "");
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // The page type is read from the shown fragment rather than from the pageType field.
        if (fragment instanceof TeenagePasswordFragment && ((TeenagePasswordFragment) fragment).getPageType() == 3) {
            onPasswordChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_container);
        readPageType();
        if (savedInstanceState != null) {
            // Saved values win over the intent extra, so a recreated activity keeps the step it
            // reached.
            pageType = savedInstanceState.getInt("page_type", pageType);
            step = savedInstanceState.getInt("step", step);
        }
        updateTopView(findViewById(R.id.top_view));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment instanceof TeenagePasswordFragment && ((TeenagePasswordFragment) fragment).getPageType() == 3) {
                    onPasswordChanged();
                } else {
                    finish();
                }
            }
        });
        overridePendingTransition(0, 0);
        // After recreation the fragment manager restores the existing fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState == null) {
            addFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page_type", pageType);
        outState.putInt("step", step);
    }

    @Override
    public void onPasswordVerified(String password) {
        // For example, a verification at step 1 builds the step-2 fragment and hands it the
        // verified password.
        step++;
        FragmentManager manager = getSupportFragmentManager();
        TeenagePasswordFragment fragment = TeenagePasswordFragment.newInstance(pageType, step, password);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.right_out, R.anim.left_in);
        transaction.replace(R.id.container, fragment).commitAllowingStateLoss();
    }
}
