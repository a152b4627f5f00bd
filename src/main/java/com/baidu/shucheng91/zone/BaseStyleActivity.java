/*
 * Base for screens that refresh their content when the signed-in user changes, after a login
 * result, or when another screen sets the refresh flags. onCreate records the current user id and
 * sign-in requirement. onResume compares them with the live values and calls refreshData, which
 * runs the onStateRefresh hook and clears the flags. When the sign-in requirement has flipped,
 * onResume also calls onSignInChanged.
 */
package com.baidu.shucheng91.zone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nd.netprotocol.NdDataHelper;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.share.ShareManager;
import com.baidu.shucheng91.share.auth.ShareHelper;
import com.baidu.shucheng91.util.DisplayUtil;

public class BaseStyleActivity extends SlidingBackActivity {

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
	

	public View getRootView() {
		return null;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadUserState();
		setupViews();
	}

	private void loadUserState() {
		lastUserId = DisplayUtil.getUserId();
		signInRequired = NdDataHelper.needSignIn();
	}

	private void setupViews() {

	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}
	

	protected final boolean shouldRefresh(boolean userChanged) {
		// A refresh happens when the user changed or setRefreshFlags set refreshFlag; reloadFlag
		// is only passed on to the hook.
		return userChanged || refreshFlag;
	}

	public final void setRefreshFlags(boolean checkUser, boolean reload) {
		refreshFlag = checkUser;
		reloadFlag = reload;
	}

	public void onStateRefresh(boolean refreshAll, boolean refreshData,boolean reload) {
	}
	

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 59768:
            	// For request 59768 with a logged-in account, both flags are set so the next
            	// onResume refreshes and reloads; this code is not passed to super.
            	if(AccountManager.isLoggedIn()) {
            		setRefreshFlags(true, true);
            	}
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        // Every result, 59768 included, also reaches the share authorizer when one is set.
        if (ShareHelper.authorizer != null) {
            ShareHelper.authorizer.authorizeCallBack(requestCode, resultCode, data);
        }
    }

	protected final boolean checkUserChanged() {
		String userId = DisplayUtil.getUserId();
		boolean userChanged;
		// Null-safe comparison: null to "a" and "a" to null both count as a change, but null to
		// null does not. The stored id is replaced only on a change.
		if (userId != null) {
			userChanged = !userId.equals(lastUserId);
		} else {
			userChanged = lastUserId != null;
		}
		if (userChanged) {
			lastUserId = userId;
		}
		return userChanged;
	}
	
	public void onSignInChanged() {
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		boolean userChanged = checkUserChanged();
		if (shouldRefresh(userChanged)) {
			refreshData(userChanged);
		}
		// The XOR is true only when the stored and current sign-in requirement differ.
		if (signInRequired ^ NdDataHelper.needSignIn()) {
			signInRequired = NdDataHelper.needSignIn();
			onSignInChanged();
		}
		ShareManager.onActivityResume();
	}
	

	protected final void refreshData(boolean checkUser) {
		onStateRefresh(checkUser, true, reloadFlag);
		// Flags are cleared after the hook returns, so any setRefreshFlags call made inside
		// onStateRefresh is discarded.
		setRefreshFlags(false, false);
		lastUserId = DisplayUtil.getUserId();
	}
	

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private boolean refreshFlag = false;
	private boolean reloadFlag = false;

	private String lastUserId = null;

	private boolean signInRequired = false;

}
