/*
 * A base content activity that reports pause and resume to LifecycleHelper. On each resume it
 * turns on power saving when the content settings select save-power mode, and otherwise it
 * restores the power setting held by SettingManager.
 */
package com.nd.android.pandareader.common.content;

import android.os.Bundle;

import com.baidu.shucheng91.common.content.ContentActivity;

import com.nd.android.pandareader.common.LifecycleHelper;
import com.nd.android.pandareader.setting.SettingManager;
import com.baidu.shucheng91.setting.power.SavePower;

public abstract class ContentViewerActivity extends ContentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		LifecycleHelper.onActivityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		LifecycleHelper.onActivityResumed();
		// 省电模式
		if (this.settingContent.getPowerMode() == SavePower.MODE_SAVE_POWER) {
			SavePower.getInstance().start();
			SavePower.apply(getParentOrSelfActivity());
		} else {
			SavePower.restore(this.getParentOrSelfActivity(), 
					SettingManager.getInstance().getPowerSetting());
		}
	}
	
	@Override
	public void onSkinChanged(boolean isServer) {
		super.onSkinChanged(isServer);
	}
}
