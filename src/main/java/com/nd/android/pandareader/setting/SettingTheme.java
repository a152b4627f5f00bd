/*
 * Runs the reader's settings screen for skins and for the day and night colour schemes, with a
 * live text preview and a grid for picking schemes. onCreate binds the views to the shared
 * SettingManager and to small listener and handler classes, each built with a reference to this
 * activity; static helpers such as applySchemeAt and showNewLayout let those classes reach private
 * state. onResume refreshes the labels and the preview, then either starts a wait dialog or stores
 * the current scheme and posts message 0 to handler. initSchemes loads the scheme files and splits
 * them into day and night lists that each leave out the scheme held by the other mode, and those
 * lists feed the grid.
 */
package com.nd.android.pandareader.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.shucheng91.BaseActivity;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.bookread.text.textpanel.TextDemoPanel;
import com.nd.android.pandareader.common.ImageUtils;
import com.baidu.shucheng91.common.Wait;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.util.AppUtils;
import com.nd.android.pandareader.util.scheme.SchemeStorage;
import com.nd.android.pandareader.util.theme.ThemeUtil;
import com.baidu.shucheng91.setting.power.SavePower;
import com.nd.android.pandareaderlib.util.AppLogger;
import com.nd.android.pandareaderlib.util.storage.PathInfo;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;

public class SettingTheme extends BaseActivity
{
	SavePower savePower;

	private CustomDialog dialog;

	/**
	 * Cleared by clearFirstRun.
	 */
	boolean firstRun = true;

	private Resources resources;
	// 皮肤列表
	private Spinner themeSpinner;
	SettingManager themeSettings = null;
	private String[] themeNames = null;
	String[] switchModeNames = null;

	TextView skinChooseLabel; // 选择皮肤的label
	TextView skinChangeModeLabel; // 皮肤切换模式的label
	TextView dayModeLabel; // 日间模式的label
	TextView nightModeLabel; // 夜间模式的label
	private Button skinChooseButton; // 选择皮肤的Button
	Button skinChangeModeButton; // 皮肤切换模式的Button
	Button skinChangeButton;

	final private int defaultMode = 1;
	private Button daymodeButton; // 日间模式的Button
	private Button nightmodeButton; // 夜间模式的Button
	private ToggleButton gravitationSwitch;
	String skinChooseText;
	String skinChangeModeText;
	String dayModeText;
	String nightModeText;

	// 配色的GridView列表
	GridView schemeGrid = null;
	/**
	 * Scheme count set by initSchemes; isExtraItem treats the position just past the day or night
	 * list as an extra, non-scheme grid cell.
	 */
	int schemeCount = 0;

	private File[] schemeFiles = null; // 配色文件数组
	private ColorScheme[] allSchemes = null; // 所有配色数组
	ColorScheme[] daySchemes = null; // 日间模式配色数组
	ColorScheme[] nightSchemes = null; // 夜间模式配色数组
	ColorScheme[] schemes = null; // 从配色文件加载的配色数组

	private ColorScheme[] defaultSchemes = null; // 默认皮肤方案

	private Drawable[] schemeDrawables = null; // 所有配色的背景图
	Drawable[] dayDrawables = null; // 日间模式配色的背景图
	Drawable[] nightDrawables = null; // 夜间模式配色的背景图

	SchemeGridAdapter schemeAdapter = null;

	/**
	 * Copied from the settings in onResume; it chooses the day or night values in the preview, the
	 * title and applySchemeAt.
	 */
	boolean dayMode = true;

	private TextDemoPanel demoPanel = null;

	private Button backButton = null;

	/**
	 * True while the scheme grid layout is showing; the back key and onPause use it to return to
	 * the original layout.
	 */
	private boolean showingNewLayout = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		savePower = SavePower.getInstance();
		resources = getResources();
		setContentView(R.layout.theme_layout);
		themeSettings = SettingManager.getInstance();
		schemeGrid = (GridView) findViewById(R.id.scheme);

		skinChangeModeText = resources.getString(R.string.set_label_gravitationSkinChangeMode);

		skinChooseText = resources.getString(R.string.set_label_gravitationSkinChoose);

		dayModeText = resources.getString(R.string.day_mode);

		nightModeText = resources.getString(R.string.night_mode);

		themeSpinner = (Spinner) findViewById(R.id.spinner_theme);

		// The array is sized from the skin count and filled in place; the same array feeds both
		// the spinner and the chooser in dialog 0.
		themeNames = new String[ThemeUtil.getSkinCount()];

		ThemeUtil.getSkinNames().toArray(themeNames);

		// Index order matters: onResume indexes this array with getSkinSwitchMode, so 0 is random
		// switching and 1 is in order.
		switchModeNames = new String[2];

		switchModeNames[0] = resources.getString(R.string.skinswitch_random);

		switchModeNames[1] = resources.getString(R.string.skinswitch_order);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				themeNames);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		themeSpinner.setAdapter(adapter);

		themeSpinner.setOnItemSelectedListener(themeSpinnerListener);

		selectSwitchModeSpinner = (Spinner) findViewById(R.id.setting_spinner_selectSwitchMode);

		ArrayAdapter<CharSequence> switchModeSpinnerAdapter = ArrayAdapter.createFromResource(this,
				R.array.setting_array_skinSwitchMode, android.R.layout.simple_spinner_item);

		switchModeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		selectSwitchModeSpinner.setAdapter(switchModeSpinnerAdapter);

		// The switch mode can only be chosen while the gravity skin switch is on.
		selectSwitchModeSpinner.setEnabled(themeSettings.isGravitySwitchEnabled());

		selectSwitchModeSpinner.setSelection(themeSettings.getSkinSwitchMode());

		selectSwitchModeSpinner.setOnItemSelectedListener(switchModeListener);

		gravitationSwitch = (ToggleButton) findViewById(R.id.setting_checkBox_gravitationSwitch);

		gravitationSwitch.setChecked(themeSettings.isGravitySwitchEnabled());

		gravitationSwitch.setOnCheckedChangeListener(gravitationSwitchListener);

		demoPanel = (TextDemoPanel) findViewById(R.id.textDemoPanel);
		demoPanel.setPadding(5, 20, 5, 0);

		// 设置按钮
		backButton = (Button) findViewById(R.id.daynight_button_back);
		// The layout may lack a back button, so it is null-checked here and again in
		// setDaymodeButtonsClickable.
		if (backButton != null) {
			backButton.setOnClickListener(new BackButtonClickListener(this));
		}

		skinChooseLabel = (TextView) findViewById(R.id.skin_choose_label);
		skinChangeModeLabel = (TextView) findViewById(R.id.skin_changemode_label);
		dayModeLabel = (TextView) findViewById(R.id.daymode_label);
		nightModeLabel = (TextView) findViewById(R.id.nightmode_label);

		skinChooseButton = (Button) findViewById(R.id.button_skin_choose);
		skinChangeModeButton = (Button) findViewById(R.id.button_skin_changemode);
		daymodeButton = (Button) findViewById(R.id.button_daymode);
		nightmodeButton = (Button) findViewById(R.id.button_nightmode);

		skinChooseButton.setOnClickListener(buttonClickListener);
		skinChangeModeButton.setOnClickListener(buttonClickListener);
		daymodeButton.setOnClickListener(buttonClickListener);
		nightmodeButton.setOnClickListener(buttonClickListener);

		// Each row and its button share one listener, so tapping the row acts like tapping the
		// button.
		findViewById(R.id.layout_skin).setOnClickListener(buttonClickListener);
		findViewById(R.id.layout_switch_type).setOnClickListener(buttonClickListener);

		findViewById(R.id.layout_daymode).setOnClickListener(buttonClickListener);
		findViewById(R.id.layout_nightmode).setOnClickListener(buttonClickListener);

		findViewById(R.id.layout_daymode).setOnClickListener(buttonClickListener);
		findViewById(R.id.layout_nightmode).setOnClickListener(buttonClickListener);

		skinChangeButton = (Button) findViewById(R.id.skin_change);

		skinChangeButton.setOnClickListener(skinChangeClickListener);

	}

	/**
	 * Loads the default schemes once and caches them, then writes them to storage; the initialized
	 * flag is set only when the save succeeds, and on failure the exception is logged and the flag
	 * stays unset.
	 */
	final void applyDefaultSchemes()
	{
		if (defaultSchemes == null) {
			defaultSchemes = SchemeLoader.loadDefaultSchemes();
		}

		try {
			SchemeStorage.save(defaultSchemes);

			themeSettings.setSchemeInitialized(true);
		} catch (Exception e) {
			AppLogger.e(e);
		}
	}

	/**
	 * SchemeWorker runs on a new plain thread, off the UI thread, with the given value.
	 */
	static void startSchemeThread(SettingTheme theme, String value)
	{
		new Thread(new SchemeWorker(theme, value)).start();
	}

	/**
	 * Dialog ids: 0 picks a skin with the current skin checked, 1 picks the switch mode with the
	 * stored mode checked, and 2 and 3 inflate the same day_or_night_mode view under the day or
	 * night title; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialogBuilder.Builder builder;
		CustomDialog d = null;
		switch (id) {
			case 0:
				d = new AlertDialogBuilder.Builder(this).setTitle(skinChooseText)
						.setSingleChoiceItems(themeNames, ThemeUtil.getCurrentSkinIndex(), new ThemeChooseListener(this))
						.setNegativeButton(R.string.common_button_cancel, new SkinChooseCancelListener(this)).create();
				break;
			case 1:
				d = new AlertDialogBuilder.Builder(this).setTitle(skinChangeModeText)
						.setSingleChoiceArray(R.array.setting_array_skinSwitchMode, themeSettings.getSkinSwitchMode(),
								new SwitchModeChooseListener(this))
						.setNegativeButton(R.string.common_button_cancel, new SwitchModeCancelListener(this)).create();
				break;
			case 2:
				builder = new AlertDialogBuilder.Builder(this).setTitle(dayModeText);
				View dialogView = getLayoutInflater().inflate(R.layout.day_or_night_mode, null);
				builder.setView(dialogView);
				d = builder.create();
				break;
			case 3:
				builder = new AlertDialogBuilder.Builder(this).setTitle(nightModeText);
				View dialogView2 = getLayoutInflater().inflate(R.layout.day_or_night_mode, null);
				builder.setView(dialogView2);
				d = builder.create();
				break;
		}

		return d;
	}

	/**
	 * The adapter is detached before the bitmaps are recycled, so the grid has none left to draw.
	 * Only schemeDrawables is recycled because initSchemes fills the day and night arrays with the
	 * same Drawable objects; those arrays are just dropped.
	 */
	@Override
	protected void onDestroy()
	{
		schemeGrid.setAdapter(null);
		recycleDrawables(schemeDrawables);
		schemeDrawables = null;
		nightDrawables = null;
		dayDrawables = null;
		super.onDestroy();
	}

	/**
	 * While the grid layout is up, Back only slides it away and the key is consumed. Otherwise a
	 * day or night mode that was previewed but not saved is put back to the saved mode before the
	 * usual Back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (showingNewLayout) {
				try {
					setNewLayoutVisible(false);
				} catch (Throwable t) {
					AppLogger.e(t);
				}
				return true;
			} else {
				// 用上一次用户设置的模式重置界面
				if (themeSettings.isDayMode() != themeSettings.isSavedDayMode()) {
					themeSettings.setDayMode(themeSettings.isSavedDayMode());
					themeSettings.applyDayMode(SettingTheme.this);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		// A load started in onResume is no longer pending once the screen pauses.
		if (loadPending) {
			loadPending = false;
		}
		super.onPause();

		// When no reload is flagged, an open grid layout is switched back at once, without
		// animation, and the schemes are rebuilt so the grid is fresh on return.
		if (showingNewLayout && themeSettings.getReloadFlag() == 0) {
			showingNewLayout = false;
			findViewById(R.id.theme_setting_origin_layout).setVisibility(View.VISIBLE);
			setDaymodeButtonsClickable(true);
			findViewById(R.id.theme_setting_new_layout).setVisibility(View.INVISIBLE);
			initSchemes();
		}
	}

	/**
	 * Only the skin and switch mode dialogs get dismiss and cancel listeners, attached again each
	 * time they are shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id) {
			case 0:
			case 1:
				dialog.setOnDismissListener(new DialogDismissListener(this, id));
				dialog.setOnCancelListener(new DialogCancelListener(this, id));
				break;
			default:
				super.onPrepareDialog(id, dialog);
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		dayMode = themeSettings.isDayMode();
		skinChooseLabel.setText(ThemeUtil.getCurrentSkinName());

		// getSkinSwitchMode must be 0 or 1 to index switchModeNames.
		skinChangeModeLabel.setText(switchModeNames[themeSettings.getSkinSwitchMode()]);

		dayModeLabel.setText(AppUtils.getSchemeDisplayName(themeSettings.getDaySchemeName()));
		nightModeLabel.setText(AppUtils.getSchemeDisplayName(themeSettings.getNightSchemeName()));

		skinChangeButton.setSelected(themeSettings.isGravitySwitchEnabled());

		skinChangeModeButton.setEnabled(themeSettings.isGravitySwitchEnabled());
		findViewById(R.id.layout_switch_type).setEnabled(themeSettings.isGravitySwitchEnabled());

		// The switch mode row is drawn black when the gravity switch is on and grey when it is
		// off, matching its enabled state.
		if (themeSettings.isGravitySwitchEnabled()) {
			((TextView) findViewById(R.id.TextView04)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.skin_changemode_label)).setTextColor(Color.BLACK);
		} else {
			((TextView) findViewById(R.id.TextView04)).setTextColor(Color.GRAY);
			((TextView) findViewById(R.id.skin_changemode_label)).setTextColor(Color.GRAY);
		}

		refreshDemoPanel();

		// Despite its name, this flag means the schemes must be loaded behind the wait dialog
		// rather than shown straight away.
		boolean fmdExist = false;

		// 上一版的localPath和sdcardPath
		if (!themeSettings.isSchemeInitialized()) {
			String localPath = StorageUtils.localRoot + StorageUtils.localDirName() + "/";
			String sdcardPath = StorageUtils.sdcardRoot + StorageUtils.sdcardDirName() + "/";
			String[] paths = { localPath, sdcardPath };
			for (int i = 0; i < paths.length; i++) {
				File tempPath = new File(paths[i] + "SettingScheme/");
				if (tempPath.exists()) {
					SchemeStorage.importLegacy(tempPath);
				}
			}
			fmdExist = true;
		}

		// A missing scheme folder in current storage also forces a full load.
		if (!new File(StorageUtils.getFilePath("SettingScheme/")).exists()) {
			fmdExist = true;
		}

		// A nonzero reload flag is reset and forces a load. Otherwise, if the schemes changed, the
		// cached schemes and bitmaps are dropped so that initSchemes reads them again from disk.
		if (settingContent.getReloadFlag() != 0) {
			SettingManager.getInstance().setReloadFlag(0);
			fmdExist = true;
		} else if (settingContent.isSchemesChanged() && settingContent.getReloadFlag() == 0) {
			schemeGrid.setAdapter(null);
			schemes = null;
			allSchemes = null;
			recycleDrawables(schemeDrawables);
			schemeDrawables = null;
			nightDrawables = null;
			dayDrawables = null;
			settingContent.setSchemesChanged(false);
		}

		// A load path marks loadPending and hands control to WaitCallback; the other path saves
		// the current scheme once, guarded by a stored flag, then posts message 0.
		if (fmdExist) {
			loadPending = true;
			Wait.show(this, new WaitCallback(this));
		} else {
			// 获取当前应用的配色
			if (!settingContent.isCurrentSchemeStored()) {
				try {
					SchemeStorage.save(SchemeLoader.loadCurrentScheme());

					themeSettings.markCurrentSchemeStored();
				} catch (Exception e) {
					AppLogger.e(e);
				}
			}
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Showing sets the flag and binds the grid through refreshThemeViews before the slide-in
	 * starts. Hiding makes the original layout visible first, so it sits under the new layout as
	 * that slides out to the right.
	 */
	private void setNewLayoutVisible(boolean visible)
	{
		if (visible) {
			showingNewLayout = true;
			refreshThemeViews();
			Animation in_anim = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
			in_anim.setAnimationListener(new NewLayoutInAnimationListener(this));
			findViewById(R.id.theme_setting_new_layout).startAnimation(in_anim);
		} else {
			showingNewLayout = false;
			findViewById(R.id.theme_setting_origin_layout).setVisibility(View.VISIBLE);

			Animation out_anim = AnimationUtils.loadAnimation(this, R.anim.out_to_right);
			out_anim.setAnimationListener(new NewLayoutOutAnimationListener(this));
			findViewById(R.id.theme_setting_new_layout).startAnimation(out_anim);
		}
	}

	/**
	 * Static entry point for helper classes that cannot call the private method.
	 */
	static void showNewLayout(SettingTheme theme, boolean visible)
	{
		theme.setNewLayoutVisible(visible);
	}

	/**
	 * Each slot is nulled even when recycling throws, so one bad drawable does not stop the rest;
	 * a GC is requested once the loop ends.
	 */
	private static void recycleDrawables(Drawable[] drawables)
	{
		if (drawables != null) {
			for (int i = 0; i < drawables.length; i++) {
				try {
					ImageUtils.recycle(drawables[i]);
					drawables[i] = null;
				} catch (Exception e) {
					drawables[i] = null;
				}
			}
			System.gc();
		}
	}

	// 判断位置是否为配色之后的附加项
	static boolean isExtraItem(SettingTheme theme, int position)
	{
		// Example: with schemeCount 7 the day and night lists hold 6 entries, so position 6 is the
		// extra item; with schemeCount 1 each list holds 1, so position 1 is; with 0 there is
		// none.
		return theme.schemeCount == 1 && position == theme.schemeCount
				|| theme.schemeCount > 1 && position == theme.schemeCount - 1;
	}

	final void refreshDemoPanel()
	{
		demoPanel.setColors(dayMode ? (settingContent.getDayColors()) : (settingContent.getNightColors()));

		int textSize = dayMode ? themeSettings.getDayTextSize() : themeSettings.getNightTextSize();

		// Negative sizes clamp to 0 before the offset of 15 is added, so a stored -3 shows as 15
		// and a stored 4 shows as 19.
		if (textSize < 0) {
			textSize = 0;
		}

		demoPanel.setTextSize(textSize + 15);

		int index = dayMode ? themeSettings.getDayLineSpacing() : themeSettings.getNightLineSpacing();
		// A value of -1 means unset and falls back to a line spacing of 4; paragraph spacing falls
		// back to 0 below.
		if (index != -1) {
			demoPanel.setLineSpacing(index);
		} else {
			demoPanel.setLineSpacing(4);
		}

		index = dayMode ? themeSettings.getDayParagraphSpacing() : themeSettings.getNightParagraphSpacing();
		if (index != -1) {
			demoPanel.setParagraphSpacing(index);
		} else {
			demoPanel.setParagraphSpacing(0);
		}

		// The preview only learns whether each image path is set; it gets no image here.
		if (dayMode ? themeSettings.getDayBackgroundImage() != null : themeSettings.getNightBackgroundImage() != null) {
			demoPanel.setHasBackgroundImage(true);
		} else {
			demoPanel.setHasBackgroundImage(false);
		}

		if (dayMode ? themeSettings.getDayTextureImage() != null : themeSettings.getNightTextureImage() != null) {
			demoPanel.setHasTextureImage(true);
		} else {
			demoPanel.setHasTextureImage(false);
		}

		if (dayMode ? themeSettings.getDayBorderImage() != null : themeSettings.getNightBorderImage() != null) {
			demoPanel.setHasBorderImage(true);
		} else {
			demoPanel.setHasBorderImage(false);
		}

		// The layout is updated before the redraw so that the new sizes and spacing take effect.
		demoPanel.updateLayout();
		demoPanel.invalidate();
	}

	static void applySchemeAt(SettingTheme theme, int position)
	{
		// settingContent is filled lazily in case it is null when a helper class calls this.
		theme.settingContent = theme.settingContent == null ? SettingManager.getInstance() : theme.settingContent;
		ColorScheme[] list;
		if (theme.dayMode) {
			list = theme.daySchemes;
		} else {
			list = theme.nightSchemes;
		}
		// A null or empty list, or a position outside it such as the extra item at list.length,
		// applies nothing.
		if (list != null && list.length > 0 && position < list.length && position >= 0) {
			ColorScheme.apply(list[position]);
		}
	}

	/**
	 * Only the day mode button, its row and the back button change; the night mode controls are
	 * left clickable.
	 */
	final void setDaymodeButtonsClickable(boolean clickable)
	{
		findViewById(R.id.button_daymode).setClickable(clickable);
		findViewById(R.id.layout_daymode).setClickable(clickable);
		if (backButton != null)
			backButton.setClickable(clickable);
	}

	final ColorScheme[] loadSchemeFiles()
	{
		final String path;
		// Reads from the primary storage path when PathInfo marks it primary, otherwise from the
		// secondary.
		PathInfo info = StorageUtils.getPathInfo("/SettingScheme/", 0L);
		if (info.isPrimary)
			path = info.primaryPath;
		else
			path = info.secondaryPath;

		if (path != null) {
			// schemeFiles keeps the listing as a field; File.listFiles fixes no order, and a null
			// result gives an empty array. A null path returns null.
			schemeFiles = new File(path).listFiles(new SchemeFileFilter(this));

			ColorScheme[] sc = new ColorScheme[schemeFiles == null ? 0 : schemeFiles.length];

			for (int i = 0; i < sc.length; i++) {
				sc[i] = SchemeLoader.loadScheme(schemeFiles[i]);
			}
			return sc;
		}

		return null;
	}

	final void initSchemes()
	{
		// Schemes stay cached until onResume clears them. When none are found, the defaults are
		// written to storage and the folder is read again.
		if (schemes == null) {
			schemes = loadSchemeFiles();
		}

		schemeCount = 0;

		if (schemes != null) {
			schemeCount += schemes.length;
		}

		if (schemeCount == 0) {
			applyDefaultSchemes();
			schemes = loadSchemeFiles();
			if (schemes != null) {
				schemeCount += schemes.length;
			}
		}

		boolean imagesLoaded = false;

		// Existing bitmaps are reused. Otherwise the full array gets one slot per scheme and the
		// day and night arrays one fewer, so with one scheme both have length 0.
		if (schemeDrawables != null) {
			imagesLoaded = true;
		} else {
			if (schemeCount > 0) {
				schemeDrawables = new Drawable[schemeCount];
				dayDrawables = new Drawable[schemeCount - 1];
				nightDrawables = new Drawable[schemeCount - 1];
			}
		}

		if (schemes != null) {
			for (int i = 0; i < schemeCount; i++) {
				// Only schemes of type 1 get a background image; every other slot stays null.
				if (!imagesLoaded) {
					if (schemes[i + 0].getType() == 1)
						schemeDrawables[i] = ImageUtils.loadDrawable(schemes[i + 0].getImagePath());
				}
			}
		}

		// allSchemes is copied from schemes only once and reused until onResume clears it.
		if (allSchemes == null) {
			allSchemes = new ColorScheme[schemeCount];

			if (schemes != null) {
				for (int i = 0; i < schemeCount; i++) {
					allSchemes[i] = schemes[i + 0];
				}
			}
		}

		schemeAdapter = null;

		// A new adapter is made on each call and bound later in refreshThemeViews.
		schemeAdapter = new SchemeGridAdapter(this);

		// When the day and night schemes differ, each list leaves out the scheme in use by the
		// other mode. If that scheme is custom, index 5 is skipped instead of a name match.
		// Example: 7 schemes, with night on the non-custom allSchemes[2], give daySchemes =
		// allSchemes 0,1,3,4,5,6. Each loop stops once j fills schemeCount - 1 slots.
		if (!themeSettings.getDaySchemeName().equals(themeSettings.getNightSchemeName())) {
			assert (schemeCount > 1);

			daySchemes = null;
			dayDrawables = null;
			daySchemes = new ColorScheme[schemeCount - 1];
			dayDrawables = new Drawable[schemeCount - 1];

			final boolean v = AppUtils.isCustomScheme(themeSettings.getNightSchemeName());

			for (int i = 0, j = 0; i < schemeCount && j < schemeCount - 1; i++) {
				if (!v) {
					if (allSchemes[i].getName().equals(themeSettings.getNightSchemeName())) {
						continue;
					}
				} else {
					if (i == 5) {
						continue;
					}
				}

				daySchemes[j] = allSchemes[i];
				dayDrawables[j] = schemeDrawables[i];
				++j;
			}

			nightSchemes = null;
			nightDrawables = null;
			nightSchemes = new ColorScheme[schemeCount - 1];
			nightDrawables = new Drawable[schemeCount - 1];

			boolean dayIsCustom = AppUtils.isCustomScheme(themeSettings.getDaySchemeName());

			for (int i = 0, j = 0; i < schemeCount && j < schemeCount - 1; i++) {
				if (!dayIsCustom) {
					if (allSchemes[i].getName().equals(themeSettings.getDaySchemeName())) {
						continue;
					}
				} else {
					if (i == 5) {
						continue;
					}
				}

				nightSchemes[j] = allSchemes[i];
				nightDrawables[j] = schemeDrawables[i];
				++j;
			}
		} else {
			// With matching names, the day and night lists are only rebuilt when exactly one
			// scheme exists, and both then hold that scheme.
			assert (schemeCount == 0 || schemeCount == 1);
			if (schemeCount == 1) {
				daySchemes = new ColorScheme[schemeCount];
				daySchemes[0] = allSchemes[0];
				nightSchemes = new ColorScheme[schemeCount];
				nightSchemes[0] = allSchemes[0];
			}
		}
	}

	static void clearFirstRun(SettingTheme theme)
	{
		theme.firstRun = false;
	}

	// 皮肤切换模式
	Spinner selectSwitchModeSpinner;
	/**
	 * Field initializers run during construction, before onCreate, so these listeners and handlers
	 * are already set when onCreate wires them up.
	 */
	ToggleButton.OnCheckedChangeListener gravitationSwitchListener = new GravitationSwitchListener(this);
	private Spinner.OnItemSelectedListener switchModeListener = new SwitchModeSelectedListener(this);
	Spinner.OnItemSelectedListener themeSpinnerListener = new ThemeSpinnerListener(this);
	Handler handler = new ThemeHandler(this);
	View.OnClickListener buttonClickListener = new ButtonClickListener(this);
	View.OnClickListener skinChangeClickListener = new SkinChangeClickListener(this);
	Handler refreshHandler = new RefreshHandler(this);
	Handler updateHandler = new UpdateHandler(this);

	/**
	 * Needs schemeAdapter from initSchemes. When the current scheme is custom, the grid selects
	 * the last cell, index getCount() - 1.
	 */
	final void refreshThemeViews()
	{
		ThemeUtil.applyBackground(findViewById(R.id.layout_middle), "daynight_bottom_background");
		ThemeUtil.applyBackground(findViewById(R.id.layout_top), "daynight_top_background");
		ThemeUtil.applyBackground(findViewById(R.id.layout_bottom), "default_top_bar");
		((TextView) findViewById(R.id.daynight_title_textview)).setText(dayMode ? getString(R.string.day_mode) : getString(R.string.night_mode));
		schemeGrid.setAdapter(schemeAdapter);
		schemeAdapter.notifyDataSetChanged();
		if (AppUtils.isCustomScheme(themeSettings.getCurrentSchemeName())) {
			schemeGrid.setSelection(schemeAdapter.getCount() - 1);
		}
	}

	static void setLoadPending(SettingTheme theme)
	{
		theme.loadPending = true;
	}

	/**
	 * Set when a load starts behind the wait dialog, and cleared in onPause.
	 */
	boolean loadPending = false;

	/**
	 * Filled at construction; applySchemeAt fills it again if it is null.
	 */
	SettingManager settingContent = SettingManager.getInstance();

	AdapterView.OnItemClickListener schemeItemClickListener = new SchemeItemClickListener(this);
	AdapterView.OnItemLongClickListener schemeItemLongClickListener = new SchemeItemLongClickListener(this);
	View.OnClickListener schemeClickListener = new SchemeClickListener(this);
	View.OnLongClickListener schemeLongClickListener = new SchemeLongClickListener(this);

	/**
	 * schemeGrid is null-checked because it is only assigned in onCreate; the background is
	 * repainted from the theme's list_background colour.
	 */
	@Override
	public void onSkinChanged(boolean theme)
	{
		super.onSkinChanged(theme);
		if (schemeGrid != null) {
			schemeGrid.setBackgroundColor(ThemeUtil.getColor("list_background"));
		}
	}
}
