/*
 * Shows a full-screen guide layout whose start button closes it without a transition animation.
 * onCreate reads the "tutorials" intent extra into tutorialState, and onKeyDown swallows the back
 * key while that value still equals the default, so back does not close the guide. onPause
 * releases the GuideHelper singleton each time the activity pauses.
 */
package com.nd.android.pandareader.common.guide;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.shucheng91.BaseActivity;
import com.nd.android.pandareader.R;

/**
 * 引导页Activity
 * 
 */
public class ShelfGuideActivity extends BaseActivity {
	
	//界面状态
	private int tutorialState = -11589888;

	@Override
	public void finish() {
		super.finish();
		//去掉切换动画
		overridePendingTransition(R.anim.none, R.anim.none);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.layout_guide);
		
		// If the intent has no "tutorials" extra, the default is kept and the back key stays
		// blocked.
		tutorialState = getIntent().getIntExtra("tutorials", -11589888);
		
		View startBtn = findViewById(R.id.start);
		startBtn.setOnClickListener(startClickListener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK){
			
			//默认状态下屏蔽返回键
			if (tutorialState == -11589888){
				// Returning true consumes the event, so super never sees back and the activity
				// stays open.
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, whether or not the guide is finishing.
		GuideHelper.getInstance().release();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	//开始点击事件
	private View.OnClickListener startClickListener = new StartClickListener(this);

	/* (non-Javadoc)
	 * @see com.nd.android.pandareader.BaseActivity#onSkinChanged(boolean)
	 */
	@Override
	public void onSkinChanged(boolean isChange) {
		super.onSkinChanged(isChange);
	}

	/**
	 * The start button closes the guide.
	 */
	static class StartClickListener implements View.OnClickListener {
		private final ShelfGuideActivity activity;

		StartClickListener(ShelfGuideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Calls the overridden finish, so closing through this button also skips the
			// animation.
			activity.finish();
		}
	}
}
