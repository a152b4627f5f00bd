package com.baidu.shucheng91.bookread.text;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.baidu.netprotocol.CloudReadProgressBean;
import com.baidu.netprotocol.CommonResponse;
import com.baidu.netprotocol.SameAudioBook;
import com.baidu.netprotocol.SameAudioBookBean;
import com.baidu.netprotocol.SingleBookAdConfig;
import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.pandareader.engine.bean.TextEntry;
import com.baidu.pandareader.engine.draw.page.PageItem;
import com.baidu.pandareader.engine.draw.state.DrawState;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.reader.tts.TtsServiceConnector;
import com.baidu.shucheng.setting.popupmenu.ColorPickerPopupMenu;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.epub.EpubChapter;
import com.baidu.shucheng91.bookread.epub.EpubPart;
import com.baidu.shucheng91.bookread.epub.launch.BookFormatChecker;
import com.baidu.shucheng91.bookread.text.callback.ReaderCallback;
import com.baidu.shucheng91.bookread.text.data.BookDataLoader;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.bookread.text.textpanel.tools.listener.PageChangeCallback;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.AppSwitches;
import com.baidu.shucheng91.common.data.FavoriteListItem;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.menu.action.MenuActionListener;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.setting.power.ScreenPowerHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.ndaction.NdActionHandler;
import com.baidu.shucheng91.zone.novelzone.NovelZoneFiles;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import lib.core.base.ad.SingleBookAdLoader;
import lib.core.base.net.api.ApiClient;
import lib.core.base.net.url.UrlBuilder;
import lib.core.base.reader.book.event.ChapterTitleListener;
import lib.util.app.core.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Txt阅读器
 * 
 */

public class TextViewerActivity extends ViewerActivity implements MenuActionListener,
		BookDetailCallback.BookDetailListener, ReaderLoader.ReaderLoadListener, RewardDialogHelper.RewardCallback,
		ReaderCallback.ReaderCallbackListener {
	/**
	 * When set, the next valid intent for this class stops TTS and auto-play, then clears the
	 * flag, so it acts once.
	 */
	static public boolean isDebugMode;
	private boolean autoPlay = false;
	private ScreenPowerHelper powerManager;
	private boolean isWaitingForAd = false;
	private float brightnessLevel;
	ChapterTitleListener chapterListener = new ChapterTitleListener() {
		@Override
		public void onChapterTitle(String chapterTitle) {
			if (textDraw != null) {
				textDraw.invalidateLayout();
				textDraw.redraw();
			}
		}
	};


	private CloudReadProgressBean.CloudReadProgress pendingCloudProgress;
	private boolean sameBookOpened;
	private TextDraw textDraw = null;
	/**
	 * Cleared at the start of every initFromIntent, so cloud progress received during loading
	 * waits in pendingCloudProgress.
	 */
	private Boolean chapterReady = false;
	private int screenWidth = -1;
	private ArrayList<BookMarkData> bookMarks = null;
	private BookDataLoader bookDataLoader;

	/**
	 * The request runs on the io pool and the result is handled on the main thread. A Single may
	 * not emit null, so a missing response becomes an empty CommonResponse, which the consumer
	 * drops unless getResult() is non-null.
	 */
	private void fetchCloudProgress(NetRequest request) {
		final String url = UrlBuilder.buildCloudProgressUrl(
					Utils.defaultIfNull(getBookId(), ""),
					Utils.defaultIfNull(BookShelfDao.getShelfKey(bookInfo.getFileName()), "")
				);

		Single.create(new SingleOnSubscribe<CommonResponse<CloudReadProgressBean>>() {
			@Override
			public void subscribe(SingleEmitter<CommonResponse<CloudReadProgressBean>> emitter) throws Exception {
				CommonResponse response = ApiClient.request(url, CloudReadProgressBean.class);
				if (response != null) {
					emitter.onSuccess(response);
				} else {
					emitter.onSuccess(new CommonResponse());
				}
			}
		}).subscribeOn(Schedulers.from(ThreadUtils.io())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonResponse<CloudReadProgressBean>>() {
			@Override
			public void accept(CommonResponse<CloudReadProgressBean> response) throws Exception {
				// Results that arrive after the activity started finishing are ignored.
				if (!isFinishing()) {
					if (response == null || response.getResult() == null) {
						return;
					}
					if (response.getResult().getList() == null || response.getResult().getList().isEmpty()) {
						return;
					}
					// Only the first entry of the progress list is used.
					CloudReadProgressBean.CloudReadProgress progress = response.getResult().getList().get(0);
					if (progress != null) {
						// Until the chapter is ready, the progress is parked; a later response
						// overwrites an earlier pending one.
						if (chapterReady) {
							checkCloudProgress(progress);
						} else {
							pendingCloudProgress = progress;
						}
					}
				}
			}
		});
	}

	/**
	 * Direction 1 is the end hint and any other value is the head hint. isWaitingForAd is set
	 * before the hint is filled in, so further calls return at once while it stays set. Once text
	 * is loaded, a forward call turns the page instead and leaves the flag alone.
	 */
	private void showJumpHint(int direction) {
		try {
			if (isWaitingForAd) {
				return;
			} else if (hasLoadedText && direction == 1) {
				setAutoPlay(false);
				turnToNextPage(true, false, 0, true);
				return;
			} else {
				isWaitingForAd = true;
			}
			if (isFileType(".zip") || isFileType(".rar")) {
				String nextZipTitle = null;
				if (direction == 1) {
					/*end*/
					brightnessLevel = 1.0f;
					// At the last file there is no next name, and the fixed string resource is
					// shown.
					if (fileIndex + 1 < filePaths.size()) {
						String sName = filePaths.get(fileIndex + 1);
						// Paths may use either separator, and the name is whatever follows the
						// last one. For example, "a\\b\\c.txt" gives "c.txt", and a path with no
						// separator is kept whole because lastIndexOf returns -1.
						if (sName.contains("\\")) {
							nextZipTitle = sName.substring(sName.lastIndexOf("\\") + 1);
						} else {
							nextZipTitle = sName.substring(sName.lastIndexOf("/") + 1);
						}

					}

					((TextView) findViewById(2131297578)).setText(getString(2131624081));
					((TextView) findViewById(2131297576)).setText(getString(2131625091));

					if (nextZipTitle != null) {
						((TextView) findViewById(2131297572)).setText(nextZipTitle);
					} else {
						((TextView) findViewById(2131297572)).setText(2131624389);
					}

				} else {
					/*head*/
					if (fileIndex >= 1) {
						String sName = filePaths.get(fileIndex - 1);
						if (sName.contains("\\")) {
							nextZipTitle = sName.substring(sName.lastIndexOf("\\") + 1);
						} else {
							nextZipTitle = sName.substring(sName.lastIndexOf("/") + 1);
						}
					}

					((TextView) findViewById(2131297579)).setText(getString(2131624081));
					((TextView) findViewById(2131297577)).setText(getString(2131625247));
					if (nextZipTitle != null) {
						((TextView) findViewById(2131297573)).setText(nextZipTitle);
					} else {
						((TextView) findViewById(2131297573)).setText(2131624389);
					}
					showHeadOrEnd(5);
				}
			} else {
				if (direction == 1) {
					if (isPaginatedMode()) {
						// In paginated mode brightness is raised only on the pager's last page;
						// otherwise it is always raised.
						if (chapterPager != null && currentIndex >= chapterPager.getPageCount() - 1) {
							brightnessLevel = 1.0f;
						}
					} else {
						brightnessLevel = 1.0f;
					}
					Logger.info("show Jump_end");
					if (isFileType(".txt")) {
						findViewById(2131297072).setVisibility(View.VISIBLE);
					} else {
						if (isFileType(".ndb") || isFileType(".ndz")) {
							findViewById(2131297072).setVisibility(View.GONE);
						} else {
							findViewById(2131297072).setVisibility(View.VISIBLE);
						}
					}
					if (sourceTag != null && sourceTag.equals("RARBrowser")) {
						findViewById(2131297572).setVisibility(View.GONE);
						((TextView) findViewById(2131297576)).setTextSize(20);
						((TextView) findViewById(2131297576)).setText(getString(2131625091));
						((TextView) findViewById(2131297578)).setText(getString(2131624384));
					} else if(isPaginatedMode() && isOnlineReadAction()){
						String chapterName = queryChapterPath(bookInfo.getBookKey(), currentIndex + 1);
						if (chapterName != null && !chapterName.equals("")) {
							((TextView) findViewById(2131297572)).setText(chapterName);
						} else if (NetworkUtils.isNetworkAvailable()) {
							// Chapter indexes are grouped in blocks of 20, and the pager's page
							// index is compared as block + 1. For example, next index 45 gives
							// block 2, so a load is requested unless the pager is on page 3, and
							// the title comes from pageTitles[45 % 20 = 5].
							int preIndex = (currentIndex + 1) / 20;
							if (chapterPager != null) {
								if (chapterPager.getPageIndex() != preIndex + 1) {
									requestChapterLoad(-2, false, true, false, isDrawReady(), false, false);
								}
							} else {
								requestChapterLoad(-2, false, true, false, isDrawReady(), false, false);
							}
							if (currentIndex + 1 > chapterPager.getPageCount() - 1) {
								((TextView) findViewById(2131297572)).setText(2131624389);
							} else {
								if (pageTitles != null && !pageTitles.isEmpty()) {
									// An offset past the end of pageTitles shows the fixed string
									// resource instead of a title.
									int f = (currentIndex + 1) % 20;
									if (f <= pageTitles.size() - 1) {
										((TextView) findViewById(2131297572)).setText(pageTitles.get(f));
									} else {
										((TextView) findViewById(2131297572)).setText(2131624389);
									}
								} else {
									((TextView) findViewById(2131297572)).setText("");
								}
							}
						} else {
							((TextView) findViewById(2131297572)).setText("");
						}
						((TextView) findViewById(2131297576)).setTextSize(20);
						((TextView) findViewById(2131297576)).setText(getString(2131625091));
						((TextView) findViewById(2131297578)).setText(getString(2131624384));
					} else {
						findViewById(2131297576).setVisibility(View.VISIBLE);
						((TextView) findViewById(2131297578)).setText(getString(2131624384));
						((TextView) findViewById(2131297576)).setText(getString(2131625091));
						// An explicit "nextName" extra takes precedence over any name derived from
						// files.
						if (getIntent().getStringExtra("nextName") != null) {
							((TextView) findViewById(2131297572)).setText(getIntent().getStringExtra("nextName"));
						} else {
							if (currentFile != null) {
								if (isFileType(".ndz")) {
									((TextView) findViewById(2131297572)).setText(currentFile.getName().substring(0,
										currentFile.getName().lastIndexOf('.')));
								} else if (isFileType(".chm")) {
									String sName = chmHelper.getEntry(nextChmIndex).getName();
									((TextView) findViewById(2131297572)).setText(sName);
								} else if (isFileType(".epub")) {
									int nextIndex = epubHelper.findNextIndex(currentIndex);
									EpubChapter nextChapter = epubHelper.getChapter(nextIndex);
									if (nextChapter != null) {
										((TextView) findViewById(2131297572)).setText(nextChapter.getTitle());
									}
								} else {
									((TextView) findViewById(2131297572)).setText(currentFile.getName());
								}
							} else {
								((TextView) findViewById(2131297572)).setText(2131624389);
							}
						}
					}
				} else {
					Logger.info("show Jump_pre");
					((TextView) findViewById(2131297579)).setText(getString(2131624384));
					((TextView) findViewById(2131297577)).setText(getString(2131625247));
					((TextView) findViewById(2131297577)).setTextSize(20);
					// An explicit "preName" extra takes precedence over any name derived from
					// files.
					if (getIntent().getStringExtra("preName") != null) {
						((TextView) findViewById(2131297573)).setText(getIntent().getStringExtra("preName"));
					} else {
						if (prevFile != null) {
							if (isFileType(".ndz")) {
								((TextView) findViewById(2131297573)).setText(prevFile.getName().substring(0,
									prevFile.getName().lastIndexOf('.')));
							} else if (isFileType(".chm")) {
								String sName = chmHelper.getEntry(prevChmIndex).getName();
								((TextView) findViewById(2131297573)).setText(sName);
							} else if (isFileType(".epub")) {
								int preIndex = epubHelper.findPrevIndex(currentIndex);
								EpubChapter preChap = epubHelper.getChapter(preIndex);
								if (preChap != null) {
									((TextView) findViewById(2131297573)).setText(preChap.getTitle());
								}
							} else {
								((TextView) findViewById(2131297573)).setText(prevFile.getName());
							}
						} else {
							((TextView) findViewById(2131297573)).setText(2131624389);
						}
					}

					// For online paginated books this overrides the previous-title text set just
					// above.
					if (isPaginatedMode() && isOnlineReadAction()) {
						String preName = queryChapterPath(bookInfo.getBookKey(), currentIndex - 1);
						if (preName != null && !preName.equals("")) {
							((TextView) findViewById(2131297573)).setText(preName);
						} else if (NetworkUtils.isNetworkAvailable()) {
							if (currentIndex - 1 < 0) {
								((TextView) findViewById(2131297572)).setText(2131624389);
							} else {
								// Same block arithmetic backwards: current index 21 gives previous
								// index 20, block 1, offset 0. When currentIndex is 0 there is no
								// previous chapter and no load is requested.
								int preIndex = (currentIndex - 1) / 20;
								if (chapterPager != null) {
									if (chapterPager.getPageIndex() != preIndex + 1) {
										requestChapterLoad(-1, false, true, false, isDrawReady(),
												false, false);
									}
								} else {
									requestChapterLoad(-1, false, true, false, isDrawReady(),
											false, false);
								}
								if (pageTitles != null && !pageTitles.isEmpty()) {
									int f = (currentIndex - 1) % 20;
									if (f <= pageTitles.size() - 1) {
										((TextView) findViewById(2131297573)).setText(pageTitles.get(f));
									} else {
										((TextView) findViewById(2131297573)).setText(2131624389);
									}
								} else {
									((TextView) findViewById(2131297573)).setText("");
								}
							}

						} else {
							((TextView) findViewById(2131297573)).setText("");
						}
					}
					if (sourceTag != null && sourceTag.equals("RARBrowser")) {
						findViewById(2131297573).setVisibility(View.GONE);
					}
					showHeadOrEnd(5);
				}
			}

		} catch (Exception e) {
			Logger.error(e);
		}
	}

	private boolean isBookShelfOpen;
	private SameAudioBook sameAudioBook;
	public static boolean chapterJumping;
	private ColorPickerPopupMenu popupMenu;
	private String bookId;
	/**
	 * Intents for another activity class are started and this one finishes. For this class the
	 * reader is reinitialised in place, and sameBookOpened is reset only when the book id changes.
	 */
	private void handleNewIntent(Intent intent) {
		if (TextUtils.equals(intent.getComponent().getClassName(), TextViewerActivity.class.getName())) {
			if (isValidIntent(intent)) {
				String currentBookId = getBookId();
				if (!TextUtils.equals(bookId, currentBookId)) {
					sameBookOpened = false;
				}
				bookId = currentBookId;
				if (isDebugMode) {
					ttsController2.setAutoPlay(false);
					ttsController2.exitTts();
					autoPlayType = 0;
					autoPlay = false;
					PlaybackHolder.getInstance().reset();
					isChapterLocked2 = true;
					isDebugMode = false;
					Logger.debug("xxxxxx", "11111continuePlayBook");
				}
				initFromIntent(null, intent);
			}

		} else {
			startActivity(intent);
			finish();
		}

	}
	private boolean isChapterLocked2;
	private BookStateHolder bookStateHolder;
	public boolean autoScroll;
	private TtsServiceConnector ttsController;
	private int autoPlayType;
	private TtsController ttsController2;
	private NdActionHandler ndActionHandler;

	/**
	 * Returns the height of the whole lines of the entry text that fit within maxHeight, or 0 for
	 * a null entry or empty text. Each line adds the first line's bounds height plus 8dp. For
	 * example, a 20px line height with 8px padding and maxHeight 60 gives 28, then 56, and 84
	 * stops the loop, so the result is 56.
	 */
	private int measureTextHeight(PageItem adInfo, int maxHeight) {
		int h = 0;
		if (adInfo != null && adInfo.entry != null) {
			String text = adInfo.entry.getText();
			if (!TextUtils.isEmpty(text)) {
				int mPadding = Utils.dp(30);
				// Usable line width is the screen width minus two dimension paddings minus 30dp.
				int line = (screenWidth - getResources().getDimensionPixelSize(2131165667) - getResources().getDimensionPixelSize(2131165668)) - mPadding;
				Paint paint = new Paint();
				paint.setTextSize(Utils.dp(15));
				int padding = Utils.dp(8);
				Rect rect = null;
				int start = 0;
				int t = 0;
				// Adds line heights until the text is used up or the next line would exceed maxHeight
				while (true) {
					int m = paint.breakText(text, start, text.length(), true, line, null);
					// Only the first line is measured, and every later line is counted at that
					// same height.
					if (rect == null) {
						rect = new Rect();
						paint.getTextBounds(text, start, m, rect);
						t = rect.height();
					}
					start += m;
					int hh = h + t + padding;
					if (hh > maxHeight) {
						break;
					}
					// The last, possibly partial, line is counted only when it still fits.
					if (start >= text.length()) {
						h = hh;
						break;
					}
					h = hh;
				}
			}
		}
		Logger.debug("xxxxxx", "totalheight " + h);
		return h;
	}

	private void loadAdConfig(NetRequest request) {
		SingleBookAdLoader.load(this, getBookId(), request, new SingleBookAdLoader.Callback() {
			@Override
			public void onLoaded(List<SingleBookAdConfig> list) {
			}
		});
	}

	@Override
	protected void openReader(String filePath, String format, final boolean autoScroll, final int jumpState, final int autoPlayBook) {
		// Clearing the list makes hasBookmarkAfter load bookmarks again for the newly opened book.
		bookMarks = null;
		ReaderLauncher.launch(this, filePath, false, false, new ReaderLauncher.LaunchCallback(){
			@Override
			public void onIntentReady(Intent intent) {
				if (isValidIntent(intent)) {
					intent.putExtra("key_auto_scroll", autoScroll);
					intent.putExtra("key_auto_playbook", autoPlayBook);
					intent.putExtra("key_jump_state", jumpState);
					initFromIntent(null, intent);
				}

			}
		});
	}

	private void showNovelChapter(ZoneChapter zoneChapter, int chapterIndex, boolean inZone) {
		runOnUiThread(new NovelChapterRunnable(this, zoneChapter, chapterIndex, inZone));
	}

	private void handleNovelChapter(boolean toRead, ZoneChapter zoneChapter, int chapterIndex) {
		if (zoneChapter == null) {
			return;
		}
		String novelPath = NovelZoneFiles.getChapterFile("/download"+"/"+zoneChapter.getBookName()+"/"+zoneChapter.getChapterName()+".zip",zoneChapter.getChapterName());
		// The chapter counts as present only when the file exists and is non-empty. Nothing else
		// happens otherwise, apart from recording the result code.
		boolean exist = novelPath != null && new File(novelPath).exists() && new File(novelPath).length() > 0;
		ReadResultCache.getInstance().setResult(getBookId(), zoneChapter.getChapterId(), exist ? 9 : 2);
		if (!exist) {
			return;
		}
		// Reading overwrites the code recorded just above for the same chapter.
		if (toRead) {
			ReadResultCache.getInstance().setResult(getBookId(), zoneChapter.getChapterId(), 8);
		}
		// The view is redrawn only when the handled chapter is the one requested.
		if (zoneChapter.getIndex() == chapterIndex) {
			if (textDraw != null) {
				textDraw.stopDrawing();
				if (textDraw.hasFullPage()) {
					setLoading(false);
					autoScroll = false;
					powerManager.setKeepScreenOn(false);
					textDraw.resetPage();
					textDraw.setStartIndex(chapterIndex);
					PlaybackHolder.getInstance().reset();
					isBookShelfOpen = true;
				} else if (ttsController.isPlaying()) {
					ttsController2.exitTts();
					autoPlayType = 0;
					autoPlay = false;
					PlaybackHolder.getInstance().reset();
					isChapterLocked2 = true;
				}
			}
			reinitPages(false);
		}
	}

	public int pageIndex = 0;
	/**
	 * Stored progress is cleared, so only the chapter index survives, plus the percent when
	 * restoreScroll is true.
	 */
	private void startReaderAt(int chapterIndex, boolean autoScroll, int jumpState, int autoPlayBook, boolean restoreScroll, float progress) {
		Intent intent = new Intent();
		intent.putExtra("from", "filebrowser");
		intent.putExtra("absolutePath", bookPath);
		intent.putExtra("chapterIndex", chapterIndex);
		intent.putExtra("key_auto_scroll", autoScroll);
		intent.putExtra("key_auto_playbook", autoPlayBook);
		intent.putExtra("key_jump_state", jumpState);
		BookProgress bookProgress = bookInfo.getReadProgress();
		bookProgress.clear();
		bookProgress.setChapterIndex(chapterIndex);
		if (restoreScroll) {
			bookProgress.setUsePercent(true);
			bookProgress.setPercent(progress);
		}
		initFromIntent(null, intent);
	}

	@Override
	protected void openChapter(int chapterIndex, boolean autoScroll, int jumpState, int autoPlayBook) {
		openChapterWithProgress(chapterIndex, autoScroll, jumpState, autoPlayBook, false, 0f);
	}


	private void openEpubPart(final EpubPart part) {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				BookFormatChecker.open(TextViewerActivity.this, part.getPath(), null, part.getIndex(), "part");
			}
		}, 0);
	}

	/**
	 * The loader is closed even when save throws, and save failures are only logged. A failure in
	 * open() is not caught here.
	 */
	private void saveCacheRecord(TextEntry task) {
		CacheLoader loader = new CacheLoader();
		loader.open();
		try {
			loader.save(task);
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			loader.close();
		}
	}

	private boolean isLoading;
	private FavoriteListItem bookDataManager = new FavoriteListItem();
	private boolean activityLinkOpened = false;
	/**
	 * Declared volatile so a write from another thread is seen by showJumpHint.
	 */
	private volatile boolean hasLoadedText;

	/**
	 * Saving always runs through mainHandler, and nothing is saved while it is null.
	 */
	private PageChangeCallback pageTurnCallback = () -> {
		Handler m = mainHandler;
		if (m != null) {
			m.post(() -> saveReadingProgress());
		}
	};

	@Override
	protected String resolveUrl(String localUrl, int chapterIndex) {
		if (!TextUtils.isEmpty(bookInfo.getBookKey())) {
			return localUrl;
		}
		String url = getIntent().getStringExtra("key_primeval_url");
		if (isFileType(".txt") && TextUtils.isEmpty(url)) {
			String mUrl = bookDataManager.getValue(txtCacheKey, String.valueOf(chapterIndex));
			if (mUrl != null) {
				return mUrl;
			}
		}
		return defaultUrl;
	}

	@Override
	public void initFromIntent(Bundle bundle, Intent intent) {
		if (AppSwitches.getInstance().enabled) {
			Utils.clearDebugLog();
		}
		// Ready state and reader are reset before the base class reads the new intent.
		chapterReady = false;
		resetReader();
		super.initFromIntent(bundle, intent);
		// For these sources the saved chapter index overrides the one set by the base class.
		if (sourceTag != null && (sourceTag.equals("RARBrowser") || sourceTag.equals("history"))) {
			currentIndex = savedArgs.getInt("chapterIndex");
		}
		openedIndex = currentIndex;
		if (isPaginatedMode()) {
			ndActionHandler.setChapter(openedIndex);
		}
		String isNote = intent.getStringExtra("key_is_note");
		// "true" turns on note mode, any other value turns on showNote, and an absent extra
		// changes neither.
		if (isNote != null) {
			if ("true".equals(isNote)) {
				if (noticeCallback != null) {
					noticeCallback.noteMode = true;
				}
			} else {
				if (noticeCallback != null) {
					noticeCallback.showNote = true;
				}
			}
		}
		pageIndex = getIntent().getIntExtra("key_jump_state", 0);
		// A restored bundle decides auto-scroll, but auto-play type is forced to 0 on restore, so
		// playback never resumes after recreation.
		autoScroll = bundle == null ? getIntent().getBooleanExtra("key_auto_scroll", false)
				: bundle.getBoolean("key_auto_scroll");
		autoPlayType = bundle == null ? getIntent().getIntExtra("key_auto_playbook", 0) : 0;
		autoPlay = autoPlayType != 0 ? true : false;
	}

	private void showChapterPopup(boolean autoRate, boolean showBrightness) {
		// Full-screen state is captured before setScreen(0) and restored when the popup is
		// dismissed.
		boolean isFullScreen = ReaderSettings.getReadScreenSet() == 1;
		setScreen(0, true);
		if (popupMenu == null) {
			popupMenu = new ColorPickerPopupMenu(this);
			popupMenu.setColorChangeListener((color) -> {
				TextPanelManager.getInstance().applyMode(DrawState.COLOR_CHANGED);
			});
		}
		// The dismiss listener is set again on every call so it captures the current isFullScreen.
		popupMenu.setOnDismissListener((dialog) -> {
			if (isFullScreen) {
				setScreen(1, true);
			}
			if (popupMenu != null && popupMenu.needsReturnToSetting()) {
				showSettingPopup();
			}
		});
		popupMenu.setupPicker(autoRate, showBrightness);
		popupMenu.show();
	}

	/**
	 * Bookmarks are loaded lazily while the list is null. True only when i is greater than the
	 * position of the last element in the list; empty or null lists give false.
	 */
	public boolean hasBookmarkAfter(long i) {
		if (bookMarks == null) {//bookmark  initial state
			loadBookmarks();
		}
		if (bookMarks != null && !bookMarks.isEmpty()) {
			if (bookMarks != null) {
				BookMarkData bookMarkData = bookMarks.get(bookMarks.size() - 1);
				if (bookMarkData != null &&
						i > bookMarkData.getPosition()) {
					return true;
				}
			}
		}
		return false;
	}

	private void loadSameAudioBook(NetRequest request) {
		String bId = getBookId();
		if (!TextUtils.isEmpty(bId)) {
			final String url = UrlBuilder.buildSameAudioUrl(bId);

			Single.create(new SingleOnSubscribe<CommonResponse<SameAudioBookBean>>() {
				@Override
				public void subscribe(SingleEmitter<CommonResponse<SameAudioBookBean>> emitter) throws Exception {
					CommonResponse response = ApiClient.request(url, SameAudioBookBean.class);
					if (response != null) {
						emitter.onSuccess(response);
					} else {
						emitter.onSuccess(new CommonResponse());
					}
				}
			}).subscribeOn(Schedulers.from(ThreadUtils.io())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonResponse<SameAudioBookBean>>() {
				@Override
				public void accept(CommonResponse<SameAudioBookBean> response) throws Exception {
					// The response is never null here because subscribe emits an empty one
					// instead, but its result can be.
					SameAudioBookBean result = response.getResult();
					if (result != null) {
						sameAudioBook = result.getSame_audio();
						// sameAudioBook is kept even when no TTS controller exists yet.
						if (ttsController2 != null) {
							ttsController2.setAudioBook(sameAudioBook);
						}
					}
				}
			});
		}
	}

}
