/*
 * Lets the user pick a reading background from a grid and save it to the shared settings. onCreate
 * hides the grid behind a large progress view, wires the page buttons, selection and return
 * listeners, and starts a loader thread. The listener, handler and thread objects each receive
 * this activity and work on its fields. applyBackground reads the chosen entry from the
 * backgrounds array, so that array must be filled before an item can be applied.
 */
package com.nd.android.pandareader.setting.background;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;

import com.baidu.shucheng91.BaseActivity;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.util.AppUtils;
import com.nd.android.pandareader.util.theme.ThemeUtil;

public class BackgroundManager extends BaseActivity {
	BackgroundItem[] backgroundItems = null;
	int page = 1;
	
	Context baseContext = null;
	SettingManager settings = null;
	int index = 0;
	int selectedIndex = -1;
	BackgroundItem[] backgrounds = null;
	/**
	 * Ten density-independent pixels, converted to screen pixels once when the activity is
	 * constructed.
	 */
	int margin = AppUtils.dipToPx(10.0f);
	
	OnItemSelectedListener itemSelectedListener = new GridItemSelectedListener(this);
	
	OnClickListener prevPageListener = new PrevPageClickListener(this);
	
	  OnClickListener nextPageListener = new NextPageClickListener(this);
	  
	  Handler handler = new BackgroundHandler(this);
	  
OnItemClickListener itemClickListener = new GridItemClickListener(this);  

	// Stores the chosen background in the settings and closes the screen.
	static void applyBackground(BackgroundManager manager, int position) {
		BackgroundItem item = manager.backgrounds[position];
		// Type 1 entries carry an image path and are stored as background type 1; every other type
		// is stored as type 2 with the entry's color, so any value but 1 is treated as a color.
		if (item.getType() == 1) {
			manager.settings.setBackgroundType(1);
			manager.settings.setBackgroundImage(item.getImagePath());
		} else {
			manager.settings.setBackgroundType(2);
			manager.settings.setBackgroundColor(item.getColor());
		}
		// Closing the screen right after saving returns the user to the caller with the new
		// setting already stored.
		manager.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		settings = SettingManager.getInstance();
		baseContext = this.getBaseContext();
		this.setContentView(R.layout.colorscheme_layout);
		// The grid stays hidden and the progress view shown until loading ends; the loader thread
		// is started last, after all listeners are attached.
		findViewById(R.id.colorscheme_grid).setVisibility(View.GONE);
		findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
		
		findViewById(R.id.prev_page).setOnClickListener(prevPageListener);
		findViewById(R.id.next_page).setOnClickListener(nextPageListener);
		
		GridView gridView = (GridView)findViewById(R.id.colorscheme_grid);
		gridView.setOnItemSelectedListener(itemSelectedListener);
		findViewById(R.id.return_button).setOnClickListener(new ReturnClickListener(this));
		Thread workingThread = new BackgroundLoadThread(this);
		workingThread.start();
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSkinChanged(boolean forceChange) {
		super.onSkinChanged(forceChange);
		findViewById(R.id.colorscheme_layout)
				.setBackgroundColor(ThemeUtil.getColor("list_background"));

		findViewById(R.id.layout_bottom).setBackgroundDrawable(ThemeUtil.getDrawable("default_title"));
		findViewById(R.id.return_button).setBackgroundDrawable(ThemeUtil.getDrawable("default_button_back_selector"));
	}
	
}
