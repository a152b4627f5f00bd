/*
 * Shows four push-notification switches and a login hint, and is the view that
 * PushSettingPresenter drives. A tap on a row flips that row's switch first and then asks the
 * presenter to sync, so the presenter reads the new states through the getters. Each resume asks
 * the presenter to refresh, and it can push states and the login state back through the setters.
 * The presenter is created in onCreate after every view is found, and setPresenter may replace it
 * later.
 */
package com.baidu.shucheng91.setting.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.setting.push.contract.PushPresenter;
import com.baidu.shucheng91.setting.push.contract.PushSettingView;
import com.baidu.shucheng91.setting.push.notify.PushSettingPresenter;

/**
 * The push settings screen: four switches that PushSettingPresenter keeps in step with the
 * server. A tap on a row flips its switch and sends the new state.
 */
public class SettingPushNotifyActivity extends SlidingBackActivity implements PushSettingView {
    /**
     * Holds the concrete type because onClick and onResume call syncSettings and refresh, which
     * the PushPresenter contract does not declare.
     */
    private PushSettingPresenter presenter;
    private CheckBox bookUpdateCheck;
    private CheckBox notDisturbCheck;
    private CheckBox welfareCheck;
    private CheckBox activityCheck;
    private View loginHint;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingPushNotifyActivity.class));
    }

    /**
     * A single listener serves the back button and all four rows, and it tells them apart by view
     * id.
     */
    private final View.OnClickListener rowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back_button) {
                finish();
                return;
            }
            // Any id other than back and the first three rows falls through to the activity
            // switch, so a new clickable row wired to this listener needs its own branch here.
            CheckBox check = id == R.id.push_book_update_layout ? bookUpdateCheck
                    : id == R.id.push_not_disturb_layout ? notDisturbCheck
                    : id == R.id.push_welfare_layout ? welfareCheck : activityCheck;
            // The switch is flipped before the sync so that the presenter reads the new state when
            // it queries the view.
            check.setChecked(!check.isChecked());
            presenter.syncSettings(SettingPushNotifyActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_push_notify);
        bookUpdateCheck = findViewById(R.id.push_book_update_check);
        notDisturbCheck = findViewById(R.id.push_not_disturb_check);
        welfareCheck = findViewById(R.id.push_welfare_check);
        activityCheck = findViewById(R.id.push_activity_check);
        loginHint = findViewById(R.id.push_login_hint);
        findViewById(R.id.back_button).setOnClickListener(rowListener);
        findViewById(R.id.push_book_update_layout).setOnClickListener(rowListener);
        findViewById(R.id.push_not_disturb_layout).setOnClickListener(rowListener);
        findViewById(R.id.push_welfare_layout).setOnClickListener(rowListener);
        findViewById(R.id.push_activity_layout).setOnClickListener(rowListener);
        // Created last, once every switch and the login hint are found, so any call it makes back
        // into the setters finds its view.
        presenter = new PushSettingPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked on every resume, not only on first creation, so coming back to the screen has the
        // presenter refresh the switches again.
        presenter.refresh(this);
    }

    @Override
    public void setPresenter(PushPresenter presenter) {
        // The cast means only a PushSettingPresenter may be passed; any other PushPresenter throws
        // ClassCastException here.
        this.presenter = (PushSettingPresenter) presenter;
    }

    @Override
    public void setBookUpdateChecked(boolean checked) {
        bookUpdateCheck.setChecked(checked);
    }

    @Override
    public void setNotDisturbChecked(boolean checked) {
        notDisturbCheck.setChecked(checked);
    }

    @Override
    public void setWelfareChecked(boolean checked) {
        welfareCheck.setChecked(checked);
    }

    @Override
    public void setActivityChecked(boolean checked) {
        activityCheck.setChecked(checked);
    }

    @Override
    public boolean isBookUpdateChecked() {
        return bookUpdateCheck.isChecked();
    }

    @Override
    public boolean isNotDisturbChecked() {
        return notDisturbCheck.isChecked();
    }

    @Override
    public boolean isWelfareChecked() {
        return welfareCheck.isChecked();
    }

    @Override
    public boolean isActivityChecked() {
        return activityCheck.isChecked();
    }

    @Override
    public void setLoginState(boolean loggedIn) {
        // The login hint shows only while the user is signed out.
        loginHint.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showWaiting() {
        // Passes 0 to the base screen's showWaiting(int). hideWaiting, also part of the view, is
        // inherited rather than written here.
        showWaiting(0);
    }
}
