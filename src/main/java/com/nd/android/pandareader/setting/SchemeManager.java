/*
 * Lists the color schemes stored as subfolders under the SettingScheme storage folder and passes
 * this activity to helper listener and handler classes that act on the list. onResume rebuilds the
 * parallel arrays schemeDirs, schemes and covers from each subfolder's scheme.ini, then initViews
 * binds the adapter and listeners to the list. The list therefore only gets data after a resume.
 * onDestroy recycles the cover bitmaps, and onSkinChanged repaints the title bar and list with
 * theme colors.
 */
package com.nd.android.pandareader.setting;

import android.app.AlertDialog;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.common.view.ColorPickerView;
import com.nd.android.pandareader.skin.theme.ThemeUtil;
import com.nd.android.pandareaderlib.util.storage.StoragePath;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SchemeManager extends BaseActivity {
	private final int layoutMode = 1;
	private ListView listView = null;
	int schemeCount = 0;
	/**
	 * Parallel arrays indexed by each entry's position in the folder listing: schemeDirs[i] is the
	 * folder, schemes[i] its parsed settings and covers[i] its cover drawable, or null when none
	 * was loaded.
	 */
	File schemeDirs[] = null;
	ColorScheme schemes[] = null;
	Drawable covers[] = null;
	private SettingManager skinConfig = null;
	private SchemeAdapter schemeAdapter = null;
	Handler handler = new SchemeHandler(this);
	AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, since window features can only be requested before
		// content is set; initViews later fills this title through setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 自定义标题栏
		// 指定使用特定的布局
		setContentView(R.layout.scheme_layout);
		listView = (ListView) findViewById(R.id.scheme);

		// 获得写入对象
		skinConfig = SettingManager.getInstance();
		// 初始化Views
		initViews();
	}

	@Override
	protected void onDestroy() {
		// 回收背景图片占用的空间
		if (covers != null) {
			Drawable back = null;
			for (int i = 0; i < covers.length; ++i) {
				try {
					back = covers[i];
					((BitmapDrawable) back).getBitmap().recycle();
					back = null;
					covers[i] = null;
				} catch (Exception e) {
					covers[i] = null;
				}
			}
			System.gc();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() { // 必需重新刷新页面
		super.onResume();

		// Loading runs first so the adapter built by loadSchemes is the one handed to the list;
		// the call from onCreate binds a still-null adapter on first start.
		loadSchemes();
		// 初始化Views
		initViews();
	}

	final void initViews() {
		// Fills the custom title requested in onCreate with the title layout; this repeats on
		// every resume.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
		    R.layout.title);
		// 设置标题对应文本
		((TextView) findViewById(R.id.left_text)).setText(getString(R.string.app_name));
		
		// 清除标题栏父视图的内边距
		View parent = (View)((RelativeLayout) findViewById(R.id.custom_title)).getParent();
		parent.setPadding(0, 0, 0, 0);

		listView.setAdapter(schemeAdapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		findViewById(R.id.download_more_colorscheme).setOnClickListener(new DownloadMoreListener(this));
		findViewById(R.id.button_back).setOnClickListener(new BackButtonListener(this));
	}

	final void loadSchemes() {
		StoragePath ps = StorageUtils
				.getStoragePath("/SettingScheme/", 0);
		// Uses the primary path when storage reports it available, otherwise the fallback path.
		String szConfigPath = (ps.available) ? ps.primaryPath : ps.fallbackPath;
		File tempSchemeDirs = new File(szConfigPath);
		// listFiles returns null when the path is not a readable directory, which leaves zero
		// schemes; every entry, folder or plain file, gets a scheme slot.
		schemeDirs = tempSchemeDirs.listFiles();
		if (schemeDirs != null)
			schemeCount = schemeDirs.length;
		else
			schemeCount = 0;

		schemes = new ColorScheme[schemeCount];

		String szTempSchemePath = null;
		File tempScheme = null;
		RandomAccessFile schemeIni = null;
		String strTemp = null;
		boolean needLoad = true;
		// Covers are loaded on the first call and again whenever the scheme count has changed;
		// otherwise later calls keep the earlier array.
		if (covers != null && covers.length == schemeCount) { // 背景已经加载了
			needLoad = false;
		} else {
			covers = new Drawable[schemeCount];
			needLoad = true;
		}

		for (int i = 0; i < schemeCount; ++i) {
			schemes[i] = new ColorScheme();
			// 获取Scheme目录路径
			szTempSchemePath = schemeDirs[i].getAbsolutePath();
			// 获取dir下面的scheme.ini文件
			tempScheme = new File(szTempSchemePath + "/" + "scheme.ini");
			try {
				schemeIni = new RandomAccessFile(tempScheme, "r");
				// 读前景色配色方案
				strTemp = schemeIni.readLine();
				strTemp = strTemp.substring(15);
				int iMode = 0;
				iMode = Integer.parseInt(strTemp);
				schemes[i].setMode(iMode);
				// 如果模式为0或2,分别用来读前景色,背景色
				strTemp = schemeIni.readLine();
				// In mode 1 (image mode) the second line holds an image path after a 20-character
				// prefix; in any other mode it holds a color parsed as an int after 16 characters.
				if (schemes[i].getMode() == 1) {// 如果为图片模式则为图片Path
					strTemp = strTemp.substring(20);
					schemes[i].setImagePath(strTemp);
				} else {
					strTemp = strTemp.substring(16);
					schemes[i].setColor(Integer.parseInt(strTemp));
				}

				// 读标题字体大小
				strTemp = schemeIni.readLine();
				strTemp = strTemp.substring(10);
				schemes[i].setTitleFontSize(Integer.parseInt(strTemp));

				// 读标题边距
				strTemp = schemeIni.readLine();
				strTemp = strTemp.substring(9);
				schemes[i].setTitleMargin(Integer.parseInt(strTemp));

				// 读边距宽度
				strTemp = schemeIni.readLine();
				strTemp = strTemp.substring(11);
				schemes[i].setMarginWidth(Integer.parseInt(strTemp));

				// 读边距高度
				strTemp = schemeIni.readLine();
				strTemp = strTemp.substring(9);
				schemes[i].setMarginHeight(Integer.parseInt(strTemp));

				// 读背景图案
				strTemp = schemeIni.readLine();
				strTemp = strTemp.substring(9);
				schemes[i].setBackgroundPattern(Integer.parseInt(strTemp));

				// 读scheme名称
				strTemp = schemeIni.readLine();
				// RandomAccessFile.readLine turns each byte into one char, so encoding back as
				// ISO-8859-1 recovers the raw bytes and decoding them as UTF-8 restores multi-byte
				// text; the literal text null means no value.
				strTemp = new String(strTemp.substring(9).getBytes("ISO-8859-1"), "UTF-8");
				if (!strTemp.equals("null")) {
					schemes[i].setSchemeName(strTemp);
				} else {
					schemes[i].setSchemeName(null);
				}

				// 读标题
				strTemp = schemeIni.readLine();
				strTemp = new String(strTemp.substring(14).getBytes("ISO-8859-1"), "UTF-8");
				if (!strTemp.equals("null")) {
					schemes[i].setTitle(strTemp);
				} else {
					schemes[i].setTitle(null);
				}

				// 读作者
				strTemp = schemeIni.readLine();
				strTemp = new String(strTemp.substring(11).getBytes("ISO-8859-1"), "UTF-8");
				if (!strTemp.equals("null")) {
					schemes[i].setAuthor(strTemp);
				} else {
					schemes[i].setAuthor(null);
				}

				// 读创建时间
				strTemp = schemeIni.readLine();
				strTemp = strTemp.substring(11);
				schemes[i].setCreateTime(Long.parseLong(strTemp));
				
				// 读作者邮箱
				try {
					strTemp = schemeIni.readLine();
					if (strTemp != null){
						strTemp = strTemp.substring(14);
						schemes[i].setAuthorEmail(strTemp);
					}
				} catch (Exception e) {
				}
				
				// 触摸区域设置
				strTemp = schemeIni.readLine();
				String sx0 = ColorPickerView.DEFAULT_VALUE;
				String sy0 = ColorPickerView.DEFAULT_VALUE;
				String sx1 = ColorPickerView.DEFAULT_VALUE;
				String sy1 = ColorPickerView.DEFAULT_VALUE;
				// Empty, missing or literal null lines keep ColorPickerView.DEFAULT_VALUE; the
				// four values become two PointF values, (x0, y0) and (x1, y1).
				if(!TextUtils.isEmpty(strTemp) && !"null".equalsIgnoreCase(strTemp) ){
					sx0 = strTemp.substring(7);
				}
				strTemp = schemeIni.readLine();
				if(!TextUtils.isEmpty(strTemp) && !"null".equalsIgnoreCase(strTemp) ){
					sy0 = strTemp.substring(7);
				}
				strTemp = schemeIni.readLine();
				if(!TextUtils.isEmpty(strTemp) && !"null".equalsIgnoreCase(strTemp) ){
					sx1 = strTemp.substring(13);
				}
				strTemp = schemeIni.readLine();
				if(!TextUtils.isEmpty(strTemp) && !"null".equalsIgnoreCase(strTemp) ){
					sy1 = strTemp.substring(13);
				}
				schemes[i].setTouchArea(new PointF[]{new PointF(Float.parseFloat(sx0),Float.parseFloat(sy0)),new PointF(Float.parseFloat(sx1),Float.parseFloat(sy1)) } );
				
				// 缩放网格设置
				strTemp = schemeIni.readLine();
				String gridscalex = ColorPickerView.DEFAULT_VALUE;
				String gridscaley = ColorPickerView.DEFAULT_VALUE;
				if(!TextUtils.isEmpty(strTemp) && !"null".equalsIgnoreCase(strTemp) ){
					gridscalex = strTemp.substring(12);
				}
				strTemp = schemeIni.readLine();
				if(!TextUtils.isEmpty(strTemp) && !"null".equalsIgnoreCase(strTemp) ){
					gridscaley = strTemp.substring(18);
				}
				schemes[i].setGridScale(new float[]{Float.parseFloat(gridscalex),Float.parseFloat(gridscaley)} );
				// The adapter is recreated only after a scheme parses through its last field, so
				// if none do, it keeps whatever value it had before.
				schemeAdapter = new SchemeAdapter(this);
			} catch (Exception e) {
			} finally {
				// Closing in finally releases the file whether parsing finished or failed partway;
				// resetting to null keeps the next iteration from closing this handle again.
				if (schemeIni != null) {
					try {
						schemeIni.close();
					} catch (IOException e) {
					}
				}
				schemeIni = null;
			}
			// Covers are read from the app's assets at the scheme's cover path, only for
			// image-mode schemes and only when the array was freshly allocated above; a failed
			// open or an undecodable stream falls back to default_cover.
			if (needLoad && schemes[i].getMode() == 1) {// 如果为图片模式则为封面加载Scheme封面
				// 加载封面图片
				try {
					covers[i] = Drawable
							.createFromStream(
									
									this.getAssets().open(
											schemes[i].getCoverPath()), schemes[i].getCoverPath());
				} catch (IOException e) {
					covers[i] = null;
				}
				// 如果封面不存在
				if (covers[i] == null)
					covers[i] = getResources().getDrawable(R.drawable.default_cover);
			}
		}

	}

	/**
	 * Field initializers run when the activity is constructed, so these listeners already exist
	 * when onCreate calls initViews.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

	private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);

	private View.OnClickListener downloadClickListener = new DownloadClickListener(this);

	private View.OnClickListener backClickListener = new BackClickListener(this);

	Handler reloadHandler = new ReloadHandler(this);
	
	@Override
	public void onSkinChanged(boolean pRecreate) {
		// Repaints the title bar and main view from the current theme; listView is checked because
		// it stays null until onCreate looks it up.
		super.onSkinChanged(pRecreate);
		((RelativeLayout) findViewById(R.id.custom_title)).setBackgroundDrawable(ThemeUtil.getDrawable("default_top_bar"));
		findViewById(R.id.scheme_main).setBackgroundColor(ThemeUtil.getColor("list_background"));
		
		if(listView != null){
			listView.setBackgroundColor(ThemeUtil.getColor("list_background"));
		}
	}

}
