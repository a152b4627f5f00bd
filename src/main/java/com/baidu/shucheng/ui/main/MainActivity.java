package com.baidu.shucheng.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.baidu.shucheng.ui.bookshelf.gift.GiftDialogManager;
import com.baidu.shucheng.ui.bookshelf.gift.PrivacyDialogHelper;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.share.ShareDialog2;

/**
 * The launcher screen: it holds the HomeFragment with the app's tabs.
 */
public class MainActivity extends BaseActivity {

    private ShareDialog2 shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Privacy consent comes first: the SDKs start only when the reader agrees. When it is done
        // the shelf's new-user gifts follow (their dialogs and gift button sit on this screen), once
        // the shelf's views are laid out (stored consent answers here in onCreate, before them).
        new PrivacyDialogHelper(this, false, 0, null).checkPrivacy(shown -> {
            if (!shown) {
                // consent was stored on an earlier start (the dialog starts them when agreed)
                ApplicationInit.initSDK();
                ApplicationInit.initGuangSuSDK();
            }
            getWindow().getDecorView().post(() -> GiftDialogManager.attach(this, shown).setCallback(null));
        });
    }

    /** The share dialog open over this screen hears the share apps' results. */
    public void setShareDialog(ShareDialog2 shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    HomeFragment getHomeFragment() {
        return (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.home_fragment);
    }

    /** Closes the screens above this one and shows the first tab. */
    public void backToHome() {
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        HomeFragment home = getHomeFragment();
        if (home != null) {
            home.showTab(0);
        }
    }

    /** The shelf tab has shown its books: the start's waiting ends. */
    public void onShelfReady() {
        hideWaiting();
    }

    /** True when Back would leave the app rather than close something inside it. */
    public boolean canFinish() {
        return getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        HomeFragment home = getHomeFragment();
        if (home != null && home.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
