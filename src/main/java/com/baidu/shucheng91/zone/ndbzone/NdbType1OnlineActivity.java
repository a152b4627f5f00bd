/*
 * Resolves an online magazine (an NdbUri of type 201), loads its chapter names page by page and
 * opens a chapter in TextViewerActivity. onCreate reads the "action" extra, then loadContent calls
 * loadBookInfo to find the magazine id, name and stored record, and hands them to chapterLoader.
 * When firstLoad is set, the loaded names fill the contents list. Otherwise CurrentChapterListener
 * fetches the chapter at once and openChapter starts the reader and finishes this screen. Readers
 * call the static startChapterAction helpers to move to a neighbouring chapter, and the static
 * textViewer remembers the reader that ResetHandler closes once the new one is open.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity.ActivityType;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ndb.entity.MagazineInfo;
import com.baidu.shucheng91.bookread.ndb.comic.loader.PageLayerListener;
import com.baidu.shucheng91.bookread.ndb.data.MagazineStore;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.common.ToastHelper;
import com.baidu.shucheng91.common.content.ContentActivity;
import com.baidu.shucheng91.favorite.BookmarkDao;
import com.baidu.shucheng91.favorite.FavoriteDao;
import com.baidu.shucheng91.payment.PurchaseHintActivity;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.util.ParseUtils;
import com.nd.android.pandareaderlib.parser.ndb.NdbUri;
import com.nd.android.pandareaderlib.parser.ndb.book.BookRecord;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.nd.android.pandareaderlib.util.storage.StorageFile;
import com.nd.android.pandareaderlib.util.storage.StorageHelper;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NdbType1OnlineActivity extends ContentActivity {

	private String bookId;
	private long magazineId;
	private String magazineName;
	private long location;
	/**
	 * -2 and -1 mean no saved offset; openChapter passes a position for action 0 only when one of
	 * these is zero or more.
	 */
	private int sectOffset = -2;
	private int actualOffset = -1;
	/**
	 * Set when a downloaded chapter is opened from the list, so a second tap takes the
	 * non-downloaded path instead of opening it twice.
	 */
	private boolean downloading = false;
	private int action;
	/**
	 * Absolute chapter number across all pages; -1 until a saved or requested chapter is found,
	 * then loadContent turns it into 0.
	 */
	int chapterIndex;
	int pageIndex;
	List<String> chapterNames;
	/**
	 * Total chapter count from the loader; openChapter treats index + 1 == lastChapter as the last
	 * chapter.
	 */
	int lastChapter;
	/**
	 * Number of pages of names, not chapters; gotoChapter wraps and clamps against it.
	 */
	int chapterCount;
	ChapterAdapter adapter;
	PageLayerListener chapterLoader = new CurrentChapterListener(this, this);
	boolean firstLoad;
	/**
	 * Set when a ResetHandler is pending, so onDestroy leaves textViewer for that handler to
	 * finish.
	 */
	private boolean resetPending;
	/**
	 * Whether chapterNames is currently in reverse order; onItemClick needs it to map a row back
	 * to a chapter.
	 */
	private boolean reversed;
	/**
	 * Static so a reader that starts this screen can be found and finished after the next reader
	 * opens.
	 */
	static Activity textViewer;

	@Override
	public ActivityType getActivityType() {
		return ActivityType.ndbtype1_online;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initFromIntent();
		this.loadContent();
	}

	@Override
	protected int getLayoutRes(boolean landscape) {
		return landscape ? R.layout.ndb_online_content_land : R.layout.ndb_online_content;
	}

	private void initFromIntent() {
		downloading = false;
		showWaiting(0);

		Intent intent = this.getIntent();
		this.action = intent.getIntExtra("action", 0);
		// Action 0 opens the saved or requested chapter, 1 reopens a chapter, and 2 and 3 come
		// from next and previous turns and use the saved screen mode; other values leave the
		// defaults.
		switch (action) {
		case 0:
			chapterIndex = -1;
			this.setScreen(0, false);
			this.setMode(0);
			break;
		case 1:
			this.setScreen(0, false);
			chapterIndex = intent.getIntExtra("chapterIndex", 0);
			firstLoad = true;
			break;
		case 2:
		case 3:
			this.setScreen(AppSettings.getScreenMode(), false);
			chapterIndex = intent.getIntExtra("chapterIndex", 0);
			firstLoad = false;
			this.setMode(0);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A configuration change or a pending ResetHandler still needs the remembered reader, so
		// it is cleared only on a real exit.
		if (!resetPending && !isChangingConfigurations()) {
			textViewer = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 载入杂志信息
	 * 
	 * @return 是否取得有效的杂志编号
	 */
	private boolean loadBookInfo() {
		// Sources are tried in order: the stored record named by bookId, the "magazine" extra,
		// then the "absolutePath" uri; each later one runs only while magazineId is still not
		// positive.
		bookId = this.getIntent().getStringExtra("bookId");
		if (bookId != null) {
			BookRecord record = MagazineStore.getById(this.getBaseContext(),
					bookId);
			if (record != null) {
				NdbUri ndbUri = new NdbUri(record.getPath());
				// A record whose path is not an online magazine uri is dropped, so the record
				// lookup by uri further down runs instead.
				if (ndbUri.getType() != 201) {
					bookId = null;
				} else {
					magazineId = ndbUri.getMagazineId();
					magazineName = ndbUri.getMagazineName();
					if (action == 0)
						chapterIndex = record.getChapterIndex();
				}
			}
		}
		if (magazineId <= 0) {
			MagazineInfo magazine = (MagazineInfo) this.getIntent()
					.getSerializableExtra("magazine");
			if (magazine != null) {
				magazineId = DisplayUtil.parseLong(magazine.getId(), 0);
				magazineName = magazine.getName();
			}
		}
		if (magazineId <= 0) {
			String path = this.getIntent().getStringExtra("absolutePath");
			NdbUri ndbUri = new NdbUri(path);
			if (ndbUri.getType() == 201) {
				magazineId = ndbUri.getMagazineId();
				magazineName = ndbUri.getMagazineName();
				chapterIndex = ndbUri.getChapterIndex();
				location = ndbUri.getLocation();
				sectOffset = ndbUri.getSectOffset();
			}
		}
		if (magazineId <= 0) {
			return false;
		}
		if (bookId == null) {
			// Trimmed before the uri is built, so surrounding spaces don't change the lookup key.
			magazineName = magazineName == null ? null : magazineName.trim();
			String uri = NdbUri.build(201, magazineId, magazineName);
			BookRecord record = MagazineStore.getByPath(this.getBaseContext(),
					uri);
			if (record != null) {
				bookId = record.getId();
				// Only action 0 with no chapter yet reads the saved favourite: column 0 is the
				// saved uri, column 9 the chapter, and column 15 the offset used when opentype is
				// 0.
				if (chapterIndex < 0 && action == 0) {
					FavoriteDao dao = new FavoriteDao();
					Cursor cursor = null;
					try {
						dao.open();
						cursor = dao.query(String.valueOf(magazineId), 2);
						if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							String savedUri = cursor.getString(0);
							int book_pagecount = cursor.getInt(9);

							NdbUri ndbUri = new NdbUri(savedUri);
							if (ndbUri.getType() == 201) {
								chapterIndex = book_pagecount;
								if (this.getIntent().getIntExtra("opentype", 0) == 0) {
									actualOffset = cursor.getInt(15);
								}
							} else {
								chapterIndex = record.getChapterIndex();
							}
						} else {
							chapterIndex = record.getChapterIndex();
						}
					} catch (Exception e) {
						LogUtil.error(e);
					} finally {
						if (cursor != null)
							cursor.close();
						dao.close();
					}
				}
			} else {
				// No stored record exists, so one is inserted with type 2, progress 0 and the
				// current time, and its new id becomes bookId.
				record = new BookRecord();
				record.setName(magazineName);
				record.setPath(uri);
				record.setType(2);
				Calendar now = Calendar.getInstance();
				now.setTime(new Date());
				record.setTime(DateFormat.format(
						this.getString(R.string.magazine_time_format), now)
						.toString());
				record.setProgress(0);

				bookId = MagazineStore.insert(this, record);

				if (action == 0) {
					// With opentype 1, a magazine with no bookmarks opens on the contents list
					// (firstLoad); otherwise a saved favourite chooses the chapter, and no
					// favourite also means the list.
					if (this.getIntent().getIntExtra("opentype", 0) == 1) {
						BookmarkDao dao = new BookmarkDao();
						Cursor cursor = null;
						try {
							dao.open();
							cursor = dao.query(String.valueOf(magazineId));
							if (cursor == null || cursor.getCount() == 0) {
								firstLoad = true;
							}
						} catch (Exception e) {
							LogUtil.error(e);
						} finally {
							if (cursor != null)
								cursor.close();
							dao.close();
						}
					} else {
						FavoriteDao dao = new FavoriteDao();
						Cursor cursor = null;
						try {
							dao.open();
							cursor = dao.query(String.valueOf(magazineId), 2);
							if (cursor == null || cursor.getCount() == 0) {
								firstLoad = true;
							} else {
								cursor.moveToFirst();
								String savedUri = cursor.getString(0);
								int book_pagecount = cursor.getInt(9);

								NdbUri ndbUri = new NdbUri(savedUri);
								if (ndbUri.getType() == 201) {
									chapterIndex = book_pagecount;
								} else {
									chapterIndex = record.getChapterIndex();
								}
							}
						} catch (Exception e) {
							LogUtil.error(e);
						} finally {
							if (cursor != null)
								cursor.close();
							dao.close();
						}
					}
				}
			}
			// A numeric "ndaction_chapter_index" overrides every earlier choice; for example "5"
			// gives chapterIndex 5, sectOffset 5 and location 0, so openChapter passes a position
			// for action 0.
			String chapter = this.getIntent().getStringExtra("ndaction_chapter_index");
			if (ParseUtils.isNumeric(chapter)) {
				chapterIndex = Integer.parseInt(chapter);
				sectOffset = chapterIndex;
				location = 0;
			}
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 4101 is the request code the static helpers use for PurchaseHintActivity; on RESULT_OK
		// the magazine index file is deleted, and in every case this screen closes.
		if (requestCode == 4101) {
			if (Activity.RESULT_OK == resultCode) {
				File file = new File(StorageHelper.getFilePath(chapterLoader
						.getMagazineIndexPath()));
				if (file != null && file.exists())
					file.delete();
			}
			clearPendingState();
			finish();
		}
	}

	final void openChapter(int index) {
		chapterLoader.getChapterPath(index);
		final StorageFile info = StorageHelper.getFileInfo(
				chapterLoader.getChapterPath(index), 0L);
		// The stored copy is used when it exists; otherwise the default path is handed to the
		// reader.
		final String absolutePath = info.exists() ? info.getAbsolutePath()
				: info.getDefaultPath();

		Intent intent = new Intent(getBaseContext(), TextViewerActivity.class);
		intent.putExtra("absolutePath", absolutePath);
		intent.putExtra("ndb1_online", true);
		intent.putExtra("bookId", bookId);
		intent.putExtra("magazineId", magazineId);
		intent.putExtra("magazineName", magazineName);
		// For action 0, actualOffset comes from the saved favourite when one was read, or else
		// from this screen's own intent.
		if (action == 0) {
			if (sectOffset >= 0 || actualOffset >= 0) {
				intent.putExtra("location", location);
				intent.putExtra("sectOffset", sectOffset);
				if (actualOffset < 0)
					intent.putExtra("actualOffset", getIntent().getIntExtra(
							"actualOffset", 0));
				else
					intent.putExtra("actualOffset", actualOffset);
			}
		} else if (action == 1) {
			// Action 1 keeps the position only when the chapter opened is the one this screen was
			// started with.
			if (chapterIndex == index) {
				intent.putExtra("location", location);
				intent.putExtra("sectOffset", sectOffset);
			}
		}
		// chapterIndex is updated before the name lookups below, because they all read it.
		chapterIndex = index;
		intent.putExtra("chapterIndex", index);
		intent.putExtra("chapterName", getChapterName());
		intent.putExtra("previous_chapter", getPrevousChapterName());
		intent.putExtra("next_chapter", getNextChapterName());
		// For example, with lastChapter 12 only index 11 is marked last.
		intent.putExtra("isLast", lastChapter == index + 1);
		intent.putExtra("key_primeval_url", this.getIntent().getStringExtra(
				"key_primeval_url"));
		intent.putExtra("code_des", chapterLoader.getDescription());
		intent.putExtra("code_payment_entity",
				chapterLoader.getPaymentEntity());
		intent.putExtra("code_destine_relative_directory",
				chapterLoader.getDestineDirectory());
		intent.putExtra("code_magazine_index_path",
				chapterLoader.getMagazineIndexPath());
		intent.putExtra("key_auto_scroll",
				this.getIntent().getBooleanExtra("key_auto_scroll", false));
		intent.putExtra("key_auto_playbook",
				this.getIntent().getIntExtra("key_auto_playbook", 0));
		boolean flag = false;
		// On the last chapter with a price that is neither empty nor "0", the next-chapter label
		// becomes the payment prompt and key_purchase_hint is set. startChapterAction reads that
		// flag to open PurchaseHintActivity instead of a toast.
		if (chapterNames != null && !chapterNames.isEmpty() && lastChapter == index + 1) {
			if (!TextUtils.isEmpty(chapterLoader.getPrice()) && !"0".equals(chapterLoader.getPrice())) {
				intent.putExtra("next_chapter",
						getBaseContext().getString(
								R.string.defaul_str_continue_payment));
				flag = true;
			}
		}
		intent.putExtra("key_purchase_hint", flag);
		hideWaiting();
		clearPendingState();
		startActivity(intent);
		finish();
		// The reader that started this screen stays open until ResetHandler finishes it 1000 ms
		// later, after the new reader has started; resetPending keeps onDestroy from clearing it
		// first.
		if (textViewer != null) {
			resetPending = true;
			new ResetHandler(this).sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * Called by a reader with its own intent: action 1 reopens the same chapter, 2 moves to the
	 * next and 3 to the previous, and any other value does nothing.
	 */
	public static void startChapterAction(Activity activity, Intent intent,
			int action, int scroll) {
		int index = intent.getIntExtra("chapterIndex", 0);
		boolean hasBought = true;

		Intent target = new Intent(activity, NdbType1OnlineActivity.class);
		target.putExtra("action", action);
		target.putExtra("bookId", intent.getStringExtra("bookId"));
		target.putExtra("key_primeval_url", intent.getStringExtra("key_primeval_url"));

		switch (action) {
		case 1:
			break;
		case 2:
			// A missing isLast counts as the last chapter. There the toast is shown unless the
			// reader carries a purchase hint, in which case the reader's payment extras go to
			// PurchaseHintActivity.
			if (intent.getBooleanExtra("isLast", true)) {
				hasBought = activity.getIntent().getBooleanExtra("key_purchase_hint",
						false);
				if (!hasBought) {
					ToastHelper.show(R.string.magazine_to_last_page);
					return;
				} else {
					Intent buy = new Intent(activity, PurchaseHintActivity.class);
					buy.putExtra("code_des", activity
							.getIntent().getStringExtra("code_des"));
					buy.putExtra("code_payment_entity", (Parcelable) activity
							.getIntent().getParcelableExtra("code_payment_entity"));
					buy.putExtra("code_destine_relative_directory", activity
							.getIntent().getStringExtra(
									"code_destine_relative_directory"));
					activity.startActivityForResult(buy, 4101);
					return;
				}
			} else {
				// For example, index 4 becomes 5 here and 3 for action 3; index 0 with action 3
				// shows the first-page toast.
				index++;
			}
			break;
		case 3:
			if (index <= 0) {
				ToastHelper.show(R.string.magazine_reache_first_page);
				return;
			} else {
				index--;
			}
			break;
		default:
			return;
		}
		target.putExtra("chapterIndex", index);
		// Only action 1 reaches default: it starts this screen directly with the scroll animation
		// (-2 slides from the right, -1 from the left); actions 2 and 3 go through ChapterOpener.
		switch (action) {
		case 2:
			target.putExtra("key_auto_scroll", intent.getBooleanExtra(
					"key_auto_scroll", false));
			target.putExtra("key_auto_playbook", intent.getIntExtra(
					"key_auto_playbook", 0));
			break;
		case 3:
			break;
		default:
			activity.startActivity(target);
			if (scroll == -2) {
				activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			} else if (scroll == -1) {
				activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
			// A reader is remembered for ResetHandler; any other caller is finished only when
			// DisplayUtil.shouldFinish says so.
			if (activity instanceof TextViewerActivity) {
				textViewer = activity;
			} else if (DisplayUtil.shouldFinish(activity)) {
				activity.finish();
			}
			return;
		}
		ChapterOpener chapterOpener = new ChapterOpener(activity);
		chapterOpener.setIntent(target);
		if (!chapterOpener.prepare())
			ToastHelper.show(R.string.magazine_reache_first_page);
		else
			chapterOpener.launch(scroll);
	}

	/**
	 * Same stepping as startChapterAction, but every key of the bundle is copied into the new
	 * intent. At the last chapter it returns without a toast, and action 1 starts with request
	 * code 9990.
	 */
	public static void startChapterActionFromBundle(Activity activity,
			Bundle bundle, int action) {
		int index = bundle.getInt("chapterIndex", 0);
		boolean hasBought = true;

		Intent target = new Intent(activity, NdbType1OnlineActivity.class);
		// A copy, so adding "action" leaves the caller's bundle unchanged; the chapterIndex put
		// afterwards replaces the copied one.
		Bundle data = new Bundle(bundle);
		data.putInt("action", action);
		target.putExtras(data);

		switch (action) {
		case 1:
			break;
		case 2:
			if (bundle.getBoolean("isLast", true)) {
				hasBought = activity.getIntent().getBooleanExtra("key_purchase_hint",
						false);
				if (hasBought) {
					Intent buy = new Intent(activity, PurchaseHintActivity.class);
					buy.putExtra("code_des", activity
							.getIntent().getStringExtra("code_des"));
					buy.putExtra("code_payment_entity", (Parcelable) activity
							.getIntent().getParcelableExtra("code_payment_entity"));
					buy.putExtra("code_destine_relative_directory", activity
							.getIntent().getStringExtra(
									"code_destine_relative_directory"));
					activity.startActivityForResult(buy, 4101);
				}
				return;
			} else {
				index++;
			}
			break;
		case 3:
			if (index <= 0) {
				ToastHelper.show(R.string.magazine_reache_first_page);
				return;
			} else {
				index--;
			}
			break;
		default:
			return;
		}
		target.putExtra("chapterIndex", index);
		if (action == 1) {
			activity.startActivityForResult(target, 9990);
		} else {
			activity.startActivity(target);
		}
		if (activity instanceof TextViewerActivity) {
			textViewer = activity;
		} else if (DisplayUtil.shouldFinish(activity)) {
			activity.finish();
		}
	}

	public static void saveReadPosition(Context context, Intent intent,
			long location, int sectOffset) {
		try {
			// For example, location 120 and sectOffset 3 give the path "``:120/3"; any failure is
			// logged and the position is not saved.
			String path = "``:" + location + "/" + sectOffset;
			MagazineStore.saveRecord(context, intent.getStringExtra("bookId"), path);
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();
	}

	private void setupChapterList() {
		adapter = new ChapterAdapter(this);
		super.listView.setAdapter(adapter);
		this.selectPage(0);
	}

	/**
	 * Wraps around: with chapterCount 5, -1 becomes 4 and 5 becomes 0. With chapterCount 0 the
	 * page becomes -1 and nothing loads; the current page is not reloaded either.
	 */
	public void gotoChapter(int page) {
		if (0 > page) {
			page = this.chapterCount - 1;
		} else if (this.chapterCount <= page) {
			page = 0;
		}
		if (0 <= page && this.chapterCount > page && page != this.pageIndex) {
			LogUtil.debug(page);
			this.chapterLoader.setPageIndex(page);
			this.chapterLoader.sendEmptyMessage(10004);
			this.showWaiting(true, 0);
		}
	}

	public String getChapterName() {
		// Names are held 20 to a page, so chapterIndex 43 reads the fourth name of the current
		// page.
		int index = chapterIndex % 20;
		return chapterNames != null && chapterNames.size() > index ? chapterNames
				.get(index) : null;
	}

	public String getPrevousChapterName() {
		String name = null;
		int index = chapterIndex % 20;
		// The first chapter of a page gets no name and no prefetch. If the name is missing while
		// an earlier page exists, that page is loaded and the previous chapter fetched ahead, and
		// null is returned.
		if (index != 0) {
			index--;
			if (chapterNames != null && chapterNames.size() > index) {
				name = chapterNames.get(index);
			} else if (pageIndex > 0) {
				PageLayerListener listener = new PrevChapterListener(this, this);
				listener.setPageIndex(pageIndex - 1);
				listener.setMagazineName(magazineName);
				listener.setUrl(this.getIntent().getStringExtra("key_primeval_url"));
				listener.loadChapters(magazineId, 1);
				listener.sendEmptyMessageDelayed(10004, 100);
			}
		}
		return name;
	}

	public String getNextChapterName() {
		String name = null;
		// chapterIndex 19 looks at position 20, past a 20-name page, so the next page is loaded
		// (if one exists) and chapter 20 fetched ahead while null is returned.
		int index = chapterIndex % 20 + 1;
		if (chapterNames != null && chapterNames.size() > index) {
			name = chapterNames.get(index);
		} else if (pageIndex >= 0 && pageIndex + 1 < chapterCount) {
			PageLayerListener listener = new NextChapterListener(this, this);
			listener.setPageIndex(pageIndex + 1);
			listener.setMagazineName(magazineName);
			listener.setUrl(this.getIntent().getStringExtra("key_primeval_url"));
			listener.loadChapters(magazineId, 1);
			listener.sendEmptyMessageDelayed(10004, 100);
		}
		return name;
	}

	private void clearPendingState() {}

	@Override
	protected void loadContent() {
		super.loadContent();
		// No positive magazine id was found, so the screen closes.
		if (!this.loadBookInfo()) {
			finish();
			hideWaiting();
			return;
		}
		if (chapterIndex == -1) {
			chapterIndex = 0;
		}
		this.chapterLoader.setChapterIndex(this.chapterIndex);
		this.chapterLoader.setMagazineName(magazineName);
		this.chapterLoader.setUrl(this.getIntent().getStringExtra(
				"key_primeval_url"));
		// firstLoad shows the contents list (mode 1). Otherwise refreshChapters leads to
		// CurrentChapterListener fetching and opening chapterIndex.
		if (this.firstLoad) {
			this.chapterLoader.loadChapters(magazineId, 1, 100);
			this.setMode(1);
			this.setupChapterList();
		} else {
			this.chapterLoader.refreshChapters(magazineId, 1, 100);
		}
	}

	@Override
	protected boolean onBackKey() {
		this.finish();
		return true;
	}

	@Override
	protected void onExit() {
		super.onExit();
		clearPendingState();
		this.finish();
	}

	@Override
	protected void onPrevious(View v) {
		super.onPrevious(v);
		this.gotoChapter(this.pageIndex - 1);
	}

	@Override
	protected void onNext(View v) {
		super.onNext(v);
		this.gotoChapter(this.pageIndex + 1);
	}

	@Override
	protected void onInputPage(String page) {
		super.onInputPage(page);
		// Input is 1-based and any pending load is cancelled first: "3" gives page 2, "0" clamps
		// to 0, and a non-number goes to the last page.
		if (!page.equals("")) {
			this.chapterLoader.cancel();
			int p = 0;
			try {
				p = Integer.parseInt(page) - 1;
			} catch (NumberFormatException e) {
				p = this.chapterCount - 1;
				LogUtil.trace(e);
			}
			if (0 >= p) {
				p = 0;
			} else if (p >= this.chapterCount) {
				p = this.chapterCount - 1;
			}
			this.gotoChapter(p);
		}
	}

	@Override
	protected void onReverseOrder() {
		if (adapter != null && chapterNames != null) {
			// The selection is mirrored across the list length so it stays on the same name after
			// reversal: with 20 names, 3 becomes 16.
			chapterIndex = adapter.getCount() - 1 - chapterIndex;
			adapter.setSelected(chapterIndex);
			Collections.reverse(chapterNames);
			reversed = !reversed;
			adapter.notifyDataSetChanged();
			super.onReverseOrder();
		}
	}

	@Override
	protected void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		adapter.setSelected(position);
		adapter.notifyDataSetChanged();
		// Maps the row back to an absolute chapter: on page 2 row 5 is 45, or with the list
		// reversed and 20 names, 2 * 20 + 14 = 54.
		int index = this.pageIndex * 20 + (reversed ? adapter.getCount() - 1 - position : position);
		// A downloaded chapter is opened directly once; every other case goes through
		// loadChapter(index, false) with the waiting indicator.
		if (!downloading && this.chapterLoader.isChapterDownloaded(index)) {
			this.chapterLoader.loadChapter(index, true);
			downloading = true;
		} else {
			this.chapterLoader.loadChapter(index, false);
			this.showWaiting(true, 0);
		}
	}

	@Override
	protected void onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onItemLongClick(parent, view, position, id);
	}

	@Override
	protected void onDataLoaded() {
		super.onDataLoaded();
	}

	@Override
	protected void onProgress(int progress) {
		super.onProgress(progress);
	}

	@Override
	protected void onScrollChanged(int index) {
		super.onScrollChanged(index);
	}

	@Override
	protected Bundle createBookBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putString("bookName", this.getIntent().getStringExtra(
				"filepath"));
		bundle.putString("bookID", this.getIntent().getStringExtra(
				"markBookId"));
		bundle.putString("url", this.getIntent().getStringExtra(
				"key_primeval_url"));
		bundle.putInt("chapterIndex", this.getIntent().getIntExtra(
				"chapterIndex", -1));
		bundle.putString("chapterName", this.getIntent().getStringExtra(
				"chapterName"));
		return bundle;
	}

	@Override
	protected Bundle createNoteBundle() {
		Bundle bundle = new Bundle();
		String filepath = this.getIntent().getStringExtra("filepath");
		String bookID = this.getIntent().getStringExtra("markBookId");
		String url = this.getIntent().getStringExtra("key_primeval_url");
		int chapterIndex = this.getIntent().getIntExtra(
				"chapterIndex", -1);
		String chapterName = this.getIntent().getStringExtra(
				"chapterName");

		// With neither a file path nor a url the note bundle has type 0 and carries "booknoteids";
		// otherwise it has type 1 with the same fields as createBookBundle.
		if (TextUtils.isEmpty(filepath) && TextUtils.isEmpty(url)) {
			bundle.putInt("type", 0);
			bundle.putString("bookName", this.getIntent().getStringExtra(
					"booknoteids"));
		} else {
			bundle.putInt("type", 1);
			bundle.putString("bookName", filepath);
			bundle.putString("bookID", bookID);
			bundle.putString("url", url);
			bundle.putInt("chapterIndex", chapterIndex);
			bundle.putString("chapterName", chapterName);
		}
		return bundle;
	}

	/** The chapter names of the online book's contents page shown; the chapter read is marked. */
	static class ChapterAdapter extends BaseAdapter {
		private final NdbType1OnlineActivity activity;
		/**
		 * -1 marks no row; setSelected takes a position within the current page.
		 */
		private int selected = -1;

		ChapterAdapter(NdbType1OnlineActivity activity) {
			this.activity = activity;
		}

		void setSelected(int position) {
			selected = position;
		}

		@Override
		public int getCount() {
			return activity.chapterNames == null ? 0 : activity.chapterNames.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.chapterNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when the list passes one back; each row is a single TextView.
			TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(activity)
					.inflate(android.R.layout.simple_list_item_1, parent, false));
			view.setText(activity.chapterNames.get(position));
			view.setSelected(position == selected);
			return view;
		}
	}

	/**
	 * The online book screen's own chapter loader: a page of names fills the contents list (when it
	 * is shown) or, when the screen opens a chapter straight away, the chapter is fetched and opened.
	 */
	static class CurrentChapterListener extends PageLayerListener {
		private final NdbType1OnlineActivity activity;

		CurrentChapterListener(Context context, NdbType1OnlineActivity activity) {
			super(context);
			this.activity = activity;
		}

		@Override
		protected void onChaptersLoaded(int page, List<String> names, int pages, int total) {
			// A new page replaces the names in loader order, so reversed is reset.
			activity.pageIndex = page;
			activity.chapterNames = names;
			activity.reversed = false;
			activity.chapterCount = pages;
			activity.lastChapter = total;
			// When the list isn't shown, the wanted chapter is fetched at once and onChapterLoaded
			// opens it.
			if (!activity.firstLoad) {
				loadChapter(activity.chapterIndex, isChapterDownloaded(activity.chapterIndex));
				return;
			}
			activity.hideWaiting();
			// The highlighted row is chapterIndex minus page * PAGE_SIZE, its position within this
			// page.
			activity.adapter.setSelected(activity.chapterIndex - page * PAGE_SIZE);
			activity.adapter.notifyDataSetChanged();
			activity.updatePageIndicator(page + 1, pages);
		}

		@Override
		protected void onChapterLoaded(int index) {
			activity.openChapter(index);
		}

		@Override
		protected void onLoadFailed() {
			activity.hideWaiting();
			ToastHelper.show(R.string.ndb_online_load_failed);
			// Only a screen without the contents list closes on failure; the list stays open after
			// the toast.
			if (!activity.firstLoad) {
				activity.finish();
			}
		}
	}

	/**
	 * Loads the page of chapter names before (step -1) or after (step 1) the online book screen's page
	 * (that chapter's name is on it) and fetches that chapter ahead, so turning to it finds it in the storage.
	 */
	static class NeighbourChapterListener extends PageLayerListener {
		private final NdbType1OnlineActivity activity;
		private final int step;

		NeighbourChapterListener(Context context, NdbType1OnlineActivity activity, int step) {
			super(context);
			this.activity = activity;
			this.step = step;
		}

		@Override
		protected void onChaptersLoaded(int page, List<String> names, int pages, int total) {
			// For example, chapterIndex 19 with step 1 fetches chapter 20 when it is below total
			// and not yet downloaded; the screen's own names are left unchanged.
			int index = activity.chapterIndex + step;
			if (index >= 0 && index < total && !isChapterDownloaded(index)) {
				loadChapter(index, false);
			}
		}
	}

	/** Fetches the previous chapter ahead (NeighbourChapterListener). */
	static class PrevChapterListener extends NeighbourChapterListener {
		PrevChapterListener(Context context, NdbType1OnlineActivity activity) {
			super(context, activity, -1);
		}
	}

	/** Fetches the next chapter ahead (NeighbourChapterListener). */
	static class NextChapterListener extends NeighbourChapterListener {
		NextChapterListener(Context context, NdbType1OnlineActivity activity) {
			super(context, activity, 1);
		}
	}

	/** Closes the reader a chapter was turned from, once the next chapter's reader is open. */
	static class ResetHandler extends Handler {
		private final NdbType1OnlineActivity activity;

		ResetHandler(NdbType1OnlineActivity activity) {
			// Bound to the main looper, so finish() runs on the UI thread whatever thread posts
			// the message.
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			Activity reader = NdbType1OnlineActivity.textViewer;
			// The static is cleared before finishing, so a later openChapter won't finish the same
			// reader twice.
			NdbType1OnlineActivity.textViewer = null;
			if (reader != null && reader != activity) {
				reader.finish();
			}
		}
	}

	/** Opens the online book screen on the next or previous chapter (its intent names the chapter). */
	static class ChapterOpener {
		private final Activity activity;
		private Intent intent;

		ChapterOpener(Activity activity) {
			this.activity = activity;
		}

		void setIntent(Intent intent) {
			this.intent = intent;
		}

		/** False when the intent names no chapter to open. */
		boolean prepare() {
			// Returns false when the intent is null or carries a negative or missing chapterIndex.
			return intent != null && intent.getIntExtra("chapterIndex", -1) >= 0;
		}

		/** Starts it; the reader it was called from is kept until the chapter's reader is open. */
		void launch(int scroll) {
			activity.startActivity(intent);
			if (scroll == -2) {
				activity.overridePendingTransition(com.baidu.shucheng91.R.anim.right_in, com.baidu.shucheng91.R.anim.left_out);
			} else if (scroll == -1) {
				activity.overridePendingTransition(com.baidu.shucheng91.R.anim.left_in, com.baidu.shucheng91.R.anim.right_out);
			}
			// The calling activity becomes textViewer, so the new screen's openChapter schedules
			// its ResetHandler.
			NdbType1OnlineActivity.textViewer = activity;
		}
	}
}
