/*
 * Lists the reading color schemes kept on storage, one subdirectory per scheme under
 * /SettingScheme/, each described by a scheme.ini file. onResume re-reads every directory through
 * loadSchemes and then setupViews binds the adapter and click listeners, so the list is rebuilt
 * whenever the screen returns to the foreground. The schemes array and schemeDirs share indexes,
 * and count holds their length.
 */
package com.nd.android.pandareader.setting.util;

import android.app.AlertDialog;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.shucheng91.BaseActivity;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.common.view.ColorPickerView;
import com.nd.android.pandareader.setting.ColorScheme;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.util.theme.ThemeUtil;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.RandomAccessFile;

public class SchemeManager extends BaseActivity {
	AlertDialog dialog;
	private ListView listView = null;

	int count = 0;
	File[] schemeDirs = null;
	ColorScheme[] schemes = null;

	private SettingManager settings = null;

	private SchemeAdapter adapter = null;

	Handler updateHandler = new UpdateHandler(this);
	private AdapterView.OnItemClickListener itemClickListener = new SchemeItemClickListener(this);

	private View.OnClickListener clickListener =new SchemeClickListener(this);

	private View.OnClickListener moreClickListener =new MoreClickListener(this);
			 
	Handler refreshHandler = new RefreshHandler(this);

	final void setupViews() 
	  {
	    this.listView.setAdapter(this.adapter);
	    this.listView.setOnItemClickListener(this.itemClickListener);

	    findViewById(R.id.download_more_colorscheme).setOnClickListener(new DownloadMoreClickListener(this));
	  }

	  
	// Reads every scheme.ini found below the scheme directory.
	final void loadSchemes()
	  {
	    int index = 0;
	    String dirName = StorageUtils.getStoragePath("/SettingScheme/");
	    File colorSchemeDir = new File(dirName);
	    // listFiles returns null when the directory is missing or unreadable; count then becomes
	    // 0, an empty array is created and the loop is skipped.
	    this.schemeDirs = colorSchemeDir.listFiles();
	    if (this.schemeDirs != null)
	      this.count = this.schemeDirs.length;
	    else
	      this.count = 0;
	    this.schemes = new ColorScheme[this.count];
	    while (index < this.count)
	    {
	      // Each slot gets a ColorScheme before parsing, so a file that fails part way still
	      // leaves a non-null entry holding whatever fields were set before the exception.
	      this.schemes[index] = new ColorScheme();
	      String schemeDir = schemeDirs[index].getAbsolutePath();
	      String scheme = schemeDir + "/scheme.ini";
	      RandomAccessFile raf = null;
	      try
	      {
	        raf = new RandomAccessFile(new File(scheme), "r");
	        // The file is read strictly in line order, one field per line, each value taken by
	        // cutting a fixed-length prefix (15 characters here). A missing required line makes
	        // readLine return null, and the substring call then throws into the outer catch,
	        // ending this entry.
	        String nameBuffer = raf.readLine().substring(15);
	        schemes[index].setStyle(Integer.parseInt(nameBuffer));
	        // Style 1 is followed by an image name line; any other style is followed by a numeric
	        // background color line.
	        if (schemes[index].getStyle() == 1) {
	          nameBuffer = raf.readLine().substring(20);
	          schemes[index].setBackgroundImage(nameBuffer);
	        } else {
	          nameBuffer = raf.readLine().substring(16);
	          schemes[index].setBackgroundColor(Integer.parseInt(nameBuffer));
	        }
	        nameBuffer = raf.readLine().substring(10);
	        schemes[index].setTextColor(Integer.parseInt(nameBuffer));
	        nameBuffer = raf.readLine().substring(9);
	        schemes[index].setTextSize(Integer.parseInt(nameBuffer));
	        nameBuffer = raf.readLine().substring(11);
	        schemes[index].setLineSpacing(Integer.parseInt(nameBuffer));
	        nameBuffer = raf.readLine().substring(9);
	        schemes[index].setParagraphSpacing(Integer.parseInt(nameBuffer));
	        nameBuffer = raf.readLine().substring(9);
	        schemes[index].setCharSpacing(Integer.parseInt(nameBuffer));

	        nameBuffer = raf.readLine().substring(9);
	        // The literal text null in the three optional string fields is stored as a real null.
	        if (!nameBuffer.equals("null"))
	          schemes[index].setNightBackground(nameBuffer);
	        else
	          schemes[index].setNightBackground(null);
	        nameBuffer = raf.readLine().substring(14);
	        if (!nameBuffer.equals("null"))
	          schemes[index].setNightTextColor(nameBuffer);
	        else
	          schemes[index].setNightTextColor(null);
	        nameBuffer = raf.readLine().substring(11);
	        if (!nameBuffer.equals("null"))
	          schemes[index].setFontFace(nameBuffer);
	        else
	          schemes[index].setFontFace(null);
	        nameBuffer = raf.readLine().substring(11);
	        schemes[index].setFileSize(Long.parseLong(nameBuffer));
	        // The name line is optional: at end of file readLine returns null and no name is set,
	        // and any decoding failure is ignored so the picker fields still load.
	        try  {

	          nameBuffer = raf.readLine();
	          // RandomAccessFile.readLine turns each byte into one char, so encoding back as
	          // ISO-8859-1 recovers the raw bytes, which are then decoded as UTF-8 to restore
	          // multi-byte names.
	          if (nameBuffer != null)
	            schemes[index].setName(new String(nameBuffer.substring(14).getBytes("ISO-8859-1"), "UTF-8"));
	        }
	        catch (Exception e){
	          // nop 
	        }
	        
	        String fakePointX = null;
	        String fakePointY = null;
	        String realPointX = null;
	        String realPointY = null;

	        
	        // The four picker point lines, and the two size lines after them, may be absent, empty
	        // or the word null; each such case falls back to ColorPickerView.DEFAULT_VALUE, which
	        // must itself parse as a float.
	        nameBuffer =  raf.readLine();
	        if (TextUtils.isEmpty(nameBuffer) || "null".equalsIgnoreCase(nameBuffer))
	        {
	        	fakePointX = ColorPickerView.DEFAULT_VALUE;
	        }
	        else
	        {	
	        	fakePointX = nameBuffer.substring(7);	
	        }
	        
	        nameBuffer =  raf.readLine();
	        if (TextUtils.isEmpty(nameBuffer) || "null".equalsIgnoreCase(nameBuffer))
	        {
	        	fakePointY = ColorPickerView.DEFAULT_VALUE;
	        }
	        else
	        {	
	        	fakePointY =nameBuffer.substring(7);	
	        }
	        nameBuffer =  raf.readLine();
	        if (TextUtils.isEmpty(nameBuffer) || "null".equalsIgnoreCase(nameBuffer))
	        {
	        	realPointX = ColorPickerView.DEFAULT_VALUE;
	        }
	        else
	        {	
	        	realPointX = nameBuffer.substring(13);	
	        }
	        nameBuffer =  raf.readLine();
	        if (TextUtils.isEmpty(nameBuffer) || "null".equalsIgnoreCase(nameBuffer))
	        {
	        	realPointY = ColorPickerView.DEFAULT_VALUE;
	        }
	        else
	        {	
	        	realPointY = nameBuffer.substring(13);	
	        }
	        // The first PointF pairs the two fake coordinates and the second pairs the two real
	        // ones.
	        schemes[index].setColorPickerPoints(new PointF[] { new PointF(Float.parseFloat(fakePointX), Float.parseFloat(fakePointY)), new PointF(Float.parseFloat(realPointX), Float.parseFloat(realPointY)) });
	        
	        String fakeSizeW =null; 
	        String realSizeH=null;
	        nameBuffer =  raf.readLine();
	        if (TextUtils.isEmpty(nameBuffer) || "null".equalsIgnoreCase(nameBuffer)){
	        	fakeSizeW= ColorPickerView.DEFAULT_VALUE;
	        }else
	        {	
	        	fakeSizeW = nameBuffer.substring(12);	
	        	
	        }
	        nameBuffer =  raf.readLine();
	        if (TextUtils.isEmpty(nameBuffer) || "null".equalsIgnoreCase(nameBuffer)){
	        	realSizeH= ColorPickerView.DEFAULT_VALUE;
	        }else
	        {	
	        	realSizeH = nameBuffer.substring(18);	
	        	
	        }
	        // Width comes from the fake size line and height from the real size line, after
	        // prefixes of 12 and 18 characters.
	        schemes[index].setColorPickerSize(new float[] {Float.parseFloat(fakeSizeW),Float.parseFloat(realSizeH)});
	         	
	        
	        // The adapter is only created once a scheme has parsed all the way through.
	        adapter = new SchemeAdapter(this);
	      }
	      catch (Exception e)
	      {
	      }
	      finally
	      {
	        // The file is closed on every path, including after a parse failure; errors from close
	        // are ignored.
	        if (raf != null) {
	          try { raf.close(); } catch (Exception e) { }
	        }
	      }
	      index++;
	    }
	  }

	  
	  @Override
	  protected void onCreate(Bundle icicle)
	  {
	    super.onCreate(icicle);

    	setContentView(R.layout.scheme_layout);
	    this.listView = ((ListView)findViewById(R.id.scheme));

	    this.settings = SettingManager.getInstance();
	  }

	  
	@Override
	protected void onResume() 
	  {
	    super.onResume();
	    // Loading must come before setupViews, because setupViews hands the adapter built during
	    // loading to the list.
	    loadSchemes();
	    setupViews();
	  }

	@Override
	public void onSkinChanged(boolean forceChange) {
		super.onSkinChanged(forceChange);
		findViewById(R.id.scheme_main).setBackgroundColor(
				ThemeUtil.getColor("list_background"));
	}
}
