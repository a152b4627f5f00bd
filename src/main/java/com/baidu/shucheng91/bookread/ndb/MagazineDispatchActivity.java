/*
 * Opens an ndb book in one of two ways, chosen by the intent. When there is a serialized magazine
 * extra, it starts a load listener at the saved chapter and percentage. Otherwise it resolves a
 * file path from the intent, reads its type through NdbInfo, and either launches the matching
 * reader activity or starts a listener. A progress dialog is shown at once. When no listener was
 * created, onCreate dismisses the dialog and finishes, so the activity stays open only when a
 * listener was set up. openFile detects the type from the document itself, copies the incoming
 * intent's extras and adds any saved section offset.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ndb.comic.loader.PageLayerListener;
import com.baidu.shucheng91.bookread.ndb.data.MagazineStore;
import com.baidu.shucheng91.bookread.ndb.entity.MagazineInfo;
import com.baidu.shucheng91.favorite.FavoriteDao;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.util.ProgressHelper;
import com.nd.android.pandareaderlib.parser.ndb.NdbInfo;
import com.nd.android.pandareaderlib.parser.ndb.NdbTypeDetector;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.nd.android.pandareaderlib.util.TextUtil;

import java.io.File;
import java.io.Serializable;

/**
 * 杂志ndb类型分发器
 */
public class MagazineDispatchActivity extends Activity {
	private PageLayerListener listener;
	private String primevalUrl;
	
	ProgressHelper progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress = new ProgressHelper(this).setCancelable(false);
            progress.show(0);
			primevalUrl = getIntent().getStringExtra("key_primeval_url");
			
			Serializable s = getIntent().getSerializableExtra("magazine");
			if (s != null) {
				MagazineInfo magazine = (MagazineInfo) s;
				
				// A chapter id that is missing or not positive falls back to the chapter index.
				// For example, if the id "abc" parses to 0 and the index is "3", the chapter
				// becomes 3.
				int chapter = DisplayUtil.parseInt(magazine.getChapterId(), 0);
				if (chapter <= 0) {
					chapter = DisplayUtil.parseInt(magazine.getChapterIndex(), 0);
				}
				
				int percentage = magazine.getPercentage();
				
				listener = new MagazineLoadListener(this, this);
				listener.setPrimevalUrl(primevalUrl);
				listener.setName(magazine.getName());
				listener.setTitle(magazine.getName());
				String fileName = magazine.getFileName();
				listener.setFileName(fileName);
				// The info's path comes from NdbInfo.buildPath on the percentage, while the
				// chapter and file name are passed alongside it.
				listener.setNdbInfo(new NdbInfo(NdbInfo.buildPath(percentage, true), chapter, fileName));
				listener.load(chapter, percentage, 100);
				
			} else {
				String file = getFilePath();
				NdbInfo result = new NdbInfo(file);
				// Type 0 is treated as an unreadable file: the path is logged, a toast is shown,
				// and the null listener then makes onCreate finish.
				if (result.getType() != 0) {
					dispatch(result);
				} else {
					LogUtil.e(file);
					Toast.makeText(this, R.string.invalid_pdb, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e);
			progress.dismiss();
			finish();
		}
        
		// This check also covers every case where dispatch launched another activity or did
		// nothing. In all of them the dialog is dismissed and this activity finishes, so only a
		// listener keeps it open.
		if (listener == null) {
            progress.dismiss();
			finish();
		}
	}
	
	/**
	 * Type 1 is re-detected from the document's contents by openFile. Types 101 to 103 start a
	 * fixed reader with the path. Types 201 to 203 keep this activity open with a listener at the
	 * info's chapter and percentage. Any other type does nothing.
	 */
	private void dispatch(NdbInfo result) {
		Intent intent = null;
		switch (result.getType()) {
		case 1:
			openFile(new File(result.getFilePath()));
			break;
		case 101:
			intent = new Intent();
			intent.setClass(getBaseContext(), NdbType1Activity.class);
			intent.putExtra("ndbtype1filepath", result.getFilePath());
			break;
		case 102:
			intent = new Intent();
			intent.setClass(getBaseContext(), ComicActivity.class);
			intent.setData(Uri.fromFile(new File(result.getFilePath())));
			break;
		case 103:
			intent = new Intent();
			intent.setClass(getBaseContext(), MagazineActivity.class);
			intent.setDataAndType(Uri.fromFile(new File(result.getFilePath())), "nd.android.file/ndb");
			break;
		case 201:
		case 202:
		case 203:
			this.listener = new MagazineLoadListener(this, this);
			listener.setNdbInfo(result);
			listener.setPrimevalUrl(primevalUrl);
			listener.load(result.getChapter(), result.getPercentage(), 100);
			break;
		default:
			break;
		}
		
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * Sources are tried in order until one gives a non-empty path: the stored book for "bookId",
	 * or else the intent data's path; then the "ndbtype1filepath" extra; then the "absolutePath"
	 * extra. If all are empty, the result is null or empty.
	 */
	private String getFilePath() {
		Intent intent = getIntent();
		String id = intent.getStringExtra("bookId");
		String filepath = null;
		if (TextUtil.isEmpty(id)) {
			filepath = intent.getData() == null ? null : intent.getData().getPath();
		} else {
			filepath = MagazineStore.getBook(this, id).getFilePath();
		}
		if (TextUtil.isEmpty(filepath)) {
			filepath = intent.getStringExtra("ndbtype1filepath");
		}
		if (TextUtil.isEmpty(filepath)) {
			filepath = intent.getStringExtra("absolutePath");
		}
		return filepath;
	}
    

	/**
	 * Detector codes 1, 2 and 3 map to the type-1, comic and magazine readers. The comic and
	 * magazine intents copy the incoming intent, so its extras carry through. Any exception during
	 * detection or launch shows the failure toast instead.
	 */
	private void openFile(File file) {
		com.nd.android.pandareaderlib.document.NdbDocument document = com.nd.android.pandareaderlib.document.NdbDocument.open(file.getAbsolutePath());
		try {
			switch (NdbTypeDetector.detect(document)) {
			case 1:
				Intent fileIntent = new Intent(getIntent());
				fileIntent.setClass(getBaseContext(), NdbType1Activity.class);
				fileIntent.putExtra("ndbtype1filepath", file.getAbsolutePath());
				fileIntent.putExtra("from", "FileBrowser");
				startActivity(fileIntent);
				break;
			case 2:
				Intent intent = new Intent(getIntent());
				FavoriteDao db = new FavoriteDao();
				// If the saved-progress lookup fails, the error is only logged and the comic still
				// opens, without a "sectOffset" extra.
				try {
					db.open();
					BookProgress fav = db.findReadProgress(file.getAbsolutePath());
					if (fav != null) {
						intent.putExtra("sectOffset", fav.getSectOffset());
					}
				} catch (Exception e) {
					LogUtil.e(e);
				} finally {
					db.close();
				}
				intent.setClass(getBaseContext(), ComicActivity.class);
				intent.setData(Uri.fromFile(file));
				startActivity(intent);
				break;
			case 3:
				Intent magazineIntent = new Intent(getIntent());
				
				// -1 means the caller passed no offset, so the saved reading progress is looked
				// up. A caller's offset always takes precedence over the saved one.
				int sectOffset = getIntent().getIntExtra("sectOffset", -1);
				if (sectOffset == -1) {
					FavoriteDao magaDb = new FavoriteDao();
					try {
						magaDb.open();
						BookProgress fav = magaDb.findReadProgress(file.getAbsolutePath());
						if (fav != null) {
							magazineIntent.putExtra("sectOffset", fav.getSectOffset());
						}
					} catch (Exception e) {
						LogUtil.e(e);
					} finally {
						// Closing is guarded separately: an exception thrown from finally would
						// reach the outer catch and skip starting the magazine reader.
						try {
							magaDb.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					magazineIntent.putExtra("sectOffset", sectOffset);
				}
				
				magazineIntent.setClass(getBaseContext(), MagazineActivity.class);
				magazineIntent.setDataAndType(Uri.fromFile(file), "nd.android.file/ndb");
				startActivity(magazineIntent);
				break;
			default:
				Toast.makeText(this, R.string.ndb_dispatch_failed, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.ndb_dispatch_failed, Toast.LENGTH_LONG).show();
		}
	}
}
