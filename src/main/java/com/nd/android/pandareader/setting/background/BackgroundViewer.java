/*
 * Shows a full-screen preview of one background passed in the launching intent under the key
 * bgDrawable, drawn either as an image read from the app's assets or as a solid color, with back
 * and add buttons and an options menu.
 */
package com.nd.android.pandareader.setting.background;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.Window;

import com.baidu.shucheng91.BaseActivity;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.setting.SettingManager;

import java.io.IOException;
import java.io.InputStream;

public class BackgroundViewer extends BaseActivity {
	BackgroundItem background = null;
	SettingManager settings = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		background = (BackgroundItem) this.getIntent().getSerializableExtra(
				"bgDrawable");
		settings = SettingManager.getInstance();
		setContentView(R.layout.color_scheme_viewer_layout);

		Drawable drawable = null;
		// Type 1 means the item's image path names an asset file; any other type is drawn as a
		// flat color.
		if (background.getType() == 1) {
			InputStream is = null;
			try 
			{
			 is = getAssets().open(background.getImagePath());
			
			} 
			catch (IOException e) 
			{ }
			drawable = Drawable.createFromStream(is, background.getImagePath());
			// The stream is closed once the drawable has been decoded; if opening failed, is is
			// still null and the close is skipped.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		} else {
			drawable = new ColorDrawable(background.getColor());
		}
		findViewById(R.id.image_id).setBackgroundDrawable(drawable);
		findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
		findViewById(R.id.add).setOnClickListener(new AddClickListener(this));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflator = getMenuInflater();
		inflator.inflate(R.menu.menu_use_colorscheme, menu);
		return true;
	}

}
