/*
 * Shows a download confirmation screen for the item passed in the launching intent, with no enter
 * or exit animation. onCreate reads the download data, then fills the info text and wires the two
 * buttons to listeners built around this activity. onStart posts a delayed message to a handler
 * that also holds this activity.
 */
package com.baidu.shucheng91.download;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.browser.helper.BrowserHelper;

public class DownloadDialogActivity extends BaseActivity {

	/**
	 * Read from the intent extra "code_download_data" and null when that extra is absent, in which
	 * case initViews shows an error text and a toast instead of the name and size.
	 */
	DownloadData downloadData;
	BaseActivity activity;
	BrowserHelper browserHelper;
	
	private TextView infoView;
	
	Button leftButton;
	private Button rightButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newdownload_dialog_layout);
		// initData must run first, because initViews reads downloadData to choose between the info
		// text and the error.
		initData();
		initViews();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The message is sent 200 ms after each start, and onStart runs again whenever the
		// activity comes back to the foreground.
		dialogHandler.sendEmptyMessageDelayed(DOWNLOAD_GET_ENGINE_TYPE, MIN_ENGINE_TIME);
	}
	
	/**
	 * Field initializers run before onCreate, so the handler and both click listeners exist before
	 * initViews or onStart use them.
	 */
	private Handler dialogHandler = new DownloadHandler(this); 
	
	private static final int DOWNLOAD_GET_ENGINE_TYPE=1000;
	
	private static final long MIN_ENGINE_TIME=200;
	
	@Override
	protected void enterAnimation(){
		//要想实现无动画效果那么就把各个动画设置成0即可
		overridePendingTransition(0, 0);
	}
	@Override
	protected void exitAnimation(){
		overridePendingTransition(0, 0);
	}
	
	private void initViews() {
		
		infoView=(TextView) findViewById(R.id.newdownload_dialog_info);
		if(downloadData!=null)
		infoView.setText(FormatUtils.formatDownloadInfo(downloadData.getName(), downloadData.getSize()));
		else {
			infoView.setText(R.string.browser_novel_info_error);
			Toast.makeText(this, R.string.browser_novel_info_error, Toast.LENGTH_SHORT).show();
		}
		
		leftButton=(Button) findViewById(R.id.download_left_Button);
		leftButton.setOnClickListener(leftClickListener);
		rightButton=(Button) findViewById(R.id.download_right_Button);
		rightButton.setOnClickListener(rightClickListener);
	}
	
	private View.OnClickListener leftClickListener=new LeftClickListener(this);
	
	private View.OnClickListener rightClickListener=new RightClickListener(this);
	
	
	private void initData() {
		activity=DownloadDialogActivity.this;
		downloadData=getIntent().getParcelableExtra("code_download_data");
		browserHelper = BrowserHelper.getInstance(activity);
	}

}
